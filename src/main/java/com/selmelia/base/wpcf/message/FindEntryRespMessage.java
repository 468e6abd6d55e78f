/*
 * Reply to an entry lookup, carrying a one-byte status and the bound address as a length-prefixed
 * GBK string. retBody writes a zero length for a null address, and decodeBody leaves address null
 * when the length is zero, so a missing address round-trips as null.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.util.StringUtils;
import com.selmelia.base.wpcf.util.Tools;

import java.nio.ByteBuffer;

/**
 * 查询实体在服务端绑定的ip和端口的响应消息
 * */
public class FindEntryRespMessage extends AbstractMessage {
    private static final long serialVersionUID = -6454890626159901424L;

    private int status;

    private int addressLength;

    private String address;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public int getAddressLength() {
        return addressLength;
    }

    public void setAddressLength(int addressLength) {
        this.addressLength = addressLength;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "FindEntryResp" + "\t" + Tools.toHexString(getSequence()) + "\t" + status + "\t" + address;
    }

    @Override
    protected byte[] retBody() {
        ByteBuffer bb = ByteBuffer.allocate(200);

        // Only the low byte of status is sent, and decodeBody reads it back signed, so values
        // outside -128..127 do not survive; for example 200 decodes as -56.
        bb.put((byte) status);

        if (address != null) {
            byte[] b = StringUtils.getBytes(address, "GBK");
            bb.put((byte) b.length);
            bb.put(b);
        } else {
            bb.put((byte) 0);
        }

        byte[] bas = new byte[bb.position()];

        bb.flip();
        bb.get(bas);

        bb.clear();

        return bas;
    }

    @Override
    protected void decodeBody(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);

        this.status = bb.get();

        // addressLength is kept only from decoding; retBody computes the length from the encoded
        // address.
        this.addressLength = bb.get();
        if (addressLength > 0) {
            byte[] address = new byte[addressLength];
            bb.get(address);

            setAddress(Tools.trim(address));
        }

        bb.clear();
    }

    @Override
    protected int retCommand() {
        return 0x80000010;
    }

}
