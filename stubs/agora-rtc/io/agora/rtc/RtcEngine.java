// A plain stand-in for Agora RTC 3.x's RtcEngine (not the vendor's code). There is no media engine: it keeps
// the channel, role and mute/enable state it is given and reports join, role change, leave and the remote
// users of its channel to the handler on its own event thread, as the SDK's callbacks arrive. The static
// remoteUserJoined/remoteUserOffline (not in the SDK) let a test or a run make another uid enter or leave.
package io.agora.rtc;

import android.content.Context;
import android.view.TextureView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A static LOCK guards the channel registry, the engine from the latest create, and each join,
 * leave and role change, so events queue on the single daemon thread in the order those calls made
 * them; a handler must not expect them on the calling thread. Only the most recently created
 * engine hears remoteUserJoined and remoteUserOffline.
 */
public class RtcEngine {

    private static final Object LOCK = new Object();
    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "rtc-events");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<String, Set<Integer>> REMOTE_USERS = new HashMap<>();
    private static RtcEngine current;

    private final IRtcEngineEventHandler handler;
    private volatile String channel;
    private volatile String token;
    private volatile int uid;
    private volatile long joinedAt;
    private volatile int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private volatile boolean localAudioMuted;
    private volatile boolean localVideoMuted;
    private volatile boolean localVideoEnabled = true;
    private final Set<Integer> remoteAudioMuted = new HashSet<>();
    private final Set<Integer> remoteVideoMuted = new HashSet<>();
    private volatile int playbackSignalVolume = 100;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        synchronized (LOCK) {
            current = new RtcEngine(handler);
            return current;
        }
    }

    public static void destroy() {
        synchronized (LOCK) {
            // Here destroy only forgets the current engine; it neither leaves the channel nor
            // fires onLeaveChannel, while the SDK's destroy releases the engine and all its
            // resources.
            current = null;
        }
    }

    public static TextureView CreateTextureView(Context context) {
        return new TextureView(context);
    }

    public static void remoteUserJoined(String channelName, int remoteUid) {
        synchronized (LOCK) {
            REMOTE_USERS.computeIfAbsent(channelName, k -> new HashSet<>()).add(remoteUid);
            if (current != null && channelName.equals(current.channel)) {
                RtcEngine engine = current;
                int elapsed = engine.elapsed();
                EVENTS.execute(() -> engine.handler.onUserJoined(remoteUid, elapsed));
            }
        }
    }

    public static void remoteUserOffline(String channelName, int remoteUid) {
        synchronized (LOCK) {
            Set<Integer> users = REMOTE_USERS.get(channelName);
            if (users != null && users.remove(remoteUid) && current != null && channelName.equals(current.channel)) {
                RtcEngine engine = current;
                EVENTS.execute(() -> engine.handler.onUserOffline(remoteUid, Constants.USER_OFFLINE_QUIT));
            }
        }
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        synchronized (LOCK) {
            if (channel != null) {
                return -Constants.ERR_JOIN_CHANNEL_REJECTED;
            }
            channel = channelName;
            this.token = token;
            uid = optionalUid;
            joinedAt = System.currentTimeMillis();
            EVENTS.execute(() -> handler.onJoinChannelSuccess(channelName, optionalUid, elapsed()));
            // Users registered for the channel before this join are each reported after
            // onJoinChannelSuccess, so a handler sees its own join first.
            for (int remoteUid : REMOTE_USERS.getOrDefault(channelName, new HashSet<>())) {
                EVENTS.execute(() -> handler.onUserJoined(remoteUid, elapsed()));
            }
            return 0;
        }
    }

    public int leaveChannel() {
        synchronized (LOCK) {
            if (channel != null) {
                channel = null;
                // The stats reported here are all zero, where the SDK gives the session's figures.
                EVENTS.execute(() -> handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
            }
            return 0;
        }
    }

    public int setClientRole(int role) {
        synchronized (LOCK) {
            int oldRole = clientRole;
            clientRole = role;
            if (channel != null && oldRole != role) {
                EVENTS.execute(() -> handler.onClientRoleChanged(oldRole, role));
            }
            return 0;
        }
    }

    private int elapsed() {
        return (int) (System.currentTimeMillis() - joinedAt);
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        synchronized (remoteAudioMuted) {
            if (muted) remoteAudioMuted.add(uid); else remoteAudioMuted.remove(uid);
        }
        return 0;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        synchronized (remoteVideoMuted) {
            if (muted) remoteVideoMuted.add(uid); else remoteVideoMuted.remove(uid);
        }
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        playbackSignalVolume = volume;
        return 0;
    }

    public String getChannel() {
        return channel;
    }

    public String getToken() {
        return token;
    }

    public int getUid() {
        return uid;
    }

    public int getClientRole() {
        return clientRole;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted;
    }

    public boolean isLocalVideoEnabled() {
        return localVideoEnabled;
    }

    public boolean isRemoteAudioMuted(int uid) {
        synchronized (remoteAudioMuted) {
            return remoteAudioMuted.contains(uid);
        }
    }

    public boolean isRemoteVideoMuted(int uid) {
        synchronized (remoteVideoMuted) {
            return remoteVideoMuted.contains(uid);
        }
    }

    public int getPlaybackSignalVolume() {
        return playbackSignalVolume;
    }

    // No media engine: these settings have nothing to act on.
    public int setChannelProfile(int profile) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setRemoteDefaultVideoStreamType(int streamType) {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        return 0;
    }

    public int setRemoteUserPriority(int uid, int userPriority) {
        return 0;
    }
}
