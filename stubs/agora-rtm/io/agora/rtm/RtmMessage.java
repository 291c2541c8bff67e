// A working in-process replacement of Agora RTM 1.x (not the vendor's code): a message. A raw message carries bytes and its
// description as text; a text message carries text and no bytes.
package io.agora.rtm;

/**
 * Immutable here; Agora's message has setText and setRawMessage.
 */
public class RtmMessage {
    private final int messageType;
    private final String text;
    private final byte[] rawMessage;

    RtmMessage(int messageType, String text, byte[] rawMessage) {
        this.messageType = messageType;
        this.text = text;
        this.rawMessage = rawMessage;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getText() {
        return text;
    }

    public byte[] getRawMessage() {
        return rawMessage;
    }
}
