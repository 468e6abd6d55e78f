/*
 * Carries application payloads whose meaning depends on the header command, and holds only the
 * body part of a packet. For version 20 and later with a non-reserved command, the body on the
 * wire starts with a one-byte length and a GBK-encoded recipient name, followed by the raw
 * payload; otherwise the payload passes unchanged. retBody and decodeBody make the same choice
 * through isAppCommandAndVersion2, so command and version must be set before either is called.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.util.StringUtils;
import com.selmelia.base.wpcf.util.Tools;

import java.nio.ByteBuffer;

/**
 * 这个消息用于client与server之前的通讯（相关WPCF header command需大于256）</br>
 * 
 * <pre>
 * 此消息不包含整个包的信息，仅包含整个包的后半部分
 * </pre>
 * 
 * */
public class CommonMessage extends AbstractMessage {
    private static final long serialVersionUID = -2840683260742912677L;

    /**
     * 此部分为WPCF2新增的内容
     * */
    private int toUserNameLength;

    private String toUserName;

    /**
     * 包含消息体的内容都包含在body里面，解析时需依据对应的command来解析body
     * */
    private byte[] body;
    
    /**
     * 以下是系统保留指令
     * */
    public final static int TOK_SYSTEM = 256;
    public final static int TOK_SYSTEM_RESP = 0x80000100;
    
    public int getToUserNameLength() {
        return toUserNameLength;
    }

    public void setToUserNameLength(int toUserNameLength) {
        this.toUserNameLength = toUserNameLength;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "commonMessage" + "\t" + Tools.toHexString(body);
    }

    @Override
    protected byte[] retBody() {
        if(isAppCommandAndVersion2(getCommand(), getWpcfVersion())) {
            // The 100 spare bytes must hold the length byte plus the encoded name, so a name over
            // 99 GBK bytes overflows the buffer.
            ByteBuffer bb = ByteBuffer.allocate(body.length + 100);
            
            if (toUserName != null) {
                byte[] b = StringUtils.getBytes(getToUserName(), "GBK");
                bb.put((byte) b.length);
                if (b.length > 0) {
                    bb.put(b);
                }
            } else {
                bb.put((byte) 0);
            }
            
            bb.put(body);
            
            byte[] bytes = new byte[bb.position()];
            bb.flip();
            bb.get(bytes);
            
            bb.clear();
            
            return bytes;
        } else {
            return body;
        }
    }

    @Override
    protected void decodeBody(byte[] body) {
        if(isAppCommandAndVersion2(getCommand(), getWpcfVersion())) {
            ByteBuffer bb = ByteBuffer.wrap(body);
            
            setToUserNameLength(bb.get());
            if (toUserNameLength > 0) {
                byte[] b = new byte[toUserNameLength];
                bb.get(b);
                setToUserName(StringUtils.newString(b, "GBK"));
            }
            
            this.body = new byte[bb.remaining()];
            bb.get(this.body);
            
            bb.clear();
        } else {
            this.body = body;
        }
    }

    /**
     * 版本不低于20且command不属于系统保留指令时，消息体前带有toUserName
     * */
    private boolean isAppCommandAndVersion2(int command, int wpcfVersion) {
        if (wpcfVersion >= 20) {
            if (command > 0 && command <= TOK_SYSTEM) {
                return false;
            }
            return command >= 0 || command > TOK_SYSTEM_RESP;
        }
        return false;
    }

    @Override
    protected int retCommand() {
        // There is no fixed code here; the body layout is chosen from getCommand() instead.
        return 0;
    }
}
