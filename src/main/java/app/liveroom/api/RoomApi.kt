/*
 * Wraps the live-room HTTP endpoints for one joined room. Each public method builds a path from
 * the room's id or a board's competitionId, attaches a bearer token and client identity headers
 * read from global session and config objects, and fires the request through YDHttp. Results go to
 * the shared RoomCallback field, and for a few methods also to a per-call SuccessCallback, so
 * callback must be set before a request if its answer is wanted. Failures mostly show the error
 * message as a toast and notify no listener. Both room and callback are mutable: room is read when
 * a request is built and callback when its answer arrives.
 */
package app.liveroom.api

import app.callback.SuccessCallback
import app.constants.AppConstants
import app.core.EnvironmentConfig
import app.device.DeviceInfo
import app.prefs.LogUtil
import app.user.UserSession
import app.ui.ToastUtils
import com.evvelio.agoralivelib.room.YDLiveRoomActivity
import com.evvelio.common.entity.JoinGroupRoomReqEntity
import com.evvelio.common.entity.JoinRoomReq2Entity
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.common.entity.MainGroupInfoEntity
import com.evvelio.common.entity.RoomUserEntity
import com.evvelio.networklib.YDHttp
import com.evvelio.networklib.callback.SimpleCallBack
import com.evvelio.networklib.exception.ApiException
import com.evvelio.whiteboardlib.answersheet.AnswerSheetEntity
import com.evvelio.whiteboardlib.entity.AnswerInfoEntity
import com.evvelio.whiteboardlib.entity.BoardEntity
import com.google.gson.Gson

/**
 * 教室接口处理聚合
 */
class RoomApi(
    var room: JoinRoomResEntity?, var callback: RoomCallback?) {
    /**
     * Log tag passed to LogUtil.error in fetchGroupInfo's error path; no other method here logs
     * with it.
     */
    private val tag = YDLiveRoomActivity.javaClass.name

    // 获取群组信息
    fun fetchGroupInfo(resultCallback: SuccessCallback<MainGroupInfoEntity>? = null) {
        // Group info is requested with POST, with the room id in the query string. When room or
        // its id is null, %s formats it as the text null, giving roomId=null.
        val url = String.format("/service/api/interactive/v1/room/group/info?roomId=%s", room?.id)
        // Sends the full header set: token, user id, origin base URL, terminal and unit id.
        // fetchRoom, fetchRoomUser, the three competition overview calls, leaveGroup, updateUser
        // and setHandsUp send only token, origin and user id.
        YDHttp.post(url)
            .syncRequest(false)
            .headers(
                "Authorization",
                "Bearer " + AppConstants.USER_TOKEN
            )
            .headers(
                "X-Api-Client-Uid",
                UserSession.acquire().userBean.id
            )
            .headers(
                "X-Api-Client-Origin",
                EnvironmentConfig.getInstance().baseUrl
            )
            .headers("X-Api-Client-Terminal", DeviceInfo.getTerminal())
            .headers("X-Api-Client-Unit-Id", AppConstants.USER_UNIT_ID)
            .onMainThread(true)
            .execute(object : SimpleCallBack<MainGroupInfoEntity>() {
                override fun onError(e: ApiException) {
                    LogUtil.error("AGORA_LIVE", tag, e.message)
                    // A body that cannot be read as MainGroupInfoEntity arrives as this cast
                    // failure. It is treated as having no group, so both listeners receive a
                    // freshly constructed empty entity, as on success. Any other error is only
                    // logged, and resultCallback is then never called, so a caller waiting on it
                    // gets no reply.
                    if (e.message.contains("java.lang.String cannot be cast to com.evvelio.common.entity.MainGroupInfoEntity")) {
                        callback?.onMainGroupChanged(MainGroupInfoEntity())
                        resultCallback?.onSuccess(MainGroupInfoEntity())
                    }
                }

                override fun onSuccess(mainGroupInfoEntity: MainGroupInfoEntity) {
                    // The room-wide listener is told first, then the per-call resultCallback;
                    // either may be absent.
                    callback?.onMainGroupChanged(mainGroupInfoEntity)
                    resultCallback?.onSuccess(mainGroupInfoEntity)
                }
            })

    }

    // 获取录制类型
    fun fetchRecordingType(shareUid: Int) {
        // GET with the room id as the final path segment. Unlike the other GETs, it also carries
        // the terminal and unit-id headers.
        val url = String.format("/service/api/interactive/v1/recording/type/%s", room?.id)
        YDHttp.get(url)
            .headers(
                "Authorization",
                "Bearer " + AppConstants.USER_TOKEN
            )
            .headers(
                "X-Api-Client-Uid",
                UserSession.acquire().userBean.id
            )
            .headers(
                "X-Api-Client-Origin",
                EnvironmentConfig.getInstance().baseUrl
            )
            .headers("X-Api-Client-Terminal", DeviceInfo.getTerminal())
            .headers("X-Api-Client-Unit-Id", AppConstants.USER_UNIT_ID)
            .syncRequest(false)
            .onMainThread(true)
            .execute(object : SimpleCallBack<Int?>() {
                override fun onError(e: ApiException) {
                    // Errors are only toasted. onRecordingTypeReceived is not called, so the
                    // stream identified by shareUid gets no answer.
                    ToastUtils.showString(e.message)
                }

                // shareUid is passed back unchanged so the caller can match the answer to the stream
                // that asked; value may be null.
                override fun onSuccess(value: Int?) {
                    callback?.onRecordingTypeReceived(value, shareUid)
                }
            })
    }

    /**
     * 获取房间基础信息
     */
    fun fetchRoom() {
        // Re-reads the room's base info. The response has the same JoinRoomResEntity type that the
        // join calls return and is reported through onRoomJoined; the room field is not updated
        // with it.
        val url = String.format("/service/api/interactive/v1/room/%s", room?.id)
        YDHttp.get(url)
            .syncRequest(false)
            .headers(
                "Authorization",
                "Bearer " + AppConstants.USER_TOKEN
            )
            .headers(
                "X-Api-Client-Origin",
                EnvironmentConfig.getInstance().baseUrl
            )
            .headers(
                "X-Api-Client-Uid",
                UserSession.acquire().userBean.id
            )
            .onMainThread(true)
            .execute(object : SimpleCallBack<JoinRoomResEntity>() {
                override fun onError(e: ApiException) {
                    ToastUtils.showString(e.message)
                }

                override fun onSuccess(joinRoomResEntity: JoinRoomResEntity) {
                    callback?.onRoomJoined(joinRoomResEntity)
                }
            })
    }

    /**
     * 获取房间内指定用户信息
     */
    fun fetchRoomUser(uid: Int) {
        val paramsMap: MutableMap<String, Any> =
            java.util.HashMap()
        // groupId becomes a query parameter only for a member of a real subgroup: callback is set,
        // groupId is non-null and not "0", and isOwner() is false. Example: groupId "12" for a
        // non-owner sends groupId=12, while the same groupId for an owner, or groupId "0", sends
        // no parameter.
        if (callback != null && callback?.groupId != null && callback?.groupId != "0" && !callback?.isOwner()!!) {
            paramsMap["groupId"] = callback?.groupId.toString()
        }
        // %d needs an integer, which the Int parameter guarantees. uid is also echoed to
        // onRoomUserReceived, so replies to overlapping lookups can be told apart.
        val url = String.format("/service/api/interactive/v1/room/%s/user/%d", room?.id, uid)
        YDHttp.get(url)
            .syncRequest(false)
            .headers(
                "Authorization",
                "Bearer " + AppConstants.USER_TOKEN
            )
            .headers(
                "X-Api-Client-Origin",
                EnvironmentConfig.getInstance().baseUrl
            )
            .headers(
                "X-Api-Client-Uid",
                UserSession.acquire().userBean.id
            )
            .params(paramsMap)
            .onMainThread(true)
            .execute(object : SimpleCallBack<RoomUserEntity>() {
                override fun onError(e: ApiException) {
                    ToastUtils.showString(e.message)
                }

                override fun onSuccess(roomUserEntity: RoomUserEntity) {
                    callback?.onRoomUserReceived(roomUserEntity, uid)
                }
            })
    }

    // 加入细分群组
    fun joinGroupRoom(groupId: Long?, resultCallback: SuccessCallback<JoinRoomResEntity>? = null) {
        // The request body is the Gson JSON of a JoinGroupRoomReqEntity built from groupId, which
        // may be null.
        val joinRoomReq = JoinGroupRoomReqEntity(groupId)
        YDHttp.post("/service/api/interactive/v1/room/group/join")
            .headers(
                "Authorization",
                "Bearer " + AppConstants.USER_TOKEN
            )
            .headers(
                "X-Api-Client-Uid",
                UserSession.acquire().userBean.id
            )
            .headers(
                "X-Api-Client-Origin",
                EnvironmentConfig.getInstance().baseUrl
            )
            .headers("X-Api-Client-Terminal", DeviceInfo.getTerminal())
            .headers("X-Api-Client-Unit-Id", AppConstants.USER_UNIT_ID)
            .syncRequest(false)
            .upJson(Gson().toJson(joinRoomReq))
            .onMainThread(true)
            .execute(object : SimpleCallBack<JoinRoomResEntity>() {
                override fun onError(e: ApiException) {
                    ToastUtils.showString(e.message)
                }

                override fun onSuccess(joinRoomResEntity: JoinRoomResEntity) {
                    // The returned room entity goes to onRoomReloaded and then to resultCallback.
                    // The room field itself is left unchanged, so later requests keep using the
                    // old room id until a caller replaces room.
                    callback?.onRoomReloaded(joinRoomResEntity)
                    resultCallback?.onSuccess(joinRoomResEntity)
                }
            })
    }

    /**
     * Joins a room by id and password, posted as JSON; the returned room goes to
     * onRoomInfoUpdated. Errors only show a toast.
     */
    fun joinRoom(id: String, password: String) {
        val joinRoomReq = JoinRoomReq2Entity(id, password)
        YDHttp.post("/service/api/interactive/v1/room/join")
            .headers(
                "Authorization",
                "Bearer " + AppConstants.USER_TOKEN
            )
            .headers(
                "X-Api-Client-Uid",
                UserSession.acquire().userBean.id
            )
            .headers(
                "X-Api-Client-Origin",
                EnvironmentConfig.getInstance().baseUrl
            )
            .headers("X-Api-Client-Terminal", DeviceInfo.getTerminal())
            .headers("X-Api-Client-Unit-Id", AppConstants.USER_UNIT_ID)
            .syncRequest(false)
            .upJson(Gson().toJson(joinRoomReq))
            .onMainThread(true)
            .execute(object : SimpleCallBack<JoinRoomResEntity>() {
                override fun onError(e: ApiException) {
                    ToastUtils.showString(e.message)
                }

                override fun onSuccess(joinRoomResEntity: JoinRoomResEntity) {
                    callback?.onRoomInfoUpdated(joinRoomResEntity)
                }
            })
    }

    // 与joinRoom相同的请求，结果交给另一个回调
    fun joinRoomVariant(id: String, password: String) {
        val joinRoomReq = JoinRoomReq2Entity(id, password)
        YDHttp.post("/service/api/interactive/v1/room/join")
            .headers("Authorization", "Bearer " + AppConstants.USER_TOKEN)
            .headers(
                "X-Api-Client-Uid",
                UserSession.acquire().userBean.id
            )
            .headers(
                "X-Api-Client-Origin",
                EnvironmentConfig.getInstance().baseUrl
            )
            .headers("X-Api-Client-Terminal", DeviceInfo.getTerminal())
            .headers("X-Api-Client-Unit-Id", AppConstants.USER_UNIT_ID)
            .syncRequest(false)
            .upJson(Gson().toJson(joinRoomReq))
            .onMainThread(true)
            .execute(object : SimpleCallBack<JoinRoomResEntity>() {
                override fun onError(e: ApiException) {
                    ToastUtils.showString(e.message)
                }

                override fun onSuccess(joinRoomResEntity: JoinRoomResEntity) {
                    callback?.onRoomRejoined(joinRoomResEntity)
                }
            })
    }

    /**
     * 获取学生答题概况
     */
    fun fetchStudentOverview(boardEntity: BoardEntity) {
        // All three competition overview methods call this same URL built from the board's
        // competitionId. They differ only in which listener receives the nullable AnswerInfoEntity
        // and whether the board is passed along.
        val url = String.format("/service/api/interactive/v1/competition/%s/student/overview", boardEntity.competitionId)
        YDHttp.get(url)
            .syncRequest(false)
            .headers("Authorization", "Bearer " + AppConstants.USER_TOKEN)
            .headers(
                "X-Api-Client-Origin",
                EnvironmentConfig.getInstance().baseUrl
            )
            .headers(
                "X-Api-Client-Uid",
                UserSession.acquire().userBean.id
            )
            .onMainThread(true)
            .execute(object : SimpleCallBack<AnswerInfoEntity?>() {
                override fun onError(e: ApiException) {
                    ToastUtils.showString(e.message)
                }

                override fun onSuccess(entity: AnswerInfoEntity?) {
                    // The board is handed back with the result, so the listener knows which board
                    // the overview belongs to.
                    callback?.onAnswerBoardUpdated(boardEntity, entity)
                }
            })
    }

    /**
     * 获取学生答题概况
     */
    fun fetchStudentAnswers(boardEntity: BoardEntity) {
        // Same request as fetchStudentOverview; only the receiving listener, onBoardAnswerChanged,
        // differs.
        val url = String.format("/service/api/interactive/v1/competition/%s/student/overview", boardEntity.competitionId)
        YDHttp.get(url)
            .syncRequest(false)
            .headers("Authorization", "Bearer " + AppConstants.USER_TOKEN)
            .headers(
                "X-Api-Client-Origin",
                EnvironmentConfig.getInstance().baseUrl
            )
            .headers(
                "X-Api-Client-Uid",
                UserSession.acquire().userBean.id
            )
            .onMainThread(true)
            .execute(object : SimpleCallBack<AnswerInfoEntity?>() {
                override fun onError(e: ApiException) {
                    ToastUtils.showString(e.message)
                }

                override fun onSuccess(entity: AnswerInfoEntity?) {
                    callback?.onBoardAnswerChanged(boardEntity, entity)
                }
            })
    }

    /**
     * 获取答题概况
     */
    fun fetchAnswerOverview(entity: BoardEntity?) {
        // entity may be null; %s then writes the text null in place of the competition id.
        val url = String.format("/service/api/interactive/v1/competition/%s/student/overview", entity?.competitionId)
        YDHttp.get(url)
            .syncRequest(false)
            .headers("Authorization", "Bearer " + AppConstants.USER_TOKEN)
            .headers(
                "X-Api-Client-Origin",
                EnvironmentConfig.getInstance().baseUrl
            )
            .headers(
                "X-Api-Client-Uid",
                UserSession.acquire().userBean.id
            )
            .onMainThread(true)
            .execute(object : SimpleCallBack<AnswerInfoEntity?>() {
                override fun onError(e: ApiException) {
                    ToastUtils.showString(e.message)
                }

                // This parameter shadows the board parameter, which is also named entity, so only
                // the answer info reaches onAnswerOverviewReceived and the board is not passed on.
                override fun onSuccess(entity: AnswerInfoEntity?) {
                    callback?.onAnswerOverviewReceived(entity)
                }
            })
    }

    /**
     * 上传答案
     */
    fun submitAnswer(boardEntity: BoardEntity, answerSheetEntity: AnswerSheetEntity) {
        // The path combines the room id and the board's competitionId, and the answer sheet is
        // posted as its Gson JSON.
        val url = String.format("/service/api/interactive/v1/room/%s/answer/%s", room?.id, boardEntity.competitionId)
        YDHttp.post(url)
            .headers(
                "Authorization",
                "Bearer " + AppConstants.USER_TOKEN
            )
            .headers(
                "X-Api-Client-Uid",
                UserSession.acquire().userBean.id
            )
            .headers(
                "X-Api-Client-Origin",
                EnvironmentConfig.getInstance().baseUrl
            )
            .headers("X-Api-Client-Terminal", DeviceInfo.getTerminal())
            .headers("X-Api-Client-Unit-Id", AppConstants.USER_UNIT_ID)
            .syncRequest(false)
            .upJson(Gson().toJson(answerSheetEntity))
            .onMainThread(true)
            .execute(object : SimpleCallBack<String?>() {
                override fun onError(e: ApiException) {
                    ToastUtils.showString(e.message)
                }

                override fun onSuccess(body: String?) {
                    // The raw response text, possibly null, is handed on together with the board
                    // the answer was for.
                    callback?.onBoardUpdated(boardEntity, body)
                }
            })
    }

    /**
     * 离开群组
     */
    fun leaveGroup(leftCallback: SuccessCallback<Void>?) {
        val paramsMap: MutableMap<String, Any> =
            java.util.HashMap()
        if (callback != null) {
            // Skips the request entirely when there is no group to leave: no groupId, the "0"
            // group, or the owner. Neither the toast nor leftCallback is called on this early return.
            // When callback is null the request still goes out with no groupId parameter.
            if (callback?.groupId == null || callback?.groupId == "0" || callback?.isOwner()!!) {
                return
            }
            paramsMap["groupId"] = callback?.groupId.toString()
        }
        // Leaving is a GET, with groupId as a query parameter when one was added above.
        YDHttp.get("/service/api/interactive/v1/room/group/leave")
            .syncRequest(false)
            .headers("Authorization", "Bearer " + AppConstants.USER_TOKEN)
            .headers(
                "X-Api-Client-Origin",
                EnvironmentConfig.getInstance().baseUrl
            )
            .headers(
                "X-Api-Client-Uid",
                UserSession.acquire().userBean.id
            )

            .params(paramsMap)
            .onMainThread(true)
            .execute(object : SimpleCallBack<String?>() {
                override fun onError(e: ApiException) {
                    ToastUtils.showString(e.message)
                }

                override fun onSuccess(body: String?) {
                    // groupId is read again when the response arrives, so the listener gets
                    // whatever callback holds at that moment, which need not be the value that was
                    // sent.
                    callback?.onGroupLeft(callback?.groupId)
                    // Void has no instance, so success is signalled with null; failures only show
                    // a toast and leftCallback is never called on error.
                    leftCallback?.onSuccess(null)
                }
            })
    }

    /**
     * 更新房间内的用户信息
     */
    fun updateUser() {
        val paramsMap: MutableMap<String, Any> =
            java.util.HashMap()
        // Same groupId rule as fetchRoomUser: only a non-owner in a group other than "0" sends it
        // as a parameter.
        if (callback != null && callback?.groupId != null && callback?.groupId != "0" && !callback?.isOwner()!!) {
            paramsMap["groupId"] = callback?.groupId.toString()
        }
        val url = String.format("/service/api/interactive/v1/room/%s/user", room?.id)
        // PATCH to the room's user resource. The only data sent is the optional groupId parameter.
        YDHttp.patch(url)
            .syncRequest(false)
            .headers(
                "Authorization",
                "Bearer " + AppConstants.USER_TOKEN
            )
            .headers(
                "X-Api-Client-Origin",
                EnvironmentConfig.getInstance().baseUrl
            )
            .headers(
                "X-Api-Client-Uid",
                UserSession.acquire().userBean.id
            )
            .params(paramsMap)
            .onMainThread(true)
            .execute(object : SimpleCallBack<String?>() {
                override fun onError(e: ApiException) {
                    ToastUtils.showString(e.message)
                }

                override fun onSuccess(message: String?) {
                    // The server's message text, possibly null, goes to onUserUpdated.
                    callback?.onUserUpdated(message)
                }
            })
    }

    /**
     * 举手/放下
     */
    fun setHandsUp(raiseHands: Boolean) {
        val paramsMap: MutableMap<String, Any> =
            java.util.HashMap()
        // The Boolean is sent as given, so true raises a hand and false lowers it. The map is
        // serialized as a JSON body, for example {"handsUp":true}, rather than passed through
        // params as in updateUser.
        paramsMap["handsUp"] = raiseHands
        val url = String.format("/service/api/interactive/v1/room/%s/user/hands", room?.id)
        // The outcome is handled by a new ErrorLogCallBack rather than by an inline callback like
        // those in the other methods, so no listener here is told about the result.
        YDHttp.patch(url)
            .syncRequest(false)
            .headers("Authorization", "Bearer " + AppConstants.USER_TOKEN)
            .headers(
                "X-Api-Client-Origin",
                EnvironmentConfig.getInstance().baseUrl
            )
            .headers(
                "X-Api-Client-Uid",
                UserSession.acquire().userBean.id
            )
            .upJson(Gson().toJson(paramsMap))
            .onMainThread(true)
            .execute(ErrorLogCallBack())
    }
}
