/* A plain stand-in for the Netless whiteboard SDK 2.x, written for this project from its callers; not the vendor's code. */
package com.herewhite.sdk;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.herewhite.sdk.domain.AkkoEvent;
import com.herewhite.sdk.domain.Appliance;
import com.herewhite.sdk.domain.BroadcastState;
import com.herewhite.sdk.domain.GlobalState;
import com.herewhite.sdk.domain.MemberState;
import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;
import com.herewhite.sdk.domain.Scene;
import com.herewhite.sdk.domain.SceneState;
import com.herewhite.sdk.domain.ViewMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One client's connection to a room. No renderer and no server: the rooms joined with one uuid in one application
 * share the global state and the scenes; each client keeps its own member state, view mode and writable flag.
 * Each change is reported on the main thread through RoomListener.onRoomStateChanged with only the changed part
 * set, to every client of the uuid for shared state and to this client for its own; magix events reach the
 * listeners of every client of the uuid, the sender's too.
 */
public class Room extends Displayer {
    private static final Map<Context, Map<String, Shared>> ROOMS = new WeakHashMap<>();

    private final Shared shared;
    private final RoomListener listener;
    private RoomPhase phase = RoomPhase.connecting;
    private MemberState memberState = new MemberState();
    private ViewMode viewMode = ViewMode.Freedom;
    private boolean writable = true;

    Room(Context application, String uuid, RoomListener listener) {
        super(uuid);
        this.listener = listener;
        Map<String, Shared> rooms = ROOMS.get(application);
        if (rooms == null) {
            rooms = new HashMap<>();
            ROOMS.put(application, rooms);
        }
        Shared room = rooms.get(uuid);
        if (room == null) {
            room = new Shared();
            rooms.put(uuid, room);
        }
        shared = room;
        memberState.setCurrentApplianceName(Appliance.PENCIL);
        memberState.setStrokeColor(new int[]{0, 0, 0});
        memberState.setStrokeWidth(4);
        memberState.setTextSize(16);
    }

    void connect() {
        shared.clients.add(this);
    }

    void setPhase(RoomPhase phase) {
        this.phase = phase;
        if (listener != null) {
            listener.onPhaseChanged(phase);
        }
    }

    private void report(RoomState change) {
        if (listener != null) {
            onMain(() -> listener.onRoomStateChanged(change));
        }
    }

    /** Stand-in only, for what the server does when a connection drops: every client of the uuid is disconnected. */
    public static void dropConnections(Context context, String uuid, Exception error) {
        Map<String, Shared> rooms = ROOMS.get(context.getApplicationContext());
        Shared room = rooms == null ? null : rooms.get(uuid);
        if (room == null) {
            return;
        }
        for (Room client : new ArrayList<>(room.clients)) {
            room.clients.remove(client);
            onMain(() -> {
                client.setPhase(RoomPhase.disconnected);
                if (client.listener != null) {
                    client.listener.onDisconnectWithError(error);
                }
            });
        }
    }

    public RoomPhase getRoomPhase() {
        return phase;
    }

    public RoomState getRoomState() {
        return new RoomState(shared.globalState.deepCopy(), shared.sceneState(), getMemberState(), getBroadcastState());
    }

    public GlobalState getGlobalState() {
        return getRoomState().getGlobalState();
    }

    /** Merges the top-level fields that are set into the room's global state. */
    public void setGlobalState(GlobalState modifyState) {
        merge(shared.globalState, modifyState);
        shared.broadcast(new RoomState(shared.globalState.deepCopy(), null, null, null));
    }

    public MemberState getMemberState() {
        return GSON.fromJson(GSON.toJsonTree(memberState), MemberState.class);
    }

    /** Merges the fields that are set into this client's member state. */
    public void setMemberState(MemberState modifyState) {
        JsonObject next = GSON.toJsonTree(memberState).getAsJsonObject();
        merge(next, modifyState);
        memberState = GSON.fromJson(next, MemberState.class);
        report(new RoomState(null, null, getMemberState(), null));
    }

    private static void merge(JsonObject into, Object modify) {
        for (Map.Entry<String, JsonElement> field : GSON.toJsonTree(modify).getAsJsonObject().entrySet()) {
            into.add(field.getKey(), field.getValue());
        }
    }

    public BroadcastState getBroadcastState() {
        return new BroadcastState(viewMode);
    }

    /**
     * Only this client hears of the change here; in the SDK, Broadcaster mode makes the room's
     * other clients follow this client's view.
     */
    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
        report(new RoomState(null, null, null, getBroadcastState()));
    }

    public boolean getWritable() {
        return writable;
    }

    public void setWritable(boolean writable, Promise<Boolean> promise) {
        this.writable = writable;
        if (promise != null) {
            onMain(() -> promise.then(writable));
        }
    }

    /**
     * Ignored here; in the SDK it stops the board reacting to the user's touches.
     */
    public void disableDeviceInputs(boolean disable) {
    }

    /**
     * Ignored here; in the SDK it stops the user moving or zooming the camera.
     */
    public void disableCameraTransform(boolean disable) {
    }

    /** Nothing is drawn, so nothing is selected to delete. */
    public void deleteOperation() {
    }

    public SceneState getSceneState() {
        return shared.sceneState();
    }

    /** Inserts scenes into a scene directory at index; the current scene stays. */
    public void putScenes(String dir, Scene[] scenes, int index) {
        List<Scene> list = shared.dirs.get(dir);
        if (list == null) {
            list = new ArrayList<>();
            shared.dirs.put(dir, list);
        }
        list.addAll(Math.max(0, Math.min(index, list.size())), Arrays.asList(scenes));
        if (dir.equals(shared.dir)) {
            shared.broadcast(new RoomState(null, shared.sceneState(), null, null));
        }
    }

    /** Makes the scene at path (directory + "/" + name) the current one; an unknown path changes nothing. */
    public void setScenePath(String path) {
        int slash = path.lastIndexOf('/');
        String dir = slash <= 0 ? "/" : path.substring(0, slash);
        List<Scene> list = shared.dirs.get(dir);
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).getName().equals(path.substring(slash + 1))) {
                shared.dir = dir;
                shared.moveTo(i);
                return;
            }
        }
    }

    /**
     * Moves to the next scene; the SDK first plays a dynamic PPT page's next animation and turns
     * the page only after the last one.
     */
    public void pptNextStep() {
        shared.moveTo(shared.index + 1);
    }

    public void pptPreviousStep() {
        shared.moveTo(shared.index - 1);
    }

    public void dispatchMagixEvent(AkkoEvent eventEntry) {
        String payload = GSON.toJson(eventEntry.getPayload());
        for (Room client : shared.clients) {
            client.deliver(eventEntry.getEventName(), payload);
        }
    }

    public void disconnect() {
        shared.clients.remove(this);
        onMain(() -> {
            setPhase(RoomPhase.disconnecting);
            setPhase(RoomPhase.disconnected);
        });
    }

    /** The state the clients of one uuid share. */
    private static final class Shared {
        final JsonObject globalState = new JsonObject();
        final Map<String, List<Scene>> dirs = new HashMap<>();
        final List<Room> clients = new ArrayList<>();
        String dir = "/";
        int index;

        Shared() {
            dirs.put(dir, new ArrayList<>(Arrays.asList(new Scene("init"))));
        }

        SceneState sceneState() {
            List<Scene> scenes = dirs.get(dir);
            String name = scenes.get(index).getName();
            return new SceneState(scenes.toArray(new Scene[0]), (dir.equals("/") ? "" : dir) + "/" + name, index);
        }

        void moveTo(int next) {
            if (next >= 0 && next < dirs.get(dir).size()) {
                index = next;
                broadcast(new RoomState(null, sceneState(), null, null));
            }
        }

        void broadcast(RoomState change) {
            for (Room client : clients) {
                client.report(change);
            }
        }
    }
}
