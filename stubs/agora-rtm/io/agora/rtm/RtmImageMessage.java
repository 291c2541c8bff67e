// A working in-process replacement of Agora RTM 1.x (not the vendor's code): the image message type named by the listeners.
// Images are not carried, so none is ever delivered.
package io.agora.rtm;

/**
 * Not an RtmMessage here, unlike Agora's.
 */
public abstract class RtmImageMessage {
    public abstract String getFileName();
}
