/*
 * Plugs length-prefixed framing into the MINA filter chain: the encoder turns each AbstractMessage
 * into one buffer, and the decoder gathers incoming bytes until a whole frame is present, then
 * picks the message class from the payload's command. Both sides share the flag byte given to the
 * constructor.
 */
package com.selmelia.base.wpcf.filter;

import com.selmelia.base.wpcf.exception.DecoderException;
import com.selmelia.base.wpcf.message.AbstractMessage;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.message.MessageCodec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * WPCF编解码：每帧为 长度(4字节，其后的字节数) + 标志(1字节，两端须相同) + AbstractMessage.encode()的内容。
 * MessageCodec未登记的command解为CommonMessage。长度超过MAX_FRAME_LENGTH的帧不解，抛出异常后会话关闭。
 */
public class ProtocolFilter extends ProtocolCodecFilter {

	private static final int MAX_FRAME_LENGTH = 1024 * 1024;

	public ProtocolFilter(final byte flag) {
		super(new ProtocolEncoderAdapter() {
			public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
				byte[] bytes = ((AbstractMessage) message).encode();
				// Four length bytes plus the flag byte; a 10-byte payload gives a 15-byte buffer
				// whose length field is 11.
				IoBuffer buffer = IoBuffer.allocate(5 + bytes.length);
				buffer.putInt(1 + bytes.length);
				buffer.put(flag);
				buffer.put(bytes);
				// Resets the position to 0 so the written data is exactly what was put.
				buffer.flip();
				out.write(buffer);
			}
		}, new CumulativeProtocolDecoder() {
			protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
				// Returning false keeps the bytes buffered until more data arrives.
				if (!in.prefixedDataAvailable(4, MAX_FRAME_LENGTH)) {
					return false;
				}
				// The length counts the flag byte, so the payload is one byte shorter.
				byte[] bytes = new byte[in.getInt() - 1];
				if (in.get() != flag) {
					throw new DecoderException("protocol flag mismatch");
				}
				in.get(bytes);
				// Reads the command from the first four payload bytes, which stay in the array
				// passed to decode.
				int command = IoBuffer.wrap(bytes).getInt();
				AbstractMessage message;
				if (MessageCodec.messageInstancesMap.containsKey(command)) {
					message = MessageCodec.decode(command, bytes);
				} else {
					message = new CommonMessage();
					message.decode(bytes);
				}
				if (message != null) {
					out.write(message);
				}
				// Returning true makes the decoder try again on any bytes left for the next frame.
				return true;
			}
		});
	}
}
