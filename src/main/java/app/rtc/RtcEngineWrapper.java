/*
 * Wraps the Agora RtcEngine as a singleton for live broadcasting. createEngine builds the engine
 * with the shared event handler, initialize configures it, and most remaining methods pass
 * straight through to the engine. Engine events arrive at mRtcEventHandler, which logs them and
 * forwards most of them to every RtcEventCallback added with addListener. joinParams drives a
 * leave-then-rejoin cycle: joinChannel while already joined leaves, and onLeaveChannel rejoins
 * with the stored values. leaveChannel clears them so no rejoin follows. createEngine must run
 * before initialize or any pass-through, since engine and context are null until then.
 */
package app.rtc;

import android.content.Context;

import androidx.annotation.NonNull;

import app.rtc.events.RtcEventCallback;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RtcEngineWrapper extends BaseManager<RtcEngine>{

    /**
     * Set by createEngine and read by initialize to build the log directory.
     */
    public Context context;
    /**
     * Null until createEngine; every pass-through method dereferences it directly.
     */
    public RtcEngine engine;

    /**
     * Caller of leaveChannel waiting for onLeaveChannel; invoked once there, then cleared.
     */
    public ResultCallback<Void> leaveCallback;
    /**
     * Holds the keys "token", "channelId", "userExtra" and "userId"; non-null means a join was
     * requested and leaveChannel has not been called since.
     */
    public Map<String, String> joinParams;
    /**
     * Used as a concurrent set: only keys are read, and adding the same listener twice keeps a
     * single entry.
     */
    public final ConcurrentHashMap<RtcEventCallback, Integer> listeners = new ConcurrentHashMap<>();

    public static RtcEngineWrapper instance;

    public RtcEngineWrapper() {
        // 未使用的列表分配
        new ArrayList<>();
    }

    /**
     * Builds the instance under the class lock only when none exists, so later calls return the
     * same object.
     */
    public static RtcEngineWrapper getInstance() {
        //双重校验锁
        if (instance == null) {
            synchronized (RtcEngineWrapper.class) {
                if (instance == null) {
                    instance = new RtcEngineWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * Needs engine and context from createEngine. The log goes to the app's files directory under
     * rtc/agorartc.log.
     */
    @Override
    public void initialize() {

        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        engine.enableVideo();

        // 设置rtc日志位置
        String logFileDir = context.getFilesDir() + "/rtc";
        String logFile = new File(logFileDir, "agorartc.log").getAbsolutePath();

        engine.setLogFile(logFile);
        engine.enableDualStreamMode(false);

        // Asks remote publishers for their low-quality stream by default when they offer one; this
        // device does not publish a dual stream itself.
        engine.setRemoteDefaultVideoStreamType(Constants.VIDEO_STREAM_LOW);
        // Volume reports arrive every 4000 ms at onAudioVolumeIndication, which forwards them to
        // listeners.
        engine.enableAudioVolumeIndication(4000, 10, true);

    }

    public void muteRemoteVideoStream(int uid, boolean isOn) {
        engine.muteRemoteVideoStream(uid, isOn);
    }

    public void enableLocalVideo(boolean enableLocalVideo) {
        engine.enableLocalVideo(enableLocalVideo);
    }

    public void muteLocalAudioStream(boolean isOn) {
        engine.muteLocalAudioStream(isOn);
    }

    public void muteRemoteAudioStream(int uid, boolean isOn) {
        engine.muteRemoteAudioStream(uid, isOn);
    }

    public void muteLocalVideoStream(boolean isOn) {
        engine.muteLocalVideoStream(isOn);
    }

    public void setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        engine.setVideoEncoderConfiguration(config);
    }

    public void setBeautyEffectOptions(boolean enabled, BeautyOptions beautyOptions) {
        engine.setBeautyEffectOptions(enabled, beautyOptions);
    }

    public void setClientRole(int role) {
        engine.setClientRole(role);
    }

    public void setLogFile(String filePath) {
        engine.setLogFile(filePath);
    }

    public RtcEngine getRtcEngine() {
        return engine;
    }

    /**
     * Destroys the SDK engine but keeps the engine field, so createEngine must run again before
     * any further engine call.
     */
    @Override
    public void release() {
        RtcEngine.destroy();
    }

    /**
     * With no recorded join, the callback fires immediately with null. Otherwise it waits for
     * onLeaveChannel and replaces any earlier pending callback. Clearing joinParams before leaving
     * stops onLeaveChannel from rejoining.
     */
    @Override
    public void leaveChannel(ResultCallback<Void> callback) {
        if (joinParams == null) {
            if (callback != null) callback.onSuccess(null);
        } else {
            this.leaveCallback = callback;
        }
        joinParams = null;
        engine.leaveChannel();
    }
    /**
     * Has no effect, and the callback is never invoked.
     */
    @Override
    public void cancelLeave(ResultCallback<Void> callback) {

    }

    /**
     * The value 0 is a placeholder; only the key set is used.
     */
    public void addListener(RtcEventCallback listener) {
        listeners.put(listener, 0);
    }

    /**
     * Passing mRtcEventHandler routes every engine event through this class. Any exception from
     * RtcEngine.create propagates to the caller.
     */
    @Override
    public RtcEngine createEngine(Context context, String appId) throws Exception {
        this.context = context;
        engine = RtcEngine.create(context, appId, mRtcEventHandler);
        return engine;
    }

    /**
     * userId is read with Integer.parseInt, so a missing or non-numeric value throws
     * NumberFormatException. joinParams is stored only after engine.joinChannel returns, so such a
     * failure leaves the state unchanged.
     */
    public void joinChannel(@NonNull Map<String, String> joinParams) {
        if (this.joinParams == null) {
            engine.joinChannel(joinParams.get("token"),
                    joinParams.get("channelId"),
                    joinParams.get("userExtra"),
                    Integer.parseInt(joinParams.get("userId")));
            this.joinParams = joinParams;
        } else {
            // Stored before leaving: onLeaveChannel comes on the engine's event thread and rejoins with them.
            this.joinParams = joinParams;
            // Preview is stopped here, and the rejoin in onLeaveChannel does not restart it.
            engine.stopPreview();
            engine.leaveChannel();
        }

    }

    public void removeListener(RtcEventCallback listener) {
        listeners.remove(listener);
    }

    public void setupLocalVideo(VideoCanvas canvas) {
        engine.setupLocalVideo(canvas);
    }

    public void setupRemoteVideo(VideoCanvas canvas) {
        engine.setupRemoteVideo(canvas);
    }

    public void startPreview() {
        engine.startPreview();
    }

    public void stopPreview() {
        engine.stopPreview();
    }

    public void setRemoteVideoStreamType(int uid, int type) {
        engine.setRemoteVideoStreamType(uid, type);
    }

    public void setRemoteUserPriority(int uid, int priority) {
        engine.setRemoteUserPriority(uid, priority);
    }


    /**
     * Each forwarding callback iterates a weakly consistent view of the listener keys, so
     * listeners may be added or removed during a dispatch without an exception.
     */
    public final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        // Named after the anonymous handler class, not RtcEngineWrapper.
        private final Logger logger = LoggerFactory.getLogger(getClass());

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            logger.debug("onAudioVolumeIndication ");
            listeners.keySet().forEach(callback -> {
                callback.onAudioVolumeIndication(speakers, totalVolume);
            });
        }

        // Ignored: listeners are not told when a remote user mutes video.
        @Override
        public void onUserMuteVideo(int uid, boolean muted) {


        }


        @Override
        public void onError(int err) {
            // Calls the base handler first, then logs and forwards the error code.
            super.onError(err);
            logger.debug("onError " + err);
            listeners.keySet().forEach(callback -> {
                callback.onError(err);
            });
        }

        @Override
        public void onWarning(int awarn) {
            // Warnings are only logged, never forwarded.
            logger.debug("onWarning " + awarn);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // Masking with 0xFFFFFFFFL logs the uid as unsigned; for example, -1 is logged as
            // 4294967295.
            logger.debug("onJoinChannelSuccess " + channel + " " + uid + " " + (uid & 0xFFFFFFFFL) + " " + elapsed);
            listeners.keySet().forEach(callback -> {
                callback.onJoinChannelSuccess(channel, uid, elapsed);
            });
        }

        @Override
        public void onRejoinChannelSuccess(String channel, final int uid, final int elapsed) {
            logger.debug("onRejoinChannelSuccess " + channel + " " + uid + " " + elapsed);
            listeners.keySet().forEach(callback -> {
                callback.onRejoinChannelSuccess(channel, uid, elapsed);
            });
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            logger.debug("onLeaveChannel " + stats);
            // joinParams is non-null here only after joinChannel's leave, because leaveChannel
            // clears it. The new channel is joined with the values stored there.
            if (joinParams != null) {
                //重新加入
                engine.joinChannel(joinParams.get("token"),
                        joinParams.get("channelId"),
                        joinParams.get("userExtra"),
                        Integer.parseInt(joinParams.get("userId")));

            }
            // Runs after any rejoin call is issued, and is cleared so a later leave does not fire
            // it again.
            if (leaveCallback != null) {
                leaveCallback.onSuccess(null);
                leaveCallback = null;
            }
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            logger.debug("onClientRoleChanged oldRole: " + oldRole + " newRole:" + newRole);
            listeners.keySet().forEach(callback -> {
                callback.onClientRoleChanged(oldRole, newRole);
            });
        }

        // Forwarded without logging.
        @Override
        public void onUserOffline(final int uid, int reason) {
            listeners.keySet().forEach(callback -> {
                callback.onUserOffline(uid, reason);
            });
        }

        /**
         * 远端用户上线
         * @param uid 用户id
         */
        @Override
        public void onUserJoined(final int uid, final int elapsed) {
            // Logs the uid as unsigned, as in onJoinChannelSuccess.
            logger.debug("onUserJoined " + (uid & 0xFFFFFFFFL) + " " + elapsed);

            listeners.keySet().forEach(callback -> {
                callback.onUserJoined(uid, elapsed);
            });
        }

        @Override
        public void onConnectionLost() {
            logger.debug("onConnectionLost");
            listeners.keySet().forEach(callback -> {
                callback.onConnectionLost();
            });
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            // Agora reports the local user's quality with uid 0.
            logger.debug("onNetworkQuality ");
            listeners.keySet().forEach(callback -> {
                callback.onNetworkQuality(uid, txQuality, rxQuality);
            });

        }

        @Override
        public void onLocalAudioStateChanged(int state, int error) {
            logger.debug("onLocalAudioStateChanged ");
            listeners.keySet().forEach(callback -> {
                callback.onLocalAudioStateChanged(state, error);
            });

        }

        @Override
        public void onLocalVideoStateChanged(int state, int errorCode) {
            logger.debug("onLocalVideoStateChanged ");
            listeners.keySet().forEach(callback -> {
                callback.onLocalVideoStateChanged(state, errorCode);
            });

        }


        @Override
        public void onConnectionStateChanged(int state, int reason) {
            logger.debug("onConnectionStateChanged");
            listeners.keySet().forEach(callback -> {
                callback.onConnectionStateChanged(state, reason);
            });
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            logger.debug("onRemoteVideoStats ");
            listeners.keySet().forEach(callback -> {
                callback.onRemoteVideoStats(stats);
            });

        }

        @Override
        public void onRemoteAudioStats(RemoteAudioStats stats) {
            logger.debug("onRemoteAudioStats ");
            listeners.keySet().forEach(callback -> {
                callback.onRemoteAudioStats(stats);
            });
        }

        @Override
        public void onLocalVideoStats(LocalVideoStats stats) {
            logger.debug("onLocalVideoStats");
            listeners.keySet().forEach(callback -> {
                callback.onLocalVideoStats(stats);
            });

        }

        @Override
        public void onRtcStats(RtcStats stats) {
            logger.debug("onRtcStats ");
            listeners.keySet().forEach(callback -> {
                callback.onRtcStats(stats);
            });

        }

        @Override
        public void onLastmileProbeResult(LastmileProbeResult result) {
            logger.debug("onLastmileProbeResult " + result);
            listeners.keySet().forEach(callback -> {
                callback.onLastmileProbeResult(result);
            });
        }

        @Override
        public void onLastmileQuality(int quality) {
            logger.debug("onLastmileQuality " + quality);
            listeners.keySet().forEach(callback -> {
                callback.onLastmileQuality(quality);
            });
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            // Forwarded to listeners, unlike onFirstRemoteVideoFrame and onFirstLocalVideoFrame,
            // which are only logged.
            logger.debug("onFirstRemoteVideoDecoded " + (uid & 0xffffffffL) + " " + width + " " + height + " " + elapsed);
            listeners.keySet().forEach(callback -> {
                callback.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            });

        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            // Logged only; listeners are not notified.
            logger.debug("onFirstRemoteVideoFrame " + (uid & 0xffffffffL) + " " + width + " " + height + " " + elapsed);

        }
        

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            // Logged only; listeners are not notified.
            logger.debug("onFirstLocalVideoFrame " + width + " " + height + " " + elapsed);
        }

    };
}
