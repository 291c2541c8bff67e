/* A plain stand-in for the Netless whiteboard SDK 2.x, written for this project from its callers; not the vendor's code. */
package com.herewhite.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.SDKError;

/**
 * Joins rooms. There is no whiteboard server here: a room is the state that the clients of this application
 * give it (see Room), and a join fails only when the uuid or the room token is missing.
 */
public class WhiteSdk {
    private final Context application;

    public WhiteSdk(WhiteboardView bridge, Context context, WhiteSdkConfiguration configuration) {
        application = (context != null ? context : bridge.getContext()).getApplicationContext();
    }

    /** On the main thread: the listener gets connecting and connected, then the promise the Room. */
    public void joinRoom(RoomParams params, RoomListener listener, Promise<Room> promise) {
        Displayer.onMain(() -> {
            if (TextUtils.isEmpty(params.getUuid()) || TextUtils.isEmpty(params.getRoomToken())) {
                promise.catchEx(new SDKError("joinRoom: uuid and roomToken are required"));
                return;
            }
            Room room = new Room(application, params.getUuid(), listener);
            room.setPhase(RoomPhase.connecting);
            room.connect();
            room.setPhase(RoomPhase.connected);
            promise.then(room);
        });
    }
}
