/*
 * Applies an updated room-user state on the UI. For the local user it sets the RTC client role,
 * tool panel, settings popup and localUser. It then adds a view or video for users this client may
 * see. The user object drives the decisions, while updatedUser is what gets displayed and, for an
 * assistant, stored as localUser.
 */
package com.evvelio.agoralivelib.room

import com.evvelio.common.entity.RoomUserEntity
import io.agora.rtc.Constants

class UserStateUpdateRunnable(private val user: RoomUserEntity, private val activity: YDLiveRoomActivity, private val updatedUser: RoomUserEntity, private val uid: Int) : Runnable {

    override fun run() {
        if (uid == activity.sessionState.mUid) {
            //判断Mute音视频
            if (user.onStage != true && activity.canManage) {
                // An off-stage local user in a room this client manages becomes audience with both
                // camera and mic marked closed; changeUserMedia is called twice, differing only in
                // its last flag.
                activity.rtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
                user.closedVideo = true
                user.mute = true
                activity.changeUserMedia(activity.sessionState.mUid, true, true)
                activity.changeUserMedia(activity.sessionState.mUid, true, false)
            } else {
                // Every other case becomes a broadcaster, including an off-stage user when
                // canManage is false.
                activity.rtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
            }
            activity.toggleToolPanel(user.canWrite)
            activity.settingPopup?.updateLocalUser(user)
            activity.localUser = user
        }

        // For an assistant the local user is refreshed from updatedUser and processing stops, so
        // on-stage handling below never applies to self.
        if (activity.isAssistant && uid == activity.sessionState.mUid) {
            activity.toggleToolPanel(updatedUser.canWrite)
            activity.localUser = updatedUser
            activity.settingPopup?.updateLocalUser(updatedUser)
            return
        }

        // Views are added only when this client can manage or the user shares the joined room's
        // groupId. On stage adds the user view; off stage adds the local user's video only when
        // mavatarAlwaysShow is true.
        if (activity.canManage ||
                user.groupId == activity.joinRoomInfo?.groupId) {
            if (user.onStage == true) {
                activity.addUserView(uid, updatedUser)
            } else {
                if (uid == activity.sessionState.mUid
                        && activity.appConfig?.roomConfigDTO?.mavatarAlwaysShow == true) {
                    activity.addUserVideo(uid, updatedUser)
                }
            }
        }
    }

}
