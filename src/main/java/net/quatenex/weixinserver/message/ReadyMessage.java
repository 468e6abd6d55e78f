/*
 * Message with an empty body: getBytes returns zero bytes, and valueOf ignores its input and
 * returns the same instance.
 */
package net.quatenex.weixinserver.message;

public class ReadyMessage extends AbstractMessage {

    public ReadyMessage() {
    }

    @Override
    public byte[] getBytes() {
        return new byte[0];
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        return this;
    }

    @Override
    public int getCommand() {
        return 5120;
    }

}
