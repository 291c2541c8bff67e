// A working in-process replacement of Agora RTM 1.x (not the vendor's code): the kinds of message it carries.
package io.agora.rtm;

public class RtmMessageType {
    public static final int TEXT = 1;
    public static final int RAW = 2;
}
