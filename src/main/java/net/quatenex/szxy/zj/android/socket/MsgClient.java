/*
 * Keeps a single socket connection to the message server and carries all request, reply and push
 * traffic for the app over a WpcfClient. init connects, wakes any threads waiting on login state,
 * and sends a ready message and a new-count request. Send methods block on loginStateLock until
 * the client is logged in. Replies are matched to callers through an interned messageId string
 * that is both the map key and the monitor the handler notifies. The inner handler reassembles
 * split incoming messages, checks their length and MD5, and reports progress. The disconnect
 * listener reconnects with growing delays once the network is back, and a background thread drops
 * stale partial messages.
 */
package net.quatenex.szxy.zj.android.socket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.quatenex.szxy.zj.android.util.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.WpcfException;
import com.selmelia.base.wpcf.exception.EntryServerConnectionException;
import com.selmelia.base.wpcf.exception.EntryServerException;
import com.selmelia.base.wpcf.listener.DisconnectedListener;
import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.zj.android.activity.FrameActivity;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.model.SystemConfigModel;
import net.quatenex.szxy.zj.android.socket.msgdeal.ToClientMsgMessageDeal;
import net.quatenex.szxy.zj.android.util.FileUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.szxy.zj.android.util.SecurityUtils;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.ReadyMessage;
import net.quatenex.weixinserver.message.SplitedMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientNotifyMsgMessage;
import net.quatenex.weixinserver.message.resp.ImageRespMessage;
import net.quatenex.weixinserver.message.share.FromClientGetNewNumMessage;
import net.quatenex.weixinserver.wx.action.ActionContext;
import net.quatenex.weixinserver.wx.action.ActionInvoker;
import net.quatenex.weixinserver.wx.action.ActionMapping;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;

public class MsgClient {

    /**
     * Eager singleton; the private constructor means every caller shares this one connection and
     * its maps.
     */
    private static final MsgClient instance = new MsgClient();

    /**
     * Created by the first init that gets past connect, and nulled by close so that a later init
     * starts a fresh thread.
     */
    private Thread cleanSplitedMessageMapThread;
    private volatile WpcfClient client;
    private volatile Context context;
    private volatile LoginedUser loginedUser;
    /**
     * Starts true so that the first init proceeds. init sets it false and close sets it true
     * again; every send method and the disconnect listener check it first.
     */
    private volatile boolean isClosed = true;
    /**
     * Raised by getWaitSeconds on each disconnect and reset to 0 only when a reconnect succeeds;
     * it picks the backoff tier.
     */
    private volatile int loginFailTimes = 0;

    /**
     * Maps a messageId to its received parts, keyed by sequence number, until all parts of a split
     * message have arrived.
     */
    private final ConcurrentMap<String, ConcurrentMap<Integer, SplitedMessage>> splitedMessageMap = new ConcurrentHashMap<String, ConcurrentMap<Integer, SplitedMessage>>();
    /**
     * Holds the time the last part for each messageId arrived; the cleanup thread uses it to drop
     * reassemblies idle for more than six minutes.
     */
    private final ConcurrentMap<String, Date> splitedMessageHelpMap = new ConcurrentHashMap<String, Date>();
    /**
     * Pending request slots. NullMessage.NULL means a caller is still waiting. messageResponsed
     * stores a reply only when the key is present, so replies that no caller registered are not
     * kept.
     */
    private final ConcurrentMap<String, AbstractMessage> messageId2RespMsgMap = new ConcurrentHashMap<String, AbstractMessage>();
    /**
     * Progress in percent per messageId. Reassembly caps it at 99; the value 100 is written only
     * once an image reply has been saved, which ends the wait in sendImageGetMessage.
     */
    private final ConcurrentMap<String, Integer> messageId2PercentMap = new ConcurrentHashMap<String, Integer>();

    /**
     * Notified after each successful connect; waiters loop on client.isLogined() rather than
     * trusting the wake-up.
     */
    private final Object loginStateLock = new Object();
    /**
     * Woken by notifyNetworkEnabled; the disconnect listener waits here with no timeout until
     * ContextUtils.hasNetwork is true.
     */
    private final Object networkLock = new Object();
    private final Object closeLock = new Object();

    /**
     * Replaced on every init call, even when init then returns early because the client is already
     * open.
     */
    private InitCallBack initCallBack;
    /**
     * A new UUID on each real init; it identifies this session to WpcfClient and is passed into
     * every ActionContext.
     */
    private volatile String loginId;

    static {
        // Runs once at class load, so incoming ToClientMsgMessage commands are routed by
        // ActionInvoker to ToClientMsgMessageDeal.
        ActionMapping.putAction(new ToClientMsgMessage().getCommand(), new ToClientMsgMessageDeal());
    }

    private MsgClient() {
    }

    public static MsgClient getInstance() {
        return instance;
    }

    /**
     * Callers must invoke this when connectivity returns, since onDisconnected waits on
     * networkLock without a timeout and rechecks the network only when woken.
     */
    public void notifyNetworkEnabled() {
        synchronized (networkLock) {
            networkLock.notifyAll();
        }
    }

    /**
     * Does nothing beyond storing the callback unless the client is closed. If connect throws, the
     * error is logged, isClosed stays false and the cleanup thread is not started. If connect
     * returns false, the cleanup thread still starts.
     */
    public void init(String serverName, int paraPort, String paraSender, String paraClientType, int paraComVersion, String paraToken, boolean paraHasConnections, String paraEntryServer, InitCallBack initCallBack) {
        LogUtils.debug("init msgClient........................................" + serverName);
        this.initCallBack = initCallBack;
        if (!isClosed) {
            return;
        }
        isClosed = false;
        loginId = UUIDUtils.createId();
        client = new WpcfClient("weixinserver", serverName, paraPort, loginId, "", new WeixinClientHandler(), 30, 20, paraEntryServer);
        client.setToken(paraToken);

        // The extended information is the text sender|clientType|comVersion in the platform
        // default charset. For example, sender "u1", type "android" and version 3 give the bytes
        // of "u1|android|3".
        ByteBuffer buffer = ByteBuffer.wrap((paraSender + "|" + paraClientType + "|" + paraComVersion).getBytes());
        byte[] bs = new byte[buffer.remaining()];
        buffer.get(bs);
        client.setExtendedInformation(bs);
        client.stopHelpThread();

        // This listener is what turns a dropped connection into an automatic reconnect while
        // isClosed is false.
        client.setDisconnectedListener(new MDisconnectedListener());

        try {
            boolean result = client.connect();
            if (result) {
                // Waiters are woken before the two messages below are sent, since sendMessage
                // itself blocks on this lock until the client reports it is logged in.
                synchronized (loginStateLock) {
                    loginStateLock.notifyAll();
                }
                if (initCallBack != null) {
                    initCallBack.afterInit();
                }
                // A null target and a null id make sendMessage generate a fresh UUID for each
                // message.
                sendMessage(null, null, new ReadyMessage());
                sendMessage(null, null, new FromClientGetNewNumMessage());
            }
        } catch (WpcfException e) {
            LogUtils.error("连接微信服务器异常，原因：" + e.getMessage(), e);
            return;
        } catch (EntryServerConnectionException e) {
            LogUtils.error("入口服务器连接错误，原因：" + e.getMessage(), e);
            return;
        } catch (EntryServerException e) {
            LogUtils.error("入口服务器异常，原因：" + e.getMessage(), e);
            return;
        }
        // The null check keeps one cleanup thread across repeated successful inits until close
        // clears the field.
        if (cleanSplitedMessageMapThread == null) {
            cleanSplitedMessageMapThread = new CleanSplitedMessageMapThread();
            cleanSplitedMessageMapThread.start();
        }
    }

    /**
     * Closes the client and runs the disconnect listener, which reconnects once the network is
     * back (isClosed stays false). A manual close does not call the listener itself.
     */
    public void reconnect() {
        LogUtils.debug("连接微信服务器被断开，client被close，此client可以通过connect重新连接");
        if (client != null) {
            client.close();
            new Thread() {
                @Override
                public void run() {
                    new MDisconnectedListener().onDisconnected();
                }
            }.start();
        }
    }

    /**
     * Idempotent. isClosed is set before client.close so that a disconnect callback fired by the
     * close returns at once instead of scheduling a reconnect; the cleanup thread is interrupted
     * so it exits from its wait or sleep.
     */
    public void close() {
        if (isClosed) {
            return;
        }
        LogUtils.debug("连接微信服务器被关闭，client被dispose，此client不能再被connect，需要重新初始化");
        isClosed = true;
        if (cleanSplitedMessageMapThread != null) {
            cleanSplitedMessageMapThread.interrupt();
            cleanSplitedMessageMapThread = null;
        }
        if (client != null) {
            client.close();
            // Releases threads blocked in waitClose, which loop until they see isClosed true.
            synchronized (closeLock) {
                closeLock.notifyAll();
            }
        }
    }

    /**
     * Returns at once if there is no client or it is already closed; otherwise blocks until close
     * runs. Interrupts are swallowed and the loop keeps waiting.
     */
    public void waitClose() {
        if (client != null) {
            if (!isClosed) {
                synchronized (closeLock) {
                    while (!isClosed) {
                        try {
                            closeLock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * False before the first init, because client is still null.
     */
    public boolean isLogined() {
        if (client == null) {
            return false;
        }
        return client.isLogined();
    }

    /**
     * Returns null when closed, or when a part fails to send or the thread is interrupted while
     * sending. The login wait and the reply wait share one start time. Each wait uses the full
     * maxWaitTime and the elapsed time is checked only after waking, so with maxWaitTime 10000 and
     * a 4000 ms login, the reply wait still times out once 10000 ms have passed since the start.
     */
    public AbstractMessage sendBigMessage2WaitResponse(String paraMessageId, AbstractMessage paraMessage, long maxWaitTime) throws TimeoutException {

        if (isClosed) {
            return null;
        }

        final long beginTime = System.currentTimeMillis();
        synchronized (loginStateLock) {
            while (!client.isLogined()) {
                try {
                    loginStateLock.wait(maxWaitTime);
                    if (System.currentTimeMillis() - beginTime >= maxWaitTime) {
                        throw new TimeoutException("timeout");
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new TimeoutException("timeout");
                }
            }
        }

        AbstractMessage message = null;
        // Interning makes every thread that uses the same id text lock the same String object; the
        // handler interns too, so its notifyAll reaches this waiter.
        String messageId = Validators.isEmpty(paraMessageId) ? UUIDUtils.createId() : paraMessageId;
        messageId = messageId.intern();
        // The placeholder is put before any part is sent, so a reply that arrives quickly is kept
        // rather than ignored by messageResponsed.
        messageId2RespMsgMap.put(messageId, NullMessage.NULL);
        // Each part is sent through sendMessage under the same messageId, so the receiver can
        // group them.
        AbstractMessage[] paraMessage2s = AbstractMessage.splitBigMessage(paraMessage);
        for (AbstractMessage theConetnt : paraMessage2s) {
            boolean result = sendMessage(null, messageId, theConetnt);
            if (!result || Thread.currentThread().isInterrupted()) {
                messageId2RespMsgMap.remove(messageId);
                return null;
            }
        }
        // The loop ends as soon as the placeholder is replaced. On wake-up before the deadline it
        // loops again. Once the deadline has passed, the entry is removed; a placeholder still in
        // it means a TimeoutException, while a real reply is returned through the break.
        synchronized (messageId) {
            while (messageId2RespMsgMap.get(messageId) == NullMessage.NULL) {
                try {
                    messageId.wait(maxWaitTime);
                    if (System.currentTimeMillis() - beginTime < maxWaitTime) {
                        continue;
                    }
                    message = messageId2RespMsgMap.remove(messageId);
                    if (message == NullMessage.NULL) {
                        throw new TimeoutException("timeout");
                    }
                } catch (InterruptedException e) {
                    messageId2RespMsgMap.remove(messageId);
                    throw new TimeoutException("timeout");
                }
                break;
            }
            // Reached with message still null only when the loop ended because a reply replaced
            // the placeholder; removing it both returns the reply and clears the slot.
            if (message == null) {
                message = messageId2RespMsgMap.remove(messageId);
            }
        }

        return message;
    }

    /**
     * Same wait protocol as sendBigMessage2WaitResponse, but it sends one message directly on the
     * client without checking the network or waiting for the write to complete.
     */
    public AbstractMessage sendMessage2WaitResponse(String messageId, AbstractMessage paraMessage, long maxWaitTime) throws TimeoutException {

        if (isClosed) {
            return null;
        }

        final long beginTime = System.currentTimeMillis();
        synchronized (loginStateLock) {
            while (!client.isLogined()) {
                try {
                    loginStateLock.wait(maxWaitTime);
                    if (System.currentTimeMillis() - beginTime >= maxWaitTime) {
                        throw new TimeoutException("timeout");
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new TimeoutException("timeout");
                }
            }
        }

        AbstractMessage message = null;
        messageId = Validators.isEmpty(messageId) ? UUIDUtils.createId() : messageId;
        messageId = messageId.intern();
        messageId2RespMsgMap.put(messageId, NullMessage.NULL);
        client.sendMessage(messageId, paraMessage.getCommand(), paraMessage.getBytes(), null);
        synchronized (messageId) {
            while (messageId2RespMsgMap.get(messageId) == NullMessage.NULL) {
                try {
                    messageId.wait(maxWaitTime);
                    if (System.currentTimeMillis() - beginTime < maxWaitTime) {
                        continue;
                    }
                    message = messageId2RespMsgMap.remove(messageId);
                    if (message == NullMessage.NULL) {
                        throw new TimeoutException("timeout");
                    }
                } catch (InterruptedException e) {
                    messageId2RespMsgMap.remove(messageId);
                    throw new TimeoutException("timeout");
                }
                break;
            }
            if (message == null) {
                message = messageId2RespMsgMap.remove(messageId);
            }

        }

        return message;
    }

    /**
     * Returns false when closed, with no network, or when interrupted while waiting for login. The
     * login wait has no timeout. It blocks until the write future completes and returns true only
     * if the bytes were written; an interrupt during await restores the flag and usually yields
     * false, since the future is not done.
     */
    public boolean sendMessage(String target, String messageId, AbstractMessage paraMessage) {
        if (isClosed) {
            return false;
        }

        if (!ContextUtils.hasNetwork(context)) {
            return false;
        }

        messageId = StringUtils.isEmpty(messageId) ? UUIDUtils.createId() : messageId;
        synchronized (loginStateLock) {
            while (!client.isLogined()) {
                try {
                    loginStateLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        WriteFuture future = client.sendMessage(messageId, paraMessage.getCommand(), paraMessage.getBytes(), target, paraMessage.getMsgVersion());

        try {
            future.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        return future.isDone() && future.isWritten();
    }

    /**
     * Sends the request, then blocks with no timeout while the handler raises the progress entry
     * for this id, passing each positive value to the listener. It ends when the entry reaches
     * 100, which happens only after the image reply has been saved to a file. A value can be
     * reported more than once, because every received part triggers a notify.
     */
    public boolean sendImageGetMessage(String paraMessageId, AbstractMessage paraMessage, OnProgressListener listener) {
        if (isClosed) {
            return false;
        }

        if (!ContextUtils.hasNetwork(context)) {
            return false;
        }

        String messageId = StringUtils.isEmpty(paraMessageId) ? UUIDUtils.createId() : paraMessageId;
        messageId = messageId.intern();
        synchronized (loginStateLock) {
            while (!client.isLogined()) {
                try {
                    loginStateLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }

        // The entry is seeded before sending. Because the first read happens under the monitor
        // before any wait, an update that lands between the send and the wait is still seen.
        messageId2PercentMap.put(messageId, 0);
        client.sendMessage(messageId, paraMessage.getCommand(), paraMessage.getBytes(), null);

        synchronized (messageId) {

            int percent = messageId2PercentMap.get(messageId);
            if (percent > 0) {
                listener.onProgressChanged(percent);
            }
            while (percent < 100) {
                try {
                    messageId.wait();
                    percent = messageId2PercentMap.get(messageId);
                    if (percent > 0) {
                        listener.onProgressChanged(percent);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    messageId2PercentMap.remove(messageId);
                    return false;
                }
            }
            messageId2PercentMap.remove(messageId);
            listener.onProgressChanged(percent);
        }

        return true;
    }

    /**
     * Progress counts parts written. With 3 parts it reports 33 and 66, and then 100 is capped to
     * 99, so this method never reports 100. It stops at the first failed send or when the thread
     * is interrupted; parts already sent are not undone.
     */
    public boolean sendSplitedMessagesPercent(String target, String messageId, OnProgressListener listener, AbstractMessage... splitedMessages) {
        if (isClosed) {
            return false;
        }

        if (!ContextUtils.hasNetwork(context)) {
            return false;
        }

        LogUtils.debug("splitedMessageCount:" + splitedMessages.length);

        messageId = StringUtils.isEmpty(messageId) ? UUIDUtils.createId() : messageId;

        int i = 0;
        for (AbstractMessage paraMessage : splitedMessages) {
            boolean result = sendMessage(target, messageId, paraMessage);
            if (result) {
                i++;
                int per = (int) (100.0 * i / splitedMessages.length);
                per = per >= 100 ? 99 : per;
                listener.onProgressChanged(per);
            }
            if (!result) {
                return false;
            } else if (Thread.currentThread().isInterrupted()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same as sendSplitedMessagesPercent without progress reporting. All parts share one
     * messageId, which is generated when none is given.
     */
    public boolean sendSplitedMessages(String target, String messageId, AbstractMessage... splitedMessages) {
        if (isClosed) {
            return false;
        }

        if (!ContextUtils.hasNetwork(context)) {
            return false;
        }

        Log.d("sxzy", "splitedMessageCount:" + splitedMessages.length);

        messageId = Validators.isEmpty(messageId) ? UUIDUtils.createId() : messageId;

        for (AbstractMessage paraMessage : splitedMessages) {
            boolean result = sendMessage(target, messageId, paraMessage);
            if (!result) {
                return false;
            } else if (Thread.currentThread().isInterrupted()) {
                return false;
            }
        }
        return true;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLoginedUser(LoginedUser loginedUser) {
        this.loginedUser = loginedUser;
    }

    /**
     * While logged in, sweeps every 300 seconds for partial messages whose last part arrived more
     * than six minutes earlier, and drops their parts, timestamp and progress entry. Exceptions in
     * a sweep are logged so the thread keeps running.
     */
    private class CleanSplitedMessageMapThread extends Thread {
        @Override
        public void run() {
            while (true) {

                synchronized (loginStateLock) {
                    while (!client.isLogined()) {
                        try {
                            loginStateLock.wait();
                        } catch (InterruptedException e) {
                            // Interrupted by close, so the thread returns at once.
                            return;
                        }
                    }
                }

                try {
                    TimeUnit.SECONDS.sleep(300);
                } catch (InterruptedException e) {
                    LogUtils.error("分割消息清理线程被中断，原因：" + e.getMessage(), e);
                    Thread.currentThread().interrupt();
                }

                // An interrupt during the sleep sets the flag again in the catch, so this check
                // ends the thread before the next sweep.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                try {
                    // ConcurrentHashMap iterators are weakly consistent, so removing entries
                    // during the loop does not throw.
                    Iterator<Map.Entry<String, Date>> iterator = splitedMessageHelpMap.entrySet().iterator();
                    Map.Entry<String, Date> entry;
                    while (iterator.hasNext()) {
                        entry = iterator.next();
                        // A part last seen 7 minutes ago gives a time 1 minute in the past, so its
                        // id is dropped; one seen 5 minutes ago gives a time in the future and is
                        // kept.
                        if (DateUtils.addMinute(entry.getValue(), 6).before(new Date())) {
                            splitedMessageMap.remove(entry.getKey());
                            splitedMessageHelpMap.remove(entry.getKey());
                            messageId2PercentMap.remove(entry.getKey());
                        }
                    }

                } catch (Exception e) {
                    LogUtils.error("清理消息异常，原因：" + e.getMessage(), e);
                }
            }
        }
    }

    private class WeixinClientHandler implements WpcfClientHandler {

        /**
         * Returns the rebuilt message only when this part completes the set; otherwise it returns
         * null. Parts with a sequence outside 0 to splitedNum-1 are ignored. A repeated sequence
         * overwrites the stored part without raising the count. Progress is size/splitedNum capped
         * at 99; for example, 3 of 4 parts gives 75 and 4 of 4 gives 99. Completion is judged from
         * part 0's count, so nothing is rebuilt until part 0 is present. The entries are removed
         * before the length and MD5 checks, so a set that fails those checks is dropped.
         */
        private AbstractMessage filterSplitedMessageToRealMessage(String messageId, SplitedMessage paraMessage) {
            if (paraMessage.getSplitedNum() <= 0 || paraMessage.getSequence() < 0
                    || paraMessage.getSequence() >= paraMessage.getSplitedNum()) {
                return null;
            }
            messageId = messageId.intern();
            ConcurrentMap<Integer, SplitedMessage> concurrentMap = splitedMessageMap.get(messageId);
            if (concurrentMap == null) {
                concurrentMap = new ConcurrentHashMap<Integer, SplitedMessage>();
                // putIfAbsent ensures that two threads receiving the first parts of one id at the
                // same time end up filling the same map.
                ConcurrentMap<Integer, SplitedMessage> oldConcurrentMap = splitedMessageMap.putIfAbsent(messageId, concurrentMap);
                if (oldConcurrentMap != null) {
                    concurrentMap = oldConcurrentMap;
                }
            }
            splitedMessageHelpMap.put(messageId, new Date());
            concurrentMap.put(paraMessage.getSequence(), paraMessage);

            int per = (int) (100.0 * concurrentMap.size() / paraMessage.getSplitedNum());
            per = per >= 100 ? 99 : per;
            messageId2PercentMap.put(messageId, per);

            // Wakes sendImageGetMessage so that it can read and report the new percentage.
            synchronized (messageId) {
                messageId.notifyAll();
            }

            final SplitedMessage firstPart = concurrentMap.get(0);
            if (firstPart == null) {
                return null;
            }
            if (firstPart.getSplitedNum() == concurrentMap.size()) {
                splitedMessageMap.remove(messageId);
                splitedMessageHelpMap.remove(messageId);
            } else {
                return null;
            }

            List<SplitedMessage> splitedMessageArray = new ArrayList<SplitedMessage>(concurrentMap.values());

            Collections.sort(splitedMessageArray, new Comparator<SplitedMessage>() {
                @Override
                public int compare(SplitedMessage o1, SplitedMessage o2) {
                    // Plain subtraction is enough because sequences were checked to lie between 0
                    // and splitedNum-1.
                    return o1.getSequence() - o2.getSequence();
                }
            });

            // Any part without a body, or a body total that differs from the original length,
            // aborts the rebuild; this also guarantees that the buffer allocated below fits every
            // part exactly.
            long totalLength = 0;
            for (SplitedMessage part : splitedMessageArray) {
                byte[] body = part.getBody();
                if (body == null) {
                    return null;
                }
                totalLength += body.length;
            }
            if (firstPart.getOriginalLength() < 0 || totalLength != firstPart.getOriginalLength()) {
                return null;
            }

            ByteBuffer byteBuffer = ByteBuffer.allocate(firstPart.getOriginalLength());
            for (SplitedMessage part : splitedMessageArray) {
                byteBuffer.put(part.getBody());
            }
            byteBuffer.flip();

            byte[] bs = new byte[byteBuffer.remaining()];
            byteBuffer.get(bs);

            if (bs.length != firstPart.getOriginalLength()) {
                return null;
            }
            // The MD5 of the joined bytes must match the value carried in part 0, or the message
            // is logged and discarded.
            if (!SecurityUtils.encodeByMD5(bs).equals(firstPart.getMd5())) {
                LogUtils.error("md5不一致");
                return null;
            }
            LogUtils.debug("bs.length:" + bs.length);
            // Decoding uses the command and version of the original message carried in part 0, not
            // the split wrapper's own command.
            return AbstractMessage.fromBytes(firstPart.getOriginalCommand(), bs, firstPart.getMsgVersion());
        }

        @Override
        public void kickedOutByServer() {
        }

        @Override
        public void receivedMessage(IoSession session, String from, String messageId, int command, byte[] bytes, byte msgVersion) {
            AbstractMessage message = AbstractMessage.fromBytes(command, bytes, msgVersion);
            if (message == null) {
                LogUtils.error("消息为null错误，请在AbstractMessage中注册对应的消息，谢谢");
                return;
            }
            // Interned so the synchronized blocks below lock the same object that
            // sendImageGetMessage waits on.
            messageId = messageId.intern();
            if (message instanceof SplitedMessage) {
                SplitedMessage splitedMessage = (SplitedMessage) message;
                LogUtils.debug("总共包：" + splitedMessage.getSplitedNum() + "," + "收到第几个包：" + splitedMessage.getSequence() + ","
                        + "原始长度：" + splitedMessage.getOriginalLength() + "," + "校验值MD5：" + splitedMessage.getMd5());

                message = filterSplitedMessageToRealMessage(messageId, splitedMessage);
                if (message == null) {
                    return;
                }

                if (message instanceof ImageRespMessage) {
                    ImageRespMessage imageMessage = (ImageRespMessage) message;

                    FileUtils.saveDrawable(imageMessage.getMsgId(), imageMessage.getImgBytes());

                    messageId2PercentMap.put(messageId, 100);
                    synchronized (messageId) {
                        messageId.notifyAll();
                    }
                }
            }
            if (message instanceof ToClientNotifyMsgMessage) {
                ToClientNotifyMsgMessage tcnmMessage = (ToClientNotifyMsgMessage) message;
                notifyToWindow(tcnmMessage.getContent());
            }

            ActionContext actionContext = new ActionContext(loginId, messageId);

            actionContext.addParameter("loginedUser", loginedUser);
            actionContext.addParameter("context", context);

            ActionInvoker actionInvoker = new ActionInvoker(message, actionContext);
            actionInvoker.dealMessage();
        }

        @Override
        public void messageResponsed(String from, String messageId, int command, byte[] bytes, byte msgVersion) {
            AbstractMessage message = AbstractMessage.fromBytes(command, bytes, msgVersion);
            if (message == null) {
                return;
            }
            messageId = messageId.intern();
            synchronized (messageId) {
                if (messageId2RespMsgMap.containsKey(messageId)) {
                    messageId2RespMsgMap.put(messageId, message);
                    messageId.notifyAll();
                }
            }

            if (message instanceof ImageRespMessage) {
                ImageRespMessage imageMessage = (ImageRespMessage) message;

                FileUtils.saveDrawable(imageMessage.getMsgId(), imageMessage.getImgBytes());

                messageId2PercentMap.put(messageId, 100);
                synchronized (messageId) {
                    messageId.notifyAll();
                }
            }

        }

        /**
         * Builds a notification that opens FrameActivity when tapped, using the application icon
         * from SystemConfigModel. FLAG_ACTIVITY_NEW_TASK is needed because the stored context is
         * not necessarily an Activity. Because the notification id is fixed, each new notification
         * replaces the previous one.
         */
        private void notifyToWindow(String content) {
            SystemConfigModel systemConfigModel = SystemConfigModel.instance(context);

            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle("校讯通");
            builder.setContentText(content);

            Intent intent = new Intent(context, FrameActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pi);

            builder.setSmallIcon(systemConfigModel.getApplicationIcon());

            Notification notification = builder.build();

            // Plain assignment replaces whatever defaults the builder set, before sound and
            // vibration are added; auto-cancel removes the notification once it is tapped.
            notification.defaults = Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(1314312973, notification);
        }
    }

    private class MDisconnectedListener implements DisconnectedListener {

        @Override
        public void onDisconnected() {
            if (isClosed) {
                return;
            }

            int waitSeconds = getWaitSeconds();
            Log.d("sxzy", "断开连接，如果存在网络则" + waitSeconds + "S后重新连接");

            long waitMillis = 0;

            synchronized (networkLock) {
                while (!ContextUtils.hasNetwork(context)) {
                    try {
                        networkLock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }

                // At most 180 s gives 180000 ms, well within int range.
                waitMillis = waitSeconds * 1000;
            }

            // The sleep is outside networkLock, so notifyNetworkEnabled callers are not blocked
            // for the backoff period.
            try {
                Thread.sleep(waitMillis);
            } catch (InterruptedException e) {
                LogUtils.error("线程等待时被中断异常，原因：" + e.getMessage(), e);
                Thread.currentThread().interrupt();
            }

            // An interrupt during the sleep cancels this reconnect attempt.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            // 开启线程访问网络
            new Thread() {
                @Override
                public void run() {
                    try {
                        boolean result = client.connect();
                        if (result) {
                            loginFailTimes = 0;
                            synchronized (loginStateLock) {
                                loginStateLock.notifyAll();
                            }
                            if (initCallBack != null) {
                                initCallBack.afterInit();
                            }
                            sendMessage(null, null, new ReadyMessage());
                            sendMessage(null, null, new FromClientGetNewNumMessage());
                        }
                    } catch (WpcfException e) {
                        LogUtils.error("重连微信服务器失败，原因：" + e.getMessage(), e);
                        return;
                    } catch (EntryServerConnectionException e) {
                        LogUtils.error("入口服务器连接错误，原因：" + e.getMessage(), e);
                        return;
                    } catch (EntryServerException e) {
                        LogUtils.error("入口服务器异常，原因：" + e.getMessage(), e);
                        return;
                    }
                }
            }.start();
        }

    }

    /**
     * Maps the running failure count to a delay: counts 1 to 5 give 3 s, 6 to 10 give 10 s, 11 to
     * 20 give 60 s, and anything higher gives 180 s. For example, a 7th disconnect with no
     * successful reconnect in between waits 10 s.
     */
    private int getWaitSeconds() {
        int seconds = 0;

        loginFailTimes++;

        if (loginFailTimes <= 5) {
            seconds = 3;
        } else if (loginFailTimes <= 10) {
            seconds = 10;
        } else if (loginFailTimes <= 20) {
            seconds = 60;
        } else {
            seconds = 180;
        }

        return seconds;
    }

    /**
     * Called after each successful connect, from init and from the reconnect thread, before the
     * ready message is sent.
     */
    public interface InitCallBack {
        public void afterInit();
    }
}
