/* A plain stand-in for the Netless whiteboard SDK 2.x, written for this project from its callers; not the vendor's code. */
package com.herewhite.sdk.domain;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * A room's state as reported: the global state is kept as JSON and read back with Gson into the class given to
 * setCustomGlobalStateClass (GlobalState until one is given). A part that did not change is null.
 */
public class WhiteDisplayerState {
    private static final Gson GSON = new Gson();
    private static Class<? extends GlobalState> customGlobalStateClass = GlobalState.class;

    private final JsonObject globalState;
    private final SceneState sceneState;

    public WhiteDisplayerState(JsonObject globalState, SceneState sceneState) {
        this.globalState = globalState;
        this.sceneState = sceneState;
    }

    public static <T extends GlobalState> void setCustomGlobalStateClass(Class<T> classOfT) {
        customGlobalStateClass = classOfT;
    }

    public GlobalState getGlobalState() {
        return globalState == null ? null : GSON.fromJson(globalState, customGlobalStateClass);
    }

    public SceneState getSceneState() {
        return sceneState;
    }
}
