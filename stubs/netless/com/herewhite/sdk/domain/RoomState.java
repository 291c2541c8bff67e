/* A plain stand-in for the Netless whiteboard SDK 2.x, written for this project from its callers; not the vendor's code. */
package com.herewhite.sdk.domain;

import com.google.gson.JsonObject;

/** What RoomListener.onRoomStateChanged carries: the parts that changed, the others null. */
public class RoomState extends WhiteDisplayerState {
    private final MemberState memberState;
    private final BroadcastState broadcastState;

    public RoomState(JsonObject globalState, SceneState sceneState, MemberState memberState,
                     BroadcastState broadcastState) {
        super(globalState, sceneState);
        this.memberState = memberState;
        this.broadcastState = broadcastState;
    }

    public MemberState getMemberState() {
        return memberState;
    }

    public BroadcastState getBroadcastState() {
        return broadcastState;
    }
}
