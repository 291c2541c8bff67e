/* A plain stand-in for the Netless whiteboard SDK 2.x, written for this project from its callers; not the vendor's code. */
package com.herewhite.sdk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.herewhite.sdk.domain.CameraBound;
import com.herewhite.sdk.domain.EventEntry;
import com.herewhite.sdk.domain.EventListener;

import java.util.HashMap;
import java.util.Map;

/** The viewing side of a room: its magix event listeners and the camera (nothing is drawn, so no camera moves). */
public class Displayer {
    static final Gson GSON = new Gson();

    private final String uuid;
    private final Map<String, EventListener> eventListeners = new HashMap<>();

    Displayer(String uuid) {
        this.uuid = uuid;
    }

    static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public String getUuid() {
        return uuid;
    }

    public void addMagixEventListener(String eventName, EventListener eventListener) {
        eventListeners.put(eventName, eventListener);
    }

    public void removeMagixEventListener(String eventName) {
        eventListeners.remove(eventName);
    }

    void deliver(String eventName, String payloadJson) {
        EventListener listener = eventListeners.get(eventName);
        if (listener != null) {
            onMain(() -> listener.onEvent(new EventEntry(eventName, GSON.fromJson(payloadJson, Object.class))));
        }
    }

    /**
     * Does nothing here; the SDK fits the board to its view's new size.
     */
    public void refreshViewSize() {
    }

    public void scalePptToFit() {
    }

    public void setCameraBound(CameraBound cameraBound) {
    }
}
