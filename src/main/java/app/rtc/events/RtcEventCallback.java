/*
 * Declares the callbacks an implementer receives from the RTC layer. The first group covers
 * connection, user, media-state, warning and error events, and the second covers periodic
 * statistics and last-mile probe results. Most arguments are plain ints, and the stats and volume
 * types come from IRtcEngineEventHandler, whose definitions give the values their meaning. Two
 * onError overloads exist, one carrying two extra ints and one with the code alone, so an
 * implementer must provide both.
 */
package app.rtc.events;

import io.agora.rtc.IRtcEngineEventHandler;

public interface RtcEventCallback {
    //事件
    void onUserJoined(int uid, int elapsed);
    void onJoinChannelSuccess(String channel, int uid, int elapsed);
    void onClientRoleChanged(int oldRole, int newRole);
    void onLastmileQuality(int quality);
    void onConnectionStateChanged(int state , int reason);
    void onLocalAudioStateChanged(int state, int error);
    void onNetworkQuality(int uid, int txQuality, int rxQuality);
    void onRejoinChannelSuccess(String channel, int uid, int elapsed);
    void onConnectionLost();
    void onUserMuteVideo(int uid , int mute);
    void onLocalVideoStateChanged(int state , int error);
    void onTokenPrivilegeWillExpire(String token , int a , int b);
    void onError(int err , int a , int b);
    void onError(int err);
    void onWarning(int warn , int a );
    void onUserOffline(int  uid, int reason);
    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);
    void onFirstRemoteVideoDecoded(int uid , int width , int height , int elapsed);

    //业务
    void onRtcStats(IRtcEngineEventHandler.RtcStats stats);
    void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result);
    void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats);
    void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats);
    void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats);
}
