// A working in-process replacement of Agora RTM 1.x (not the vendor's code): the channel attribute type named by
// RtmChannelListener. Channel attributes are not kept, so none is ever reported.
package io.agora.rtm;

public class RtmChannelAttribute {
}
