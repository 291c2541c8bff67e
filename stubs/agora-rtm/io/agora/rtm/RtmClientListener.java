// A working in-process replacement of Agora RTM 1.x (not the vendor's code): the client events. Connection changes and peer
// messages are delivered; the file, image, token and presence events have nothing to report here.
package io.agora.rtm;

import java.util.Map;

public interface RtmClientListener {
    void onConnectionStateChanged(int state, int reason);

    void onMessageReceived(RtmMessage message, String peerId);

    /**
     * Empty defaults here; Agora's interface leaves these abstract.
     */
    default void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId) {
    }

    default void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) {
    }

    default void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId) {
    }

    default void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId) {
    }

    default void onTokenExpired() {
    }

    default void onPeersOnlineStatusChanged(Map<String, Integer> status) {
    }
}
