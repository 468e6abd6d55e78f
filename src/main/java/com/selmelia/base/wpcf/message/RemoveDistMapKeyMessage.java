/*
 * Asks to remove a key from a named distributed map under command 6. The body is the map name,
 * then the key, each GBK-encoded and preceded by a big-endian 16-bit length.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.exception.DecoderException;
import com.selmelia.base.wpcf.util.StringUtils;
import com.selmelia.base.wpcf.util.Tools;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class RemoveDistMapKeyMessage extends AbstractMessage {

	private static final long serialVersionUID = -8989355177560806922L;

	private String mapName;

	private String key;

	public String getMapName() {
		return mapName;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String toString() {
		return "RemoveDistMapKey\t" + Tools.toHexString(getSequence()) + "\t" + mapName + "\t" + key;
	}

	@Override
	protected byte[] retBody() {
		// Both strings plus their 4 bytes of length prefixes must fit in 500 bytes, or put throws
		// BufferOverflowException.
		ByteBuffer buf = ByteBuffer.allocate(500);
		byte[] b = StringUtils.getBytes(getMapName(), "GBK");
		buf.putShort((short) b.length);
		buf.put(b);
		b = StringUtils.getBytes(getKey(), "GBK");
		buf.putShort((short) b.length);
		buf.put(b);

		// Copies out only the bytes written, since position equals the body length.
		byte[] msg = new byte[buf.position()];
		((Buffer) buf).flip();
		buf.get(msg);
		((Buffer) buf).clear();

		return msg;
	}

	@Override
	protected void decodeBody(byte[] body) throws DecoderException {
		ByteBuffer buf = ByteBuffer.wrap(body);

		// getShort is signed, so the length is read back exactly as retBody wrote it.
		int len = buf.getShort();
		byte[] b = new byte[len];
		buf.get(b);
		setMapName(Tools.trim(b));

		len = buf.getShort();
		b = new byte[len];
		buf.get(b);
		setKey(Tools.trim(b));

		((Buffer) buf).clear();
	}

	@Override
	protected int retCommand() {
		return 6;
	}

}
