/*
 * Base of a binary message protocol in which each message type encodes its body with getBytes,
 * decodes it with valueOf and reports its command code. fromBytes turns an incoming command and
 * body into a fresh parsed instance by looking up the prototype registered for that command.
 * splitBigMessage cuts an outgoing body larger than the package limit into indexed SplitedMessage
 * chunks; each chunk carries the original command and an MD5 of the whole body. The getString and
 * getBytes helpers let subclasses read variable-length fields after a bounds check.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.weixinserver.message.help.FromWeixinHelpMessage;
import net.quatenex.weixinserver.message.help.FromWeixinHelpRespMessage;
import net.quatenex.weixinserver.message.help.GetLogMessage;
import net.quatenex.weixinserver.message.resp.FromClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.FromQueryFriendRespMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;
import net.quatenex.weixinserver.message.resp.GroupExitRespMessage;
import net.quatenex.weixinserver.message.resp.ImageRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.ToRequestFriendRespMessage;
import net.quatenex.weixinserver.message.share.FromClientGetNewNumMessage;
import net.quatenex.weixinserver.message.share.FromClientGetNewShareMessage;
import net.quatenex.weixinserver.message.share.NewClassShareMessage;
import net.quatenex.weixinserver.message.share.PraiseMessage;
import net.quatenex.weixinserver.message.share.ToClientNewNumsMessage;
import net.quatenex.weixinserver.message.share.ToClientNewShareMessage;
import net.quatenex.weixinserver.message.share.resp.NewClassShareRespMessage;
import net.quatenex.weixinserver.message.share.resp.PraiseRespMessage;
import net.quatenex.weixinserver.message.share.resp.ToClientNewNumsRespMessage;
import net.quatenex.weixinserver.message.share.resp.ToClientNewShareRespMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMessage {

    public static final String ISO8859_1 = "iso8859-1";
    public static final String UTF8 = "UTF-8";

    protected static final Logger log = LoggerFactory.getLogger(AbstractMessage.class);

    /**
     * Evaluates to 10240 bytes, the smaller of the two figures. Bodies up to this size go out
     * unsplit.
     */
    private static final int MAX_PACKAGE_SIZE = Math.min(10 * 1024, 30620);

    // command code -> prototype instance used to create new messages of that type
    public static final Map<Integer, AbstractMessage> messageInstancesMap = new HashMap<Integer, AbstractMessage>();

    /**
     * Set by fromBytes from its argument before valueOf runs, so parsing code can consult it.
     */
    private byte msgVersion;

    static {
        // Each response code is its request code with the sign bit set: 4352 | 0x80000000 =
        // -2147479296 for the FromClientMsgMessage pair. Every registered class needs a no-arg
        // constructor that newInstance can reach, or fromBytes logs the exception and returns
        // null.
        messageInstancesMap.put(4353, new FromClientMsgExtMessage());
        messageInstancesMap.put(4352, new FromClientMsgMessage());
        messageInstancesMap.put(-2147479296, new FromClientMsgRespMessage());
        messageInstancesMap.put(4864, new ToClientNotifyMsgMessage());
        messageInstancesMap.put(5120, new ReadyMessage());
        messageInstancesMap.put(5376, new GroupCreateMessage());
        messageInstancesMap.put(-2147478272, new GroupCreateRespMessage());
        messageInstancesMap.put(5632, new GroupDetailMessage());
        messageInstancesMap.put(-2147478016, new GroupDetailRespMessage());
        messageInstancesMap.put(5888, new ImageMessage());
        messageInstancesMap.put(-2147477760, new ImageRespMessage());
        messageInstancesMap.put(5377, new GroupExitMessage());
        messageInstancesMap.put(-2147478271, new GroupExitRespMessage());
        messageInstancesMap.put(20480, new SplitedMessage());
        messageInstancesMap.put(6144, new FromRequestFriendMessage());
        messageInstancesMap.put(8192, new FromHandleFriendRequestMessage());
        messageInstancesMap.put(8448, new FromQueryFriendMessage());
        messageInstancesMap.put(-2147475200, new FromQueryFriendRespMessage());
        messageInstancesMap.put(8704, new NewClassShareMessage());
        messageInstancesMap.put(-2147474944, new NewClassShareRespMessage());

        messageInstancesMap.put(4608, new ToClientMsgMessage());
        messageInstancesMap.put(-2147479040, new ToClientMsgRespMessage());
        messageInstancesMap.put(6400, new ToRequestFriendMessage());
        messageInstancesMap.put(-2147477248, new ToRequestFriendRespMessage());

        messageInstancesMap.put(8960, new PraiseMessage());
        messageInstancesMap.put(-2147474688, new PraiseRespMessage());
        messageInstancesMap.put(9216, new ToClientNewNumsMessage());
        messageInstancesMap.put(-2147474432, new ToClientNewNumsRespMessage());
        messageInstancesMap.put(9472, new ToClientNewShareMessage());
        messageInstancesMap.put(-2147474176, new ToClientNewShareRespMessage());
        messageInstancesMap.put(9728, new FromClientGetNewNumMessage());
        messageInstancesMap.put(9984, new FromClientGetNewShareMessage());

        messageInstancesMap.put(36865, new FromWeixinHelpMessage());
        messageInstancesMap.put(-2147446783, new FromWeixinHelpRespMessage());

        messageInstancesMap.put(36866, new GetLogMessage());
    }

    /**
     * Creates a new instance of the prototype's class so that parsing never touches the shared
     * prototype, sets the version, then lets valueOf fill the instance. An unknown command is
     * logged and yields null. Any exception during creation or parsing, such as a
     * BufferUnderflowException from a short body, is logged and also yields null.
     */
    public static AbstractMessage fromBytes(int command, byte[] msgBody, byte msgVersion) {

        try {
            AbstractMessage message = messageInstancesMap.get(command);
            if (message == null) {
                log.error("received not used command:{}", command);
                return null;
            }
            AbstractMessage abstractMessage = AbstractMessage.class.cast(message.getClass().newInstance());
            abstractMessage.setMsgVersion(msgVersion);
            return abstractMessage.valueOf(msgBody);
        } catch (Exception e) {
            log.error("", e);
            return null;
        }
    }

    /**
     * Returns the message itself in a one-element array when its body fits. Otherwise it chunks
     * the body: a 25000-byte body gives ceil(25000/10240) = 3 chunks covering bytes 0–10239,
     * 10240–20479 and 20480–24999, with indexes 0, 1 and 2.
     */
    public static AbstractMessage[] splitBigMessage(AbstractMessage abstractMessage) {
        byte[] msgBody = abstractMessage.getBytes();
        if (msgBody.length <= MAX_PACKAGE_SIZE) {
            return new AbstractMessage[] {abstractMessage};
        }
        String md5 = SecurityUtils.encodeByMD5(msgBody);
        int maxPackageSize = MAX_PACKAGE_SIZE;
        // Total chunk count, stored in every chunk alongside that chunk's index and the full body
        // length.
        int length = (int) Math.ceil((float) msgBody.length / MAX_PACKAGE_SIZE);
        int from = 0;
        List<AbstractMessage> messages = new ArrayList<AbstractMessage>();
        int index = 0;
        while (from < msgBody.length) {
            // End of the current chunk, clamped to the body length so that the last chunk can be
            // shorter.
            int to = Math.min(maxPackageSize, msgBody.length);
            int splitSize = to - from;
            byte[] splitBody = new byte[splitSize];
            System.arraycopy(msgBody, from, splitBody, 0, splitSize);
            AbstractMessage split = new SplitedMessage(index, length, msgBody.length, abstractMessage.getCommand(), md5, splitBody);
            messages.add(split);
            index++;
            // Moves the start to the old end and the end one package further; the loop stops once
            // the start reaches the body length.
            from = maxPackageSize;
            maxPackageSize += MAX_PACKAGE_SIZE;
        }
        // On this path the array's runtime type is SplitedMessage[], unlike the early return, so
        // storing any other message type into it throws ArrayStoreException.
        return messages.toArray(new SplitedMessage[messages.size()]);
    }

    public abstract byte[] getBytes();

    public abstract AbstractMessage valueOf(byte[] msgBody);

    public byte getMsgVersion() {
        return msgVersion;
    }

    public void setMsgVersion(byte msgVersion) {
        this.msgVersion = msgVersion;
    }

    /**
     * Reads exactly size bytes after the bounds check and turns them into a String with the
     * ISO-8859-1 charset, one char per byte.
     */
    protected String getString(ByteBuffer buffer, int size) {
        checkReadable(buffer, size);
        byte[] dst = new byte[size];
        buffer.get(dst);
        return StringUtils.newString(dst, ISO8859_1);
    }

    protected byte[] getBytes(ByteBuffer buffer, int size) {
        checkReadable(buffer, size);
        byte[] dst = new byte[size];
        buffer.get(dst);
        return dst;
    }

    /**
     * Rejects a negative or too-large size before any array is allocated. A bad length read from
     * the body therefore becomes a BufferUnderflowException, which fromBytes catches, rather than
     * a NegativeArraySizeException or a huge allocation.
     */
    private static void checkReadable(ByteBuffer buffer, int size) {
        if (size < 0 || size > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    /**
     * splitBigMessage copies this code into each chunk it creates.
     */
    public abstract int getCommand();

}
