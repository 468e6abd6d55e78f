/*
 * One part of a large message that was split for sending. Each part carries enough of the
 * original's header to reassemble the message and check it. getBytes and valueOf write and read
 * the same fixed 48-byte header, followed by this part's bytes, in the same order.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 大消息的分包：序号(4) + 总包数(4) + 原始长度(4) + 原始command(4) + 原始消息体的MD5(32) + 本包内容
 */
public class SplitedMessage extends AbstractMessage {

	private int sequence;
	private int splitedNum;
	private int originalLength;
	private int originalCommand;
	private String md5;
	private byte[] body;

	public SplitedMessage() {
	}

	public SplitedMessage(int sequence, int splitedNum, int originalLength, int originalCommand, String md5, byte[] body) {
		this.sequence = sequence;
		this.splitedNum = splitedNum;
		this.originalLength = originalLength;
		this.originalCommand = originalCommand;
		this.md5 = md5;
		this.body = body;
	}

	@Override
	public byte[] getBytes() {
		// Four 4-byte ints take 16 bytes and the MD5 text 32, so a 1000-byte part serializes to
		// 1048 bytes. md5 must encode to exactly 32 bytes for this size, and the reader's offsets,
		// to hold.
		ByteBuffer buffer = ByteBuffer.allocate(16 + 32 + body.length);
		buffer.putInt(sequence);
		buffer.putInt(splitedNum);
		buffer.putInt(originalLength);
		buffer.putInt(originalCommand);
		buffer.put(StringUtils.getBytes(md5, ISO8859_1));
		buffer.put(body);
		((Buffer) buffer).flip();
		// After flip, remaining covers everything written, so the copy holds the full message.
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] msgBody) {
		ByteBuffer buffer = ByteBuffer.wrap(msgBody);
		// Reads in the same order as getBytes, with ByteBuffer's default big-endian order on both
		// sides. The body is whatever follows the 48-byte header.
		this.sequence = buffer.getInt();
		this.splitedNum = buffer.getInt();
		this.originalLength = buffer.getInt();
		this.originalCommand = buffer.getInt();
		this.md5 = getString(buffer, 32);
		this.body = getBytes(buffer, buffer.remaining());
		return this;
	}

	public int getSequence() {
		return sequence;
	}

	public int getSplitedNum() {
		return splitedNum;
	}

	public int getOriginalLength() {
		return originalLength;
	}

	public int getOriginalCommand() {
		return originalCommand;
	}

	public String getMd5() {
		return md5;
	}

	public byte[] getBody() {
		return body;
	}

	@Override
	public int getCommand() {
		return 20480;
	}
}
