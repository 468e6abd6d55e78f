/*
 * Request asking the server for the address an entry is bound to, identified by a user name, a
 * timestamp and a signature. generateUserSign derives the signature as an MD5 hash, which is
 * stored with setUserSigh before retBody lays out sign, name and timestamp. decodeBody reads the
 * same layout back.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.core.WPCFPConstants;
import com.selmelia.base.wpcf.exception.DecoderException;
import com.selmelia.base.wpcf.util.MD5;
import com.selmelia.base.wpcf.util.StringUtils;
import com.selmelia.base.wpcf.util.Tools;

import java.nio.ByteBuffer;

/**
 * 查询实体在服务端绑定的ip和端口
 * */
public class FindEntryMessage extends AbstractMessage {
    private static final long serialVersionUID = -1513487805134573806L;

    private int userSignLength;

    private byte[] userSigh;

    private int userNameLength;

    private String userName;

    private String timestamp;

    public int getUserSignLength() {
        return userSignLength;
    }

    public void setUserSignLength(int userSignLength) {
        this.userSignLength = userSignLength;
    }

    public byte[] getUserSigh() {
        return userSigh;
    }

    public void setUserSigh(byte[] userSigh) {
        this.userSigh = userSigh;
    }

    public int getUserNameLength() {
        return userNameLength;
    }

    public void setUserNameLength(int userNameLength) {
        this.userNameLength = userNameLength;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Hashes the four WPCFPConstants separators interleaved with userName, userName+timestamp and
     * timestamp, encoded in the platform default charset; userName and timestamp must be non-null
     * and the whole input must fit in 200 bytes.
     */
    public byte[] generateUserSign() {
        String data = userName + timestamp;

        ByteBuffer bb = ByteBuffer.allocate(200);

        bb.put(WPCFPConstants.FIRST);
        bb.put(userName.getBytes());
        bb.put(WPCFPConstants.SECOND);
        bb.put(data.getBytes());
        bb.put(WPCFPConstants.THIRD);
        bb.put(timestamp.getBytes());
        bb.put(WPCFPConstants.FOURTH);

        int position = bb.position();

        byte[] bas = new byte[position];

        bb.position(0);
        bb.get(bas, 0, position);

        return MD5.getHash(bas);
    }

    @Override
    public String toString() {
        return "FindEntry" + "\t" + Tools.toHexString(getSequence()) + "\t" + userName + "\t" + timestamp;
    }

    @Override
    protected byte[] retBody() {
        ByteBuffer bb = ByteBuffer.allocate(200);

        // Sign and name each carry a one-byte length prefix; the timestamp has none and must be
        // the last field.
        bb.put((byte) getUserSigh().length);
        bb.put(getUserSigh());
        byte[] b = StringUtils.getBytes(getUserName(), "GBK");
        bb.put((byte) b.length);
        bb.put(b);
        bb.put(StringUtils.getBytes(getTimestamp(), "GBK"));

        byte[] bas = new byte[bb.position()];

        bb.flip();
        bb.get(bas);

        bb.clear();

        return bas;
    }

    @Override
    protected void decodeBody(byte[] body) throws DecoderException {
        ByteBuffer bb = ByteBuffer.wrap(body);

        int length = bb.get();
        byte[] userSign = new byte[length];
        bb.get(userSign);
        setUserSigh(userSign);

        // The length byte is signed, so a value above 127 turns negative and the array allocation
        // throws.
        byte[] userName = new byte[bb.get()];
        bb.get(userName);
        setUserName(Tools.trim(userName));

        // The timestamp is read as exactly 14 bytes, so the sender's encoded timestamp must be 14
        // bytes long or the read underflows.
        byte[] timestamp = new byte[14];
        bb.get(timestamp);
        setTimestamp(new String(Tools.trim(timestamp)));

        bb.clear();
    }

    @Override
    protected int retCommand() {
        return 0x00000010;
    }

}
