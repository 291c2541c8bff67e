/* A plain stand-in for the Netless whiteboard SDK 2.x, written for this project from its callers; not the vendor's code. */
package com.herewhite.sdk;

import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;

public abstract class AbstractRoomCallbacks implements RoomListener {
    @Override
    public void onPhaseChanged(RoomPhase phase) {
    }

    @Override
    public void onDisconnectWithError(Exception e) {
    }

    @Override
    public void onKickedWithReason(String reason) {
    }

    @Override
    public void onRoomStateChanged(RoomState modifyState) {
    }
}
