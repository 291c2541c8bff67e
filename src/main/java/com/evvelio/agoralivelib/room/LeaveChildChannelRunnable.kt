package com.evvelio.agoralivelib.room

import android.util.Log
import com.evvelio.common.entity.JoinRoomResEntity
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback

class LeaveChildChannelRunnable(private val joinRoom: JoinRoomResEntity,
                                private val activity: YDLiveRoomActivity) : Runnable {

    /**
     * The sub channel login happens only after leaving succeeds; on failure it is logged and the
     * user stays in the current channel.
     */
    override fun run() {
        activity.worker.rtmManager.leaveChannel(object : ResultCallback<Void> {
            override fun onSuccess(response: Void?) {
                activity.worker.loginSubChannel(activity.repository.mUid, joinRoom.rtmChannelName, joinRoom.rtmToken)
            }

            override fun onFailure(errorInfo: ErrorInfo?) {
                Log.e("leaveChildChannel","onFailure:" + errorInfo)
            }
        })
    }

}
