/*
 * Base class for every wire message. encode() writes the header fields and then the subclass body;
 * decode() reads them back in the same order and passes whatever remains to decodeBody. Subclasses
 * supply only the command code, the body bytes and the body parser.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.exception.DecoderException;

import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * WPCF消息：header加body
 * 
 * <pre>
 * header: command(4字节) + sequence长度(1字节) + sequence + wpcfVersion(1字节) + appVersion(1字节)
 * 之后为body（retBody返回null时为空）
 * </pre>
 */
public abstract class AbstractMessage implements Serializable {
	private static final long serialVersionUID = 2461270356524512357L;

	/**
	 * This initialiser calls the subclass's retCommand during construction, before the subclass's
	 * own field initialisers have run. retCommand must therefore return a constant and must not
	 * read instance fields.
	 */
	private int command = retCommand();

	private byte[] sequence;

	private int wpcfVersion;

	private byte appVersion;

	protected abstract byte[] retBody();

	protected abstract void decodeBody(byte[] body) throws DecoderException;

	protected abstract int retCommand();

	public byte[] encode() {
		byte[] body = retBody();
		if (body == null) {
			body = new byte[0];
		}
		// The header is 7 fixed bytes plus the sequence. For example, a 16-byte sequence and a
		// 3-byte body give 26 bytes. sequence must be set before encode is called.
		ByteBuffer bb = ByteBuffer.allocate(7 + sequence.length + body.length);
		bb.putInt(command);
		// The sequence length takes one byte, so a sequence round-trips only if it is at most 255
		// bytes long; decode reads the length back as unsigned.
		bb.put((byte) sequence.length);
		bb.put(sequence);
		// Only the low 8 bits of the int wpcfVersion are written, and decode reads that byte back
		// as signed.
		bb.put((byte) wpcfVersion);
		bb.put(appVersion);
		bb.put(body);
		return bb.array();
	}

	public void decode(byte[] bytes) throws DecoderException {
		try {
			ByteBuffer bb = ByteBuffer.wrap(bytes);
			command = bb.getInt();
			sequence = new byte[bb.get() & 0xff];
			bb.get(sequence);
			wpcfVersion = bb.get();
			appVersion = bb.get();
			byte[] body = new byte[bb.remaining()];
			bb.get(body);
			decodeBody(body);
		} catch (BufferUnderflowException e) {
			throw new DecoderException(e);
		}
	}

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public byte[] getSequence() {
		return sequence;
	}

	public void setSequence(byte[] sequence) {
		this.sequence = sequence;
	}

	public int getWpcfVersion() {
		return wpcfVersion;
	}

	public void setWpcfVersion(int wpcfVersion) {
		this.wpcfVersion = wpcfVersion;
	}

	public byte getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(byte appVersion) {
		this.appVersion = appVersion;
	}
}
