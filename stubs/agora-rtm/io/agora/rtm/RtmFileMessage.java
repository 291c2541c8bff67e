// A working in-process replacement of Agora RTM 1.x (not the vendor's code): the file message type named by the listeners.
// Files are not carried, so none is ever delivered.
package io.agora.rtm;

/**
 * Not an RtmMessage here, unlike Agora's.
 */
public abstract class RtmFileMessage {
    public abstract String getFileName();
}
