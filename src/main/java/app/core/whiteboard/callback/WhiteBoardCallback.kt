/*
 * BoardManager passes global, member and scene states on only when a room update carries them. A
 * successful join also fires onJoinSuccess and then onSceneStateChanged once.
 */
package app.core.whiteboard.callback

import com.herewhite.sdk.domain.GlobalState
import com.herewhite.sdk.domain.MemberState
import com.herewhite.sdk.domain.RoomPhase
import com.herewhite.sdk.domain.SceneState

/**
 * Room events a [app.core.whiteboard.manager.BoardManager] hands on to its owner.
 */
interface WhiteBoardCallback {
    fun onRoomPhaseChanged(roomPhase: RoomPhase?)
    fun onMemberStateChanged(memberState: MemberState?)
    fun onJoinSuccess(globalState: GlobalState?)
    fun onGlobalStateChanged(globalState: GlobalState?)
    fun onDisconnectWithError(e: Exception?)
    fun onSceneStateChanged(sceneState: SceneState?)
}
