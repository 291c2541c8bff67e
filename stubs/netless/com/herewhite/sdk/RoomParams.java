/* A plain stand-in for the Netless whiteboard SDK 2.x, written for this project from its callers; not the vendor's code. */
package com.herewhite.sdk;

import com.herewhite.sdk.domain.CameraBound;

public class RoomParams {
    private final String uuid;
    private final String roomToken;
    private final Object userPayload;
    private CameraBound cameraBound;

    public RoomParams(String uuid, String roomToken) {
        this(uuid, roomToken, null);
    }

    public RoomParams(String uuid, String roomToken, Object userPayload) {
        this.uuid = uuid;
        this.roomToken = roomToken;
        this.userPayload = userPayload;
    }

    public String getUuid() {
        return uuid;
    }

    public String getRoomToken() {
        return roomToken;
    }

    public Object getUserPayload() {
        return userPayload;
    }

    public CameraBound getCameraBound() {
        return cameraBound;
    }

    public void setCameraBound(CameraBound cameraBound) {
        this.cameraBound = cameraBound;
    }
}
