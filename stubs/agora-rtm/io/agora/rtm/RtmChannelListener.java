// A working in-process replacement of Agora RTM 1.x (not the vendor's code): the channel events. Channel messages and members
// joining or leaving are delivered; the count, attribute, file and image events have nothing to report here.
package io.agora.rtm;

import java.util.List;

public interface RtmChannelListener {
    void onMessageReceived(RtmMessage message, RtmChannelMember fromMember);

    void onMemberJoined(RtmChannelMember member);

    void onMemberLeft(RtmChannelMember member);

    default void onMemberCountUpdated(int memberCount) {
    }

    default void onAttributesUpdated(List<RtmChannelAttribute> attributes) {
    }

    default void onImageMessageReceived(RtmImageMessage message, RtmChannelMember fromMember) {
    }

    default void onFileMessageReceived(RtmFileMessage message, RtmChannelMember fromMember) {
    }
}
