// A working in-process replacement of Agora RTM 1.x's RtmClient (not the vendor's code). Clients in one JVM
// reach each other: logged-in users are registered by user id, joined channels by channel id (RtmChannel),
// and every callback and answer is delivered on one callback thread, as the SDK's arrive off the UI thread.
package io.agora.rtm;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * PEERS and CHANNELS are shared by every client in the JVM and change only under LOCK. Answers and
 * listener calls are queued on the callback thread, so a login's connection change reaches the
 * listener before the login's onSuccess.
 */
public class RtmClient {

    static final Object LOCK = new Object();
    static final Map<String, RtmClient> PEERS = new HashMap<>();
    static final Map<String, Map<String, RtmChannel>> CHANNELS = new HashMap<>();
    private static final ExecutorService CALLBACKS = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "rtm-callbacks");
        thread.setDaemon(true);
        return thread;
    });

    final RtmClientListener listener;
    String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        // The context and appId are ignored here, while the SDK's createInstance checks them and
        // can throw.
        return new RtmClient(listener);
    }

    static void post(Runnable runnable) {
        CALLBACKS.execute(runnable);
    }

    static void answer(ResultCallback<Void> callback, int errorCode, String description) {
        if (callback != null) {
            post(() -> {
                if (errorCode == 0) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(new ErrorInfo(errorCode, description));
                }
            });
        }
    }

    /**
     * The token is not checked here.
     */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        synchronized (LOCK) {
            if (this.userId != null) {
                answer(callback, RtmStatusCode.LoginError.LOGIN_ERR_ALREADY_LOGIN, "already logged in");
                return;
            }
            this.userId = userId;
            PEERS.put(userId, this);
        }
        post(() -> listener.onConnectionStateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED,
                RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS));
        answer(callback, 0, null);
    }

    public void logout(ResultCallback<Void> callback) {
        synchronized (LOCK) {
            if (userId == null) {
                answer(callback, RtmStatusCode.LogoutError.LOGOUT_ERR_USER_NOT_LOGGED_IN, "not logged in");
                return;
            }
            for (Map<String, RtmChannel> members : CHANNELS.values()) {
                RtmChannel channel = members.get(userId);
                if (channel != null && channel.client == this) {
                    channel.leave(null);
                }
            }
            PEERS.remove(userId, this);
            userId = null;
        }
        post(() -> listener.onConnectionStateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED,
                RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGOUT));
        answer(callback, 0, null);
    }

    public void release() {
        logout(null);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return new RtmChannel(this, channelId, listener);
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(RtmMessageType.TEXT, text, new byte[0]);
    }

    public RtmMessage createMessage(byte[] rawMessage, String description) {
        return new RtmMessage(RtmMessageType.RAW, description, rawMessage);
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options,
                                  ResultCallback<Void> callback) {
        synchronized (LOCK) {
            if (userId == null) {
                answer(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN, "not logged in");
                return;
            }
            RtmClient peer = PEERS.get(peerId);
            if (peer == null) {
                answer(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_PEER_UNREACHABLE, peerId + " is offline");
                return;
            }
            String from = userId;
            post(() -> peer.listener.onMessageReceived(message, from));
        }
        answer(callback, 0, null);
    }
}
