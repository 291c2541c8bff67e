package com.evvelio.agoralivelib.room

import com.evvelio.common.entity.RoomUserEntity

class UserStateUpdateRunnable(private val user: RoomUserEntity, private val activity: YDLiveRoomActivity, private val updatedUser: RoomUserEntity, private val uid: Int) : Runnable {

    override fun run() {
        // The local user off stage while in the host role is forced to stage state 2 with both
        // audio and video muted.
        if (uid == activity.selfUser.mUid) {
            //判断Mute音视频
            if (user.onStage != true && activity.isHostRole) {
                activity.stageController.setStageState(2)
                user.closedVideo = true
                user.mute = true
                // Called once per stream kind, the last flag choosing which of the two is updated.
                activity.updateStreamState(activity.selfUser.mUid, true, true)
                activity.updateStreamState(activity.selfUser.mUid, true, false)
            } else {
                activity.stageController.setStageState(1)
            }
            activity.updateWritePermission(user.canWrite)
            activity.settingPopup?.setRoomUser(user)
        }

        // In video room mode the local user is refreshed from updatedUser and processing stops, so
        // on-stage handling below never applies to self.
        if (activity.isVideoRoomMode && uid == activity.selfUser.mUid) {
            activity.updateWritePermission(updatedUser.canWrite)
            activity.updateRoomUser(updatedUser)
            activity.settingPopup?.setRoomUser(updatedUser)
            return
        }

        // Hosts see every user; others only see updates for users in their own group.
        if (activity.isHostRole ||
                user.groupId == activity.joinRoomInfo?.groupId) {
            if (user.onStage == true) {
                activity.updateOnStageUser(uid, updatedUser)
            } else {
                // An off-stage user only gets an avatar when it is the local user and the room
                // config asks for avatars always shown.
                if (uid == activity.selfUser.mUid
                        && activity.appConfig?.roomConfigDTO?.mavatarAlwaysShow == true) {
                    activity.showAvatar(uid, updatedUser)
                }
            }
        }
    }

}
