// A working in-process replacement of Agora RTM 1.x (not the vendor's code): a user in a channel, as named to the other members.
package io.agora.rtm;

public class RtmChannelMember {
    private final String userId;
    private final String channelId;

    RtmChannelMember(String userId, String channelId) {
        this.userId = userId;
        this.channelId = channelId;
    }

    public String getUserId() {
        return userId;
    }

    public String getChannelId() {
        return channelId;
    }
}
