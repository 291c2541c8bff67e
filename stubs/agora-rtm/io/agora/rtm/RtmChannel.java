// A working in-process replacement of Agora RTM 1.x's RtmChannel (not the vendor's code): joining registers
// the client's user in the channel of that id, a message reaches every other member, and the other members
// hear of each join and leave. Callbacks arrive on RtmClient's callback thread.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Members live in RtmClient.CHANNELS, keyed by channel id and then user id, and every change
 * happens under RtmClient.LOCK. If another RtmChannel object takes over this user's entry, as
 * after a second join by the same user, this one can no longer send or leave.
 */
public class RtmChannel {

    final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;
    private String memberId;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    public String getId() {
        return channelId;
    }

    private List<RtmChannel> others() {
        List<RtmChannel> others = new ArrayList<>(RtmClient.CHANNELS.getOrDefault(channelId, new HashMap<>()).values());
        others.remove(this);
        return others;
    }

    public void join(ResultCallback<Void> callback) {
        synchronized (RtmClient.LOCK) {
            if (client.userId == null) {
                RtmClient.answer(callback, RtmStatusCode.JoinChannelError.JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN,
                        "not logged in");
                return;
            }
            Map<String, RtmChannel> members = RtmClient.CHANNELS.computeIfAbsent(channelId, k -> new HashMap<>());
            if (members.get(client.userId) != this) {
                memberId = client.userId;
                members.put(memberId, this);
                RtmChannelMember member = new RtmChannelMember(memberId, channelId);
                for (RtmChannel other : others()) {
                    RtmClient.post(() -> other.listener.onMemberJoined(member));
                }
            }
        }
        RtmClient.answer(callback, 0, null);
    }

    public void leave(ResultCallback<Void> callback) {
        synchronized (RtmClient.LOCK) {
            Map<String, RtmChannel> members = RtmClient.CHANNELS.get(channelId);
            if (members != null && members.remove(memberId, this)) {
                RtmChannelMember member = new RtmChannelMember(memberId, channelId);
                for (RtmChannel other : members.values()) {
                    RtmClient.post(() -> other.listener.onMemberLeft(member));
                }
            }
        }
        RtmClient.answer(callback, 0, null);
    }

    public void release() {
        leave(null);
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        sendMessage(message, null, callback);
    }

    public void sendMessage(RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        synchronized (RtmClient.LOCK) {
            Map<String, RtmChannel> members = RtmClient.CHANNELS.get(channelId);
            if (members == null || members.get(memberId) != this) {
                RtmClient.answer(callback, RtmStatusCode.ChannelMessageError.CHANNEL_MESSAGE_ERR_NOT_IN_CHANNEL,
                        "not in channel " + channelId);
                return;
            }
            RtmChannelMember from = new RtmChannelMember(memberId, channelId);
            for (RtmChannel other : others()) {
                RtmClient.post(() -> other.listener.onMessageReceived(message, from));
            }
        }
        RtmClient.answer(callback, 0, null);
    }
}
