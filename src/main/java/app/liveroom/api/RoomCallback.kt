/*
 * Declares what a live-room screen receives from room logic: join, rejoin, reload and role
 * updates, room users, whiteboard and answer changes, group exits and main/assistant speaker
 * switches. It also requires groupId and isOwner, which the implementer supplies.
 */
package app.liveroom.api

import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.common.entity.MainGroupInfoEntity
import com.evvelio.common.entity.RoomUserEntity
import com.evvelio.whiteboardlib.entity.AnswerInfoEntity
import com.evvelio.whiteboardlib.entity.BoardEntity

interface RoomCallback {
    fun onJoinRoomSuccess(roomResEntity: JoinRoomResEntity)
    /**
     * The user entity and its numeric uid arrive as separate arguments.
     */
    fun onRoomUserReceived(user: RoomUserEntity, uid: Int)

    val groupId: String?

    fun onBoardUpdated(board: BoardEntity, content: String?)

    /**
     * The answer is nullable in every answer callback, so implementers must handle a missing
     * answer.
     */
    fun onAnswerReceived(answer: AnswerInfoEntity?)

    fun onBoardAnswerChanged(board: BoardEntity, answer: AnswerInfoEntity?)
    fun onAnswerBoardUpdated(board: BoardEntity, answer: AnswerInfoEntity?)
    fun onAnswerOverviewReceived(answer: AnswerInfoEntity?)
    fun onRoomReloaded(roomResEntity: JoinRoomResEntity)

    fun onGroupLeft(groupId: String?)

    fun onRoomJoined(roomResEntity: JoinRoomResEntity)

    //更新当前角色信息
    fun onRoomInfoUpdated(roomResEntity: JoinRoomResEntity)
    fun onRoomRejoined(roomResEntity: JoinRoomResEntity)

    // 视频流交换
    fun onRecordingTypeReceived(type: Int?, uid: Int)
    fun onUserUpdated(message: String?)

    // 主副讲状态改变
    fun onMainGroupChanged(mainGroupInfoEntity: MainGroupInfoEntity)

    /**
     * 房间是否是老师角色
     */
    fun isOwner(): Boolean
}
