/*
 * Wraps one RTM client for the whole process and routes its events. init creates the client with
 * this wrapper as its listener, and each channel is created with the wrapper as its listener too,
 * so every client and channel event arrives here first. Peer messages and connection changes go to
 * eventListener; channel messages, member changes, join results and errors go to channelListener.
 * login has to succeed before joining a channel.
 */
package app.rtc;

import android.content.Context;

import app.callback.SuccessCallback;
import app.rtc.events.RtmListenerAdapter;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

import java.util.Map;

/**
 * Process-wide wrapper around one RtmClient: the class channel, an optional group (sub) channel,
 * and the listeners the client and channel events are handed to.
 */
public final class RtmClientWrapper extends BaseManager<RtmClient> implements RtmClientListener, RtmChannelListener {

    /**
     * Created lazily by getInstance.
     */
    public static RtmClientWrapper instance;

    /**
     * Set by createEngine; every other method uses it, so init has to run first.
     */
    public RtmClient client;
    public RtmChannel channel;
    public RtmChannel subChannel;
    public String userId;
    private RtmClientListener eventListener;
    private RtmListenerAdapter channelListener;

    public static synchronized RtmClientWrapper getInstance() {
        if (instance == null) {
            instance = new RtmClientWrapper();
        }
        return instance;
    }

    @Override
    public RtmClient createEngine(Context context, String appId) {
        // The wrapper itself is the client listener, so connection and peer events come to the
        // overrides below.
        client = RtmClient.createInstance(context, appId, this);
        return client;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void release() {
        client.release();
    }

    /**
     * Logging in again as the user already logged in succeeds at once; another user logs the
     * previous one out first.
     */
    public void login(String token, int uid, SuccessCallback<Void> callback) {
        // The numeric uid becomes the string user id. For example, uid 42 logs in as "42", and a
        // later call with 42 returns at once.
        String id = String.valueOf(uid);
        if (id.equals(userId)) {
            callback.onSuccess(null);
            return;
        }
        if (userId != null) {
            // Any other user is logged out and forgotten before the new login starts.
            client.logout(null);
            userId = null;
        }
        client.login(token, id, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                // userId is set only once the login succeeds, so a failed login leaves no user
                // recorded.
                userId = id;
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // A failure goes to onRtmError and the channel listener; the caller's callback is
                // not called.
                onRtmError(errorInfo);
            }
        });
    }

    public void joinChannel(Map<String, String> params) {
        // The current class channel is left before it is replaced, so at most one class channel is
        // held.
        if (channel != null) {
            channel.leave(null);
        }
        channel = client.createChannel(params.get("channelId"), this);
        join(channel);
    }

    public void joinSubChannel(Map<String, String> params) {
        subChannel = client.createChannel(params.get("channelId"), this);
        join(subChannel);
    }

    /**
     * Shared by both joins. On success the channel listener gets the joined channel's id; on
     * failure it gets the error.
     */
    private void join(RtmChannel joined) {
        joined.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                if (channelListener != null) {
                    channelListener.onChannelJoined(joined.getId());
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                onRtmError(errorInfo);
            }
        });
    }

    /**
     * Leaves the group channel; the class channel is kept.
     */
    @Override
    public void leaveChannel(ResultCallback<Void> callback) {
        if (subChannel != null) {
            subChannel.leave(callback);
            // The reference is cleared at once, without waiting for the leave to finish. Later
            // sends then fall back to the class channel.
            subChannel = null;
        } else if (callback != null) {
            callback.onSuccess(null);
        }
    }

    @Override
    public void cancelLeave(ResultCallback<Void> callback) {
    }

    /**
     * The message's text is its type and its raw bytes the payload. It goes to the class channel,
     * or to the group channel while one is joined and toMainChannel is false.
     */
    public void sendMessage(String type, byte[] payload, boolean toMainChannel) {
        // With toMainChannel false and a group joined, the message goes to the group. With no
        // group it goes to the class channel. If neither is set, nothing is sent.
        RtmChannel target = toMainChannel || subChannel == null ? channel : subChannel;
        if (target != null) {
            target.sendMessage(client.createMessage(payload, type), null);
        }
    }

    public void setListener(RtmListenerAdapter listener) {
        // One adapter serves as both listeners, so the adapter type has to be an
        // RtmClientListener.
        eventListener = listener;
        channelListener = listener;
    }

    public void removeEventHandler(RtmListenerAdapter listener) {
        // Clears both listeners, but only if the one passed in is the current channel listener.
        if (channelListener == listener) {
            setListener(null);
        }
    }

    public void setEventListener(RtmClientListener listener) {
        eventListener = listener;
    }

    public void setChannelListener(RtmListenerAdapter listener) {
        channelListener = listener;
    }

    private void onRtmError(ErrorInfo errorInfo) {
        if (channelListener != null) {
            channelListener.onRtmError(errorInfo);
        }
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        if (eventListener != null) {
            eventListener.onConnectionStateChanged(state, reason);
        }
    }

    @Override
    public void onMessageReceived(RtmMessage message, String peerId) {
        // Peer-to-peer message: goes to the client listener.
        if (eventListener != null) {
            eventListener.onMessageReceived(message, peerId);
        }
    }

    @Override
    public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
        // Channel message: goes to the channel listener.
        if (channelListener != null) {
            channelListener.onMessageReceived(message, fromMember);
        }
    }

    @Override
    public void onMemberJoined(RtmChannelMember member) {
        if (channelListener != null) {
            channelListener.onMemberJoined(member);
        }
    }

    @Override
    public void onMemberLeft(RtmChannelMember member) {
        if (channelListener != null) {
            channelListener.onMemberLeft(member);
        }
    }
}
