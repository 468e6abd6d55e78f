/*
 * Login request in two modes chosen by loginType: type 1 authenticates with an MD5 signature that
 * generateUserSign builds from userName, secretKey and timestamp, and any other type sends a GBK
 * token in the same slot. retBody writes the type byte, that length-prefixed credential, the
 * length-prefixed user name, the unprefixed timestamp and a length-prefixed extended-information
 * block, and decodeBody reads them back in that order. For a type-1 login the signature must be
 * stored with setUserSigh before encoding.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.core.WPCFPConstants;
import com.selmelia.base.wpcf.exception.DecoderException;
import com.selmelia.base.wpcf.util.MD5;
import com.selmelia.base.wpcf.util.StringUtils;
import com.selmelia.base.wpcf.util.Tools;

import java.nio.ByteBuffer;

/**
 * 登陆用Message
 * */
public class LoginMessage extends AbstractMessage {
    private static final long serialVersionUID = 3863654047762745040L;

    /**
     1:LoginType为1时，表示采用secretKey签名的方式进行登录验证，只需要填充userSign、userName、timestamp即可
     2:LoginType不为1时，表示采用token登录的方式进行登录验证，userSign空缺，需要填充token、userName、timestamp
     */
    private int loginType = 1;

    private int userSignLength;

    private byte[] userSigh;

    private int userNameLength;

    private String userName;

    private String timestamp;

    /**
     * 扩展信息，为null时按长度0发送
     * */
    private byte[] extendedInformation;
    
    /**
     * 采用token登录方式时使用此值
     * */
    private String token;
    
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public byte[] getExtendedInformation() {
        return extendedInformation;
    }

    public void setExtendedInformation(byte[] extendedInformation) {
        this.extendedInformation = extendedInformation;
    }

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
     * 生成登录验证码
     * 
     * @param secretKey
     *            wpcf签名私钥
     * @return 账户签名
     * */
    public byte[] generateUserSign(String secretKey) {
        // A null key yields null; if that is stored as userSigh for a type-1 login, retBody throws
        // when it reads the length.
        if (secretKey == null) {
            return null;
        }

        ByteBuffer bb = ByteBuffer.allocate(200);

        // The four WPCFPConstants separators are mixed with userName, secretKey and timestamp in
        // the platform default charset before hashing; userName and timestamp must be non-null and
        // the input must fit the 200-byte buffer.
        bb.put(WPCFPConstants.FIRST);
        bb.put(userName.getBytes());
        bb.put(WPCFPConstants.SECOND);
        bb.put(secretKey.getBytes());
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
        return "Login" + "\t" + Tools.toHexString(getSequence()) + "\t" + userName + "\t" + timestamp;
    }

    @Override
    protected byte[] retBody() {
        ByteBuffer bb = ByteBuffer.allocate(200);

        // Only the low byte of loginType is written, and decodeBody reads it signed, so types
        // outside -128..127 change on the round trip.
        bb.put((byte) getLoginType());
        
        if (1 == getLoginType()) {
            bb.put((byte) getUserSigh().length);
            bb.put(getUserSigh());
        } else {
            byte[] b = StringUtils.getBytes(getToken(), "GBK");
            bb.put((byte) b.length);
            bb.put(b);
        }
        
        byte[] b = StringUtils.getBytes(getUserName(), "GBK");
        bb.put((byte) b.length);
        bb.put(b);

        // The timestamp carries no length byte; decodeBody reads exactly 14 bytes for it, so the
        // encoded timestamp must be 14 bytes long.
        bb.put(StringUtils.getBytes(getTimestamp(), "GBK"));

        // A null or empty extended block is sent as length 0, and decodeBody then leaves
        // extendedInformation null.
        if (getExtendedInformation() == null) {
            bb.put((byte) 0);
        } else {
            bb.put((byte) getExtendedInformation().length);
            if (getExtendedInformation().length > 0) {
                bb.put(getExtendedInformation());
            }
        }

        byte[] bas = new byte[bb.position()];

        bb.flip();
        bb.get(bas);

        bb.clear();

        return bas;
    }

    @Override
    protected void decodeBody(byte[] body) throws DecoderException {
        ByteBuffer bb = ByteBuffer.wrap(body);

        setLoginType(bb.get());
        // The credential is read before loginType is checked, since both modes share the same
        // length-prefixed slot.
        byte[] data = new byte[bb.get()];
        bb.get(data);

        if (1 == getLoginType()) {
            setUserSigh(data);
        } else {
            this.token = StringUtils.newString(data, "GBK");
        }

        byte[] temp = new byte[bb.get()];
        bb.get(temp);
        setUserName(Tools.trim(temp));

        byte[] timestamp = new byte[14];
        bb.get(timestamp);
        setTimestamp(new String(Tools.trim(timestamp)));

        // The length is read signed, so a block of 128 or more bytes yields a negative length and
        // is skipped.
        int extendedInformationLength = bb.get();
        if (extendedInformationLength > 0) {
            byte[] eiBytes = new byte[extendedInformationLength];
            bb.get(eiBytes);
            setExtendedInformation(eiBytes);
        }

        bb.clear();
    }

    @Override
    protected int retCommand() {
        return 0x00000001;
    }

}
