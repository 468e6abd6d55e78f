/*
 * Handles the MINA I/O events of a server that passes commands between logged-in users and, where
 * needed, through peer servers. A login is checked by a password-based signature plus a timestamp,
 * or by a token. A same-name policy then decides whether the older or the newer session is told to
 * quit, and the winning user is stored as the session's "userName" attribute, registered with the
 * session manager and uploaded through the distributed dispatcher. CommonMessage and
 * ForwardMessage payloads are queued as CommonProcessTask runs on a fixed pool, which hand them to
 * the application handler; messages for users not online here are offered to the dispatcher first.
 * The "session.closing" and "dist.quit" attributes set during kicks are read in sessionClosed to
 * decide whether the application hears of the logout.
 */
package com.selmelia.base.wpcf.core;

import com.selmelia.base.wpcf.WpcfServerHandler;
import com.selmelia.base.wpcf.config.WPCFPConfig;
import com.selmelia.base.wpcf.distributed.DistributedDispatcher;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.entity.StringWrap;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.message.ForwardMessage;
import com.selmelia.base.wpcf.message.ForwardRespMessage;
import com.selmelia.base.wpcf.message.LoginMessage;
import com.selmelia.base.wpcf.message.LoginRespMessage;
import com.selmelia.base.wpcf.message.QuitMessage;
import com.selmelia.base.wpcf.message.QuitRespMessage;
import com.selmelia.base.wpcf.message.RemoveDistMapKeyMessage;
import com.selmelia.base.wpcf.message.RemoveDistMapKeyRespMessage;
import com.selmelia.base.wpcf.session.ServerSessionManager;
import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.base.wpcf.util.Tools;
import com.selmelia.base.wpcf.util.UUIDGenerator;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WPCFPServerSessionHandler extends IoHandlerAdapter {

    /**
     * Session attribute set on a session kicked by a quit command forwarded from a peer server;
     * sessionClosed reads it so the application is still told of that logout.
     */
    private static final String IS_DISTRIBUTED_QUIT = "dist.quit";
    /**
     * Session attribute marking a session that was told to quit or whose login was refused;
     * sessionClosed passes it to removeSession and, unless dist.quit is also set, skips the
     * application callback.
     */
    private static final String SESSION_CLOSING = "session.closing";
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Assigned in the constructor from the logger named "loggerDetail"; at debug level it dumps
     * every message sent and received.
     */
    private Logger loggerDetail = null;

    /**
     * Runs CommonProcessTask instances so application code does not run on the MINA I/O thread.
     */
    private final ExecutorService taskExecutorForProcess;

    private final ServerSessionManager sessionManager;

    private final WpcfServerHandler handler;

    /**
     * Fallback same-name policy, used when a login carries no usable kick mode: true refuses the
     * new login, false kicks the old one.
     */
    private boolean isKickNewUserWithSameName = true;

    private final String serverName;

    private final DistributedDispatcher dispatcher;

    /**
     * SO_LINGER value from the config, applied to each new socket in sessionCreated; a negative
     * value leaves the socket default.
     */
    private int soLinger;

    public WPCFPServerSessionHandler(String serverName, WpcfServerHandler handler, int threadNum, ServerSessionManager sessionManager,
            boolean isKickNewUserWithSameName, DistributedDispatcher dispatcher) {
        loggerDetail = LoggerFactory.getLogger("loggerDetail");

        this.serverName = serverName;
        this.dispatcher = dispatcher;
        // A positive thread count in the config wins; otherwise threadNum sizes the pool. For
        // example, config 0 with threadNum 8 gives 8 threads.
        int processThreadCount = WPCFPConfig.getInstance().getProcessThreadCount();
        if (processThreadCount > 0) {
            taskExecutorForProcess = Executors.newFixedThreadPool(processThreadCount);
        } else {
            taskExecutorForProcess = Executors.newFixedThreadPool(threadNum);
        }
        this.sessionManager = sessionManager;
        this.handler = handler;
        this.isKickNewUserWithSameName = isKickNewUserWithSameName;

        soLinger = WPCFPConfig.getInstance().getSoLinger();
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        super.sessionCreated(session);
        SocketSessionConfig socketSessionConfig = (SocketSessionConfig) session.getConfig();
        if (soLinger >= 0) {
            socketSessionConfig.setSoLinger(soLinger);
        }
    }

    @Override
    public void sessionOpened(IoSession session) {
        // A null userName means the session has not logged in yet; a successful login replaces it
        // with a CommUser.
        session.setAttribute("userName", null);
        // Protocol version 20 is the default until a LoginMessage stores the client's version; the
        // ForwardMessage branch copies this value into messages it delivers.
        session.setAttribute("ver", new Integer(20));
        // Each opened session is registered under a fresh random key before any login.
        String sessionKey = UUIDUtils.createId();
        sessionManager.addSession(sessionKey, session);

    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        super.messageSent(session, message);

        if (loggerDetail.isDebugEnabled()) {
            loggerDetail.debug(message.toString());
        }

        // Status 0 is success; any other login status closes the connection only after the
        // response has been written, so the client receives the reason first.
        if (message instanceof LoginRespMessage) {
            LoginRespMessage rm = (LoginRespMessage) message;
            if (rm.getStatus() != 0) {
                session.close(true);
            }
        } else if (message instanceof QuitRespMessage) {
            // After a quit reply reaches the client, the server drops the connection itself.
            session.close(true);
        }
    }

    @Override
    public void messageReceived(IoSession session, Object o) {
        if (loggerDetail.isDebugEnabled()) {
            loggerDetail.debug(o.toString());
        }

        if (o instanceof CommonMessage) {
            CommonMessage rm = (CommonMessage) o;
            // The sender is the CommUser stored by processSameUserLogined after a successful
            // login.
            CommUser user = (CommUser) session.getAttribute("userName");
            sessionManager.processCommonMessageSent(user.getName());

            String toUserName = rm.getToUserName();
            // With no recipient, or with a recipient connected to this server, the message is
            // processed locally.
            if (toUserName == null) {
                taskExecutorForProcess.submit(new CommonProcessTask(session, user, rm));
            } else {
                if (sessionManager.isUserOnline(toUserName, null)) {
                    taskExecutorForProcess.submit(new CommonProcessTask(session, user, rm));
                } else {
                    // For a recipient not connected here, the dispatcher gets the first chance to
                    // forward it to a peer; if sendForwardMessage returns false, the message is
                    // processed locally instead.
                    if (!dispatcher.sendForwardMessage(rm, user.getName())) {
                        taskExecutorForProcess.submit(new CommonProcessTask(session, user, rm));
                    }
                }
            }
        }
        if (o instanceof ForwardMessage) {
            ForwardMessage fm = (ForwardMessage) o;
            // ForwardMessage转为CommonMessage用于分发包
            CommonMessage fbm = new CommonMessage();
            fbm.setBody(fm.getOriginalBody());
            fbm.setCommand(fm.getOriginalCommand());
            fbm.setSequence(fm.getSequence());
            fbm.setToUserName(fm.getToUserName());
            fbm.setWpcfVersion(fm.getWpcfVersion());
            fbm.setAppVersion(fm.getAppVersion());
            CommUser user = (CommUser) session.getAttribute("userName");
            sessionManager.processCommonMessageSent(user.getName());

            if (logger.isDebugEnabled()) {
                logger.debug("Received ForwardMessage, sequence[{}]", Tools.toHexString(fm.getSequence()));
            }
            // 返回ForwardRespMessage消息
            ForwardRespMessage respFm = new ForwardRespMessage();
            // The acknowledgement echoes the forwarded sequence with status 0 and is written
            // before the payload is delivered or queued.
            respFm.setSequence(fm.getSequence());
            respFm.setStatus(0);

            session.write(respFm);

            // A connection counts as a peer server when its logged-in name starts with
            // "$$$server"; only when both that connection and the original sender are servers is
            // the payload written straight to a local session.
            boolean fromServer = user.getName().startsWith("$$$server");
            if (fromServer && (fm.getFromUserName()).startsWith("$$$server")) {
                IoSession toSession = sessionManager.getSessionByUserName(fm.getToUserName(), null);
                // A null session means the recipient is not connected here, so the payload is
                // dropped with only a warning.
                if (toSession != null) {
                    // 2：退出命令
                    if (2 == fbm.getCommand()) {
                        QuitMessage qm = new QuitMessage();
                        // The first body byte becomes the quit reason, matching the {1} or {2}
                        // body built in processSameUserLogined.
                        qm.setReason(fbm.getBody()[0]);
                        qm.setSequence(fbm.getSequence());
                        // 2：同名且同设备，静默踢出
                        if (2 == qm.getReason()) {
                            toSession.write(qm);

                            String str = "分布式环境下，同名老用户：[" + fm.getToUserName() + "]，IP：[" + toSession.getRemoteAddress() + "]，已经登录，被静默踢出！";
                            logger.warn(str);
                        } else {
                            toSession.write(qm);

                            String str = "分布式环境下，同名老用户：[" + fm.getToUserName() + "]，IP：[" + toSession.getRemoteAddress() + "]，已经登录，被踢出！";
                            logger.warn(str);
                        }

                        // 通知应用下线
                        toSession.setAttribute(SESSION_CLOSING, true);
                        // Together with session.closing, this makes sessionClosed still call
                        // onUserSessionClosed for the kicked session.
                        toSession.setAttribute(IS_DISTRIBUTED_QUIT, true);
                    } else {
                        // The payload takes the recipient session's protocol version before being
                        // written.
                        fbm.setWpcfVersion((Integer) toSession.getAttribute("ver"));
                        toSession.write(fbm);
                    }
                } else {
                    logger.warn("ForwardMessage has not sent,sequence[{}]", Tools.toHexString(fbm.getSequence()));
                }
            } else {
                // Other forwards are processed locally, attributed to the original sender when the
                // link is a server and otherwise to the connection's own user; a client "alice"
                // forwarding over her own link gets the name "alice".
                CommUser tmp = new CommUser();
                tmp.setName(fromServer ? fm.getFromUserName() : user.getName());

                taskExecutorForProcess.submit(new CommonProcessTask(session, tmp, fbm));
            }

        } else if (o instanceof RemoveDistMapKeyMessage) {
            RemoveDistMapKeyMessage rm = (RemoveDistMapKeyMessage) o;
            // Removes the key from the named distributed map as a peer requested, then
            // acknowledges with status 0 and the same sequence.
            dispatcher.getDistMapFactory().remoteRemoveMapKey(rm.getMapName(), rm.getKey());

            if (logger.isDebugEnabled()) {
                logger.debug("received RemoveDistMapKeyMessage :{},{}", rm.getMapName(), rm.getKey());
            }
            RemoveDistMapKeyRespMessage respFm = new RemoveDistMapKeyRespMessage();
            respFm.setSequence(rm.getSequence());
            respFm.setStatus(0);

            session.write(respFm);
        } else if (o instanceof LoginMessage) {
            LoginMessage lm = (LoginMessage) o;
            // The client's protocol version replaces the default 20 set in sessionOpened.
            session.setAttribute("ver", new Integer(lm.getWpcfVersion()));
            String userName = lm.getUserName();

            LoginRespMessage response = new LoginRespMessage();
            response.setSequence(lm.getSequence());

            CommUser user = new CommUser();
            user.setName(userName);
            String[] extraParams = null;
            if (lm.getExtendedInformation() != null) {
                // The extended information is trimmed and split on '|'; only exactly three fields
                // enable the kick strategy. For example, "x|dev42|0" gives extraKey "dev42" and
                // kickMode 0, while a non-numeric third field throws NumberFormatException out of
                // this method.
                extraParams = Tools.trim(lm.getExtendedInformation()).split("\\|");
            }
            String extraKey = null;
            int kickMode = -1;
            if (extraParams != null && extraParams.length == 3) {
                // 支持踢出策略
                extraKey = extraParams[1];
                String kickStrategy = extraParams[2];

                kickMode = Integer.parseInt(kickStrategy);
            } else {
                // 不支持踢出策略，保持向下兼容
                extraKey = null;
                kickMode = -1;
            }

            // 1：用户名密码登录
            if (1 == lm.getLoginType()) {

                String pwd;
                // Peer servers authenticate with the shared peer password from the config; other
                // users' passwords come from the application handler.
                if (userName.startsWith("$$$server")) {
                    pwd = WPCFPConfig.getInstance().getPeerPassword();
                } else {
                    pwd = handler.getUserPassword(userName, lm.getExtendedInformation());
                }
                user.setPassword(pwd);
                // The signature is recomputed from the expected password; a null result is
                // reported as status 1, the same as a mismatch.
                byte[] sign = lm.generateUserSign(pwd);
                // Cleared before checking so that a failed re-login on this session leaves no user
                // attached.
                session.setAttribute("userName", null);

                if (sign == null) {
                    response.setStatus(1);
                } else if (Arrays.equals(sign, lm.getUserSigh())) {
                    // 防止重放攻击，校验时间戳
                    if (!validateTimestamp(userName, lm.getTimestamp())) {
                        // Status 2 reports a timestamp outside the window accepted by
                        // validateTimestamp.
                        response.setStatus(2);
                    } else {
                        processSameUserLogined(session, userName, response, user, kickMode, extraKey);
                    }
                } else {
                    response.setStatus(1);
                }
            } else if (2 == lm.getLoginType()) {
                // 2：token登录
                boolean isTokenVerified = handler.verifyToken(userName, lm.getToken(), lm.getExtendedInformation());
                if (isTokenVerified) {
                    processSameUserLogined(session, userName, response, user, kickMode, extraKey);
                } else {
                    // Status 4 reports a rejected token; a login type other than 1 or 2 sets no
                    // status on the response.
                    response.setStatus(4);
                }
            }

            // The response is written in every case, and messageSent closes the session if its
            // status is non-zero.
            session.write(response);
        } else if (o instanceof QuitRespMessage) {
            if (logger.isDebugEnabled()) {
                logger.debug("messageReceived QuitRespMessage");
            }
            session.close(true);
        } else if (o instanceof ForwardRespMessage) {
            if (logger.isDebugEnabled()) {
                logger.debug("messageReceived ForwardRespMessage");
            }
        }

    }

    /**
     * Applies the same-name policy to an authenticated login and sets the response status: 0 on
     * success, 8 or 9 when the new login is refused. On success the user is attached to the
     * session, passed to the session manager with the device key, and uploaded through the
     * dispatcher.
     */
    private void processSameUserLogined(IoSession session, String userName, LoginRespMessage response, CommUser user, int kickMode, String extraKey) {
        boolean isKickOldUserFirst;
        // kickMode -1 and any value other than 0 or 1 fall back to the constructor flag, inverted
        // because that flag means "kick the new user".
        if (kickMode == -1) { // 不支持踢出策略，保持向下兼容
            isKickOldUserFirst = !this.isKickNewUserWithSameName;
        } else if (kickMode == 0) {// 踢旧用户
            isKickOldUserFirst = true;
        } else if (kickMode == 1) {// 踢新用户
            isKickOldUserFirst = false;
        } else {
            isKickOldUserFirst = !this.isKickNewUserWithSameName;
        }

        if (isKickOldUserFirst) {
            StringWrap existsKey = new StringWrap();
            IoSession oldSession = sessionManager.getSessionByUserName(userName, existsKey);
            if (oldSession != null) {
                String str;
                QuitMessage qm = new QuitMessage();
                // Matching device keys give reason 2, a silent kick; different or absent keys give
                // reason 1. Because isEques returns false for a null extraKey, clients without the
                // three-field format get reason 1.
                if (isEques(extraKey, existsKey.getStr())) {
                    qm.setReason(2);
                    str = "同名老用户：[" + userName + "]，IP：[" + oldSession.getRemoteAddress() + "]，已经登录，被静默踢出！";
                    logger.warn(str);
                } else {
                    qm.setReason(1);
                    str = "同名老用户：[" + userName + "]，IP：[" + oldSession.getRemoteAddress() + "]，已经登录，被踢出！";
                    logger.warn(str);
                }

                qm.setSequence(UUIDGenerator.generateBytes());

                oldSession.write(qm);
                // The old session is only marked here; it closes when its QuitRespMessage arrives
                // in messageReceived.
                oldSession.setAttribute(SESSION_CLOSING, true);
            } else {
                // With no local session and distributed mode on, the cluster is asked; a command 2
                // message with body {2} or {1} is forwarded, which matches the command 2 branch of
                // the ForwardMessage handling above.
                if (dispatcher.isDistributedEnabled()) {
                    StringWrap resultExistsKey = new StringWrap();
                    // 跨服务器踢出同名用户
                    boolean resultBoolean = dispatcher.isUserOnline(userName, resultExistsKey);
                    String str;
                    CommonMessage cm;
                    if (resultBoolean) {
                        cm = new CommonMessage();
                        cm.setCommand(2);
                        cm.setToUserName(userName);
                        if (isEques(extraKey, resultExistsKey.getStr())) {
                            cm.setBody(new byte[] { 2 });
                        } else {
                            cm.setBody(new byte[] { 1 });
                        }
                        cm.setSequence(UUIDGenerator.generateBytes());
                        cm.setWpcfVersion(20);
                        dispatcher.sendForwardMessage(cm, null);

                        str = "分布式环境下，同名老用户：[" + userName + "]，已经登录，跨服务器通知将被踢出！";
                        logger.warn(str);
                    }
                }

            }
            // The new login succeeds whether or not an older session was found and kicked.
            response.setStatus(0);
            session.setAttribute("userName", user);

            sessionManager.modifySession(session, user, extraKey);

            dispatcher.uploadWpcfUser(userName, extraKey);
        } else {
            StringWrap existsKey = new StringWrap();
            Boolean resultBoolean = dispatcher.isUserOnline(userName, existsKey);
            // The new login is refused when the dispatcher reports the name online: status 9 when
            // the device keys match, 8 otherwise. Both are non-zero, so messageSent closes this
            // connection.
            if (resultBoolean) {
                String str;
                // 阻止新连接
                if (isEques(extraKey, existsKey.getStr())) {
                    response.setStatus(9);
                    str = "同名新用户：[" + userName + "]，IP：[" + session.getRemoteAddress() + "]，已经登录，被静默踢出！";
                    logger.warn(str);
                    // Marking the refused session as closing makes sessionClosed skip
                    // onUserSessionClosed, so the logout of this session is not reported for the
                    // user who stays logged in.
                    session.setAttribute(SESSION_CLOSING, true);
                } else {
                    response.setStatus(8);
                    str = "同名新用户：[" + userName + "]，IP：[" + session.getRemoteAddress() + "]，已经登录，被踢出！";
                    logger.warn(str);
                    session.setAttribute(SESSION_CLOSING, true);
                }
            } else {
                response.setStatus(0);

                session.setAttribute("userName", user);

                sessionManager.modifySession(session, user, extraKey);

                dispatcher.uploadWpcfUser(userName, extraKey);
            }
        }

    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) {
        // Any idle status closes the session; the log line carries the server name.
        logger.info("[" + serverName + "]" + "Disconnecting the idle.");

        session.close(true);
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        // Only the exception message is logged before the session is closed.
        logger.error(cause.getMessage());

        session.close(true);
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {

        session.removeAttribute("ver");
        CommUser user = (CommUser) session.removeAttribute("userName");
        // A missing closing flag counts as false, so sessions that close without being kicked or
        // refused still notify the application.
        Boolean isClosing = (Boolean) session.removeAttribute(SESSION_CLOSING);
        if (isClosing == null) {
            isClosing = false;
        }

        // The "sessionName" attribute is read and removed here and may be null if it was never
        // set.
        String sessionName = (String) session.removeAttribute("sessionName");
        sessionManager.removeSession(session, sessionName, isClosing.booleanValue());
        // 被标记为关闭中且不是跨服务器下线时，不触发业务的下线
        // 否则，都触发业务的下线
        if (isClosing) {
            // Outcome: closing without dist.quit gives no callback (local kick or refused login);
            // closing with dist.quit gives a callback; not closing gives a callback.
            Boolean dbool = (Boolean) session.removeAttribute(IS_DISTRIBUTED_QUIT);
            if (dbool == null) {
                dbool = false;
            }
            if (dbool) {
                // A session that never logged in reports an empty name to the application.
                final String username = user == null ? "" : user.getName();
                // 放在单独的线程中执行，以免应用阻塞，导致框架不能接入新的用户
                new Thread() {
                    public void run() {
                        handler.onUserSessionClosed(username);
                    }
                }.start();
            } else {
                logger.warn("sessionClosed is not trigged handler.onUserSessionClosed()");
            }

        } else {
            final String username = user == null ? "" : user.getName();
            // 放在单独的线程中执行，以免应用阻塞，导致框架不能接入新的用户
            new Thread() {
                public void run() {
                    handler.onUserSessionClosed(username);
                }
            }.start();
        }

        // The user is disposed only after its name has been handed to the callback thread as a
        // plain string.
        if (user != null) {
            logger.info("user[{}]'s session is closed", user.getName());

            user.dispose();
        }

        super.sessionClosed(session);
    }

    /**
     * A null key never matches, so two absent device keys count as different and lead to the
     * non-silent reason.
     */
    private boolean isEques(String key, String newKey) {
        if (key == null)
            return false;
        return key.equals(newKey);
    }

    /**
     * Parses a yyyyMMddHHmmss string and accepts it when the absolute result of
     * DateUtils.compareHourAndMinute against the server time is at most 480 (8 * 60); an
     * unparseable string is logged and rejected.
     */
    private boolean validateTimestamp(String userName, String timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        int minutes = 8 * 60;
        try {
            Date clientDate = simpleDateFormat.parse(timestamp);
            Date serverDate = new Date();
            int minDiff = Math.abs(DateUtils.compareHourAndMinute(clientDate, serverDate));
            if (minDiff > minutes) {
                return false;
            }
        } catch (ParseException e) {
            logger.error("validateTimestamp error:", e);
            return false;
        }
        return true;
    }

    /**
     * Sorts a sample list ascending with a subtraction comparator and prints [0, 1, 2, 3, 6].
     */
    public static void main(String[] args) {
        List<Integer> list = new ArrayList<Integer>();
        list.add(1);
        list.add(2);
        list.add(6);
        list.add(3);
        list.add(0);
        Collections.sort(list, new Comparator<Integer>() {

            @Override
            public int compare(Integer o1, Integer o2) {
                return o1 - o2;
            }
        });
        System.out.println(list);

    }

    /**
     * Carries the session, the attributed sender and the message from the I/O thread to the
     * process pool.
     */
    class CommonProcessTask implements Runnable {
        private final IoSession session;
        private final CommonMessage rm;
        private final CommUser commUser;

        public CommonProcessTask(IoSession session, CommUser commUser, CommonMessage rm) {
            this.session = session;
            this.rm = rm;
            this.commUser = commUser;
        }

        @Override
        public void run() {
            try {
                // Negative command codes are treated as responses and go to messageResponsed
                // without the session; all others go to receivedMessage. In both cases the
                // sequence is passed as a hex string.
                if (rm.getCommand() < 0) {
                    handler.messageResponsed(commUser.getName(), Tools.toHexString(rm.getSequence()), rm.getCommand(), rm.getBody(), rm.getAppVersion());
                } else {
                    handler.receivedMessage(session, commUser.getName(), Tools.toHexString(rm.getSequence()), rm.getCommand(), rm.getBody(),
                            rm.getAppVersion());
                }
            } catch (Throwable e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

}
