/*
 * Wraps a whiteboard Room that exists only after joinRoom's promise resolves. Every setter stores
 * its value in a field and also sends it to the room when there is one. Settings made before the
 * join, or after a disconnect, are therefore kept and applied in one batch when the next join
 * succeeds. Room events go to the WhiteBoardCallback, and the join outcome goes to the promise
 * given to setJoinPromise.
 */
package app.core.whiteboard.manager

import app.core.whiteboard.callback.WhiteBoardCallback
import com.herewhite.sdk.AbstractRoomCallbacks
import com.herewhite.sdk.Room
import com.herewhite.sdk.RoomParams
import com.herewhite.sdk.WhiteSdk
import com.herewhite.sdk.domain.AkkoEvent
import com.herewhite.sdk.domain.CameraBound
import com.herewhite.sdk.domain.EventListener
import com.herewhite.sdk.domain.GlobalState
import com.herewhite.sdk.domain.MemberState
import com.herewhite.sdk.domain.Promise
import com.herewhite.sdk.domain.RoomPhase
import com.herewhite.sdk.domain.RoomState
import com.herewhite.sdk.domain.SDKError
import com.herewhite.sdk.domain.ViewMode

/**
 * One whiteboard room: joins it, keeps the settings made before the join and applies them once
 * joined, and hands the room's events to the [WhiteBoardCallback].
 */
class BoardManager {
    private var callback: WhiteBoardCallback? = null
    /**
     * Told connected after a join and given the SDK error on failure; set it before joinRoom to
     * hear the outcome.
     */
    private var joinPromise: Promise<RoomPhase>? = null
    private var room: Room? = null
    /**
     * Set on a successful join and cleared on disconnect or a disconnect error. The room reference
     * is cleared only by disconnect, so isRoomJoined checks both.
     */
    var joinSuccess = false
    private var writable = false
    private var viewMode: ViewMode? = null
    private var deviceInputsDisabled = false
    private var cameraTransformDisabled = false
    /**
     * One shared MemberState whose fields the stroke, appliance and text setters change; the whole
     * object is resent each time.
     */
    private val memberState = MemberState()
    /**
     * The camera bound is always rebuilt from both scales, so changing one keeps the other.
     */
    private var minScale = 0.1
    private var maxScale = 10.0

    fun setCallback(callback: WhiteBoardCallback) {
        this.callback = callback
    }

    /** The promise is told the current phase at once, and again when a join connects or fails. */
    fun setJoinPromise(promise: Promise<RoomPhase>) {
        joinPromise = promise
        promise.then(room?.roomPhase ?: RoomPhase.disconnected)
    }

    fun joinRoom(sdk: WhiteSdk?, params: RoomParams) {
        // With a null sdk nothing is joined, and neither the callback nor the promise is told.
        sdk?.joinRoom(params, object : AbstractRoomCallbacks() {
            override fun onPhaseChanged(phase: RoomPhase) {
                callback?.onRoomPhaseChanged(phase)
            }

            override fun onDisconnectWithError(e: Exception) {
                joinSuccess = false
                callback?.onDisconnectWithError(e)
            }

            override fun onRoomStateChanged(modifyState: RoomState) {
                // Only the parts present in this update are passed on.
                modifyState.globalState?.let { callback?.onGlobalStateChanged(it) }
                modifyState.memberState?.let { callback?.onMemberStateChanged(it) }
                modifyState.sceneState?.let { callback?.onSceneStateChanged(it) }
            }
        }, object : Promise<Room> {
            override fun then(joined: Room) {
                room = joined
                joinSuccess = true
                // Pending settings go to the room before onJoinSuccess, so the owner sees a
                // configured room; the view mode is applied only when one was set.
                joined.setWritable(writable, null)
                viewMode?.let { joined.setViewMode(it) }
                joined.disableDeviceInputs(deviceInputsDisabled)
                joined.disableCameraTransform(cameraTransformDisabled)
                joined.setCameraBound(CameraBound(minScale, maxScale))
                joined.setMemberState(memberState)
                callback?.onJoinSuccess(joined.globalState)
                callback?.onSceneStateChanged(joined.sceneState)
                // Told last, after the owner has been notified.
                joinPromise?.then(RoomPhase.connected)
            }

            override fun catchEx(t: SDKError) {
                // A failed join reaches only the join promise; the callback is not told.
                joinPromise?.catchEx(t)
            }
        })
    }

    fun isRoomJoined(): Boolean = joinSuccess && room != null

    fun isDeviceInputsDisabled(): Boolean = deviceInputsDisabled

    fun setWritable(writable: Boolean) {
        this.writable = writable
        room?.setWritable(writable, null)
    }

    fun isWritable(): Boolean = writable

    /** 1 for a user who may write on the board, 0 for a reader. */
    fun getUserRole(): Int = if (writable) 1 else 0

    fun setViewMode(viewMode: ViewMode) {
        this.viewMode = viewMode
        room?.setViewMode(viewMode)
    }

    fun setDisableDeviceInputs(disabled: Boolean) {
        deviceInputsDisabled = disabled
        room?.disableDeviceInputs(disabled)
    }

    fun setDisableCameraTransform(disabled: Boolean) {
        cameraTransformDisabled = disabled
        room?.disableCameraTransform(disabled)
    }

    fun setStrokeColor(color: IntArray?) {
        // When no room exists yet, the change takes effect on the next join.
        memberState.strokeColor = color
        room?.setMemberState(memberState)
    }

    fun getStrokeColor(): IntArray? = memberState.strokeColor

    fun setAppliance(appliance: String?) {
        memberState.currentApplianceName = appliance
        room?.setMemberState(memberState)
    }

    fun getAppliance(): String? = memberState.currentApplianceName

    fun setStrokeWidth(width: Double) {
        memberState.strokeWidth = width
        room?.setMemberState(memberState)
    }

    fun setTextSize(size: Double) {
        memberState.textSize = size
        room?.setMemberState(memberState)
    }

    fun setMinScale(minScale: Double) {
        this.minScale = minScale
        // Sends both scales: with the defaults, setMinScale(0.5) gives a bound from 0.5 to 10.0.
        room?.setCameraBound(CameraBound(minScale, maxScale))
    }

    fun getMinScale(): Double = minScale

    fun setMaxScale(maxScale: Double) {
        this.maxScale = maxScale
        room?.setCameraBound(CameraBound(minScale, maxScale))
    }

    fun refresh() {
        // Same call as refreshViewSize.
        room?.refreshViewSize()
    }

    fun refreshViewSize() {
        room?.refreshViewSize()
    }

    fun resetViewport() {
        room?.scalePptToFit()
    }

    fun deleteSelected() {
        room?.deleteOperation()
    }

    fun previousPage() {
        room?.pptPreviousStep()
    }

    fun nextPage() {
        room?.pptNextStep()
    }

    fun dispatchEvent(event: AkkoEvent) {
        room?.dispatchMagixEvent(event)
    }

    fun addEventListener(eventName: String, listener: EventListener) {
        room?.addMagixEventListener(eventName, listener)
    }

    fun removeEventListener(eventName: String) {
        room?.removeMagixEventListener(eventName)
    }

    fun setGlobalState(globalState: GlobalState) {
        room?.setGlobalState(globalState)
    }

    fun disconnect() {
        room?.disconnect()
        // Stored settings are kept, so a later joinRoom applies them again.
        room = null
        joinSuccess = false
    }
}
