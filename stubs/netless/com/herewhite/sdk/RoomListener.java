/* A plain stand-in for the Netless whiteboard SDK 2.x, written for this project from its callers; not the vendor's code. */
package com.herewhite.sdk;

import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;

/** What a Room reports, always on the main thread. */
public interface RoomListener {
    void onPhaseChanged(RoomPhase phase);

    void onDisconnectWithError(Exception e);

    void onKickedWithReason(String reason);

    void onRoomStateChanged(RoomState modifyState);
}
