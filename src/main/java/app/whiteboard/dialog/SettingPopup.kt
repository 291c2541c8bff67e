/*
 * Builds and drives a room settings popup: camera and microphone toggles, two display switches
 * stored in AppPrefs, an audio output label and a leave button. The caller feeds it state through
 * updateJoinRoom, updateLocalUser, updateGroup and setRoomIdMode. The first two also redraw the
 * views through updateView, which calls updateRoleView to set row visibility. A camera or
 * microphone tap goes through banUser, which sends a PATCH and, only on success, calls
 * applyBanResult to change the local user entity, redraw the icon and tell the Listener. Display
 * switch taps flip their stored flag at once and report the new value, keyed by the room's
 * classCode and currentUserId.
 */
package app.whiteboard.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.ui.ToastUtils
import app.core.AppConfigHolder
import app.core.EnvironmentConfig
import app.user.UserSession
import app.constants.AppConstants
import app.dialog.BasePopup
import app.prefs.AppPrefs
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.common.entity.RoomUserEntity
import com.evvelio.networklib.YDHttp
import com.evvelio.networklib.callback.RequestCallBack
import com.evvelio.networklib.model.StringResponseBody
import com.evvelio.whiteboardlib.R
import com.google.gson.Gson

/**
 * isLandscape only picks the layout at construction, while roomIdMode and groupId can be changed
 * later and steer how banUser builds its request.
 */
class SettingPopup(context: Context, fragmentManager: FragmentManager, audioManager: AudioManager?, isLandscape: Boolean, roomIdMode: Boolean, groupId: String?) : BasePopup(context) {
    private var listener: Listener? = null
    private var ready = true
    private var enabled = false
    /**
     * When true, banUser addresses the room by its id field instead of roomId and never sends
     * groupId.
     */
    private var roomIdMode = roomIdMode
    /**
     * Sent with ban requests only when it is non-null, not "0", and roomIdMode is false.
     */
    private var groupId: String? = groupId
    /**
     * Nullable; a null manager makes the input label show the speaker text, because the headset
     * check compares with true.
     */
    private val audioManager: AudioManager?
    val fragmentManager: FragmentManager
    private var cancelable = false
    fun setCancelable(cancelable: Boolean) {
        this@SettingPopup.cancelable = cancelable
    }

    fun updateGroup(groupId: String?) {
        this.groupId = groupId
    }

    /**
     * Room-wide state (closedVideo, mute, role, ids); null until updateJoinRoom is called, and
     * every read here copes with null.
     */
    private var joinRoomResEntity: JoinRoomResEntity? = null

    fun updateJoinRoom(joinRoomResEntity: JoinRoomResEntity?) {
        this.joinRoomResEntity = joinRoomResEntity
        updateView()
    }

    /**
     * The local user's own camera, mute and stage state; applyBanResult writes into this same
     * object rather than replacing it.
     */
    private var localUserEntity: RoomUserEntity? = null

    fun updateLocalUser(item: RoomUserEntity) {
        this.localUserEntity = item
        updateView()
    }

    fun setRoomIdMode(roomIdMode: Boolean) {
        this.roomIdMode = roomIdMode
    }

    /**
     * Picks each of the camera and microphone icons from the room flag and the user flag together:
     * both set gives a disabled ban icon, the user flag clear gives an enabled check icon, and
     * every other case, including either entity being null, gives an enabled normal icon. For
     * example, room closedVideo false with user closedVideo true falls to the last branch.
     */
    fun updateView() {
        updateRoleView()
        val joinRoomResEntity = joinRoomResEntity
        val localUserEntity = localUserEntity
        if (joinRoomResEntity != null && joinRoomResEntity.closedVideo && localUserEntity != null && localUserEntity.closedVideo) {
            contentView.findViewById<View>(R.id.iv_camera).isEnabled = false
            contentView.findViewById<ImageView>(R.id.iv_camera).setImageResource(R.drawable.ban_normal_status_icon)
        } else if (joinRoomResEntity != null && joinRoomResEntity.closedVideo && localUserEntity != null && !localUserEntity.closedVideo) {
            contentView.findViewById<View>(R.id.iv_camera).isEnabled = true
            contentView.findViewById<ImageView>(R.id.iv_camera).setImageResource(R.drawable.check_status_icon)
        } else if (joinRoomResEntity != null && !joinRoomResEntity.closedVideo && localUserEntity != null && !localUserEntity.closedVideo) {
            contentView.findViewById<View>(R.id.iv_camera).isEnabled = true
            contentView.findViewById<ImageView>(R.id.iv_camera).setImageResource(R.drawable.check_status_icon)
        } else {
            contentView.findViewById<View>(R.id.iv_camera).isEnabled = true
            contentView.findViewById<ImageView>(R.id.iv_camera).setImageResource(R.drawable.normal_status_icon)
        }
        if (joinRoomResEntity != null && joinRoomResEntity.mute && localUserEntity != null && localUserEntity.mute) {
            contentView.findViewById<View>(R.id.iv_microphone).isEnabled = false
            contentView.findViewById<ImageView>(R.id.iv_microphone).setImageResource(R.drawable.ban_normal_status_icon)
        } else if (joinRoomResEntity != null && joinRoomResEntity.mute && localUserEntity != null && !localUserEntity.mute) {
            contentView.findViewById<View>(R.id.iv_microphone).isEnabled = true
            contentView.findViewById<ImageView>(R.id.iv_microphone).setImageResource(R.drawable.check_status_icon)
        } else if (joinRoomResEntity != null && !joinRoomResEntity.mute && localUserEntity != null && !localUserEntity.mute) {
            contentView.findViewById<View>(R.id.iv_microphone).isEnabled = true
            contentView.findViewById<ImageView>(R.id.iv_microphone).setImageResource(R.drawable.check_status_icon)
        } else {
            contentView.findViewById<View>(R.id.iv_microphone).isEnabled = true
            contentView.findViewById<ImageView>(R.id.iv_microphone).setImageResource(R.drawable.normal_status_icon)
        }
        // With no room entity, the key is built with the text null for both ids, so it reads a
        // different flag from the per-room one.
        if (AppPrefs.getBoolean("cache_close_status" + joinRoomResEntity?.classCode + joinRoomResEntity?.currentUserId)) {
            contentView.findViewById<ImageView>(R.id.iv_close_view).setImageResource(R.drawable.check_status_icon)
        } else {
            contentView.findViewById<ImageView>(R.id.iv_close_view).setImageResource(R.drawable.normal_status_icon)
        }
        // The seat flag defaults to true here, matching the default in SeatViewClickListener, so a
        // room with nothing stored starts with the check icon.
        if (AppPrefs.getBoolean("show_or_hide_seat" + joinRoomResEntity?.classCode + joinRoomResEntity?.currentUserId, true)) {
            contentView.findViewById<ImageView>(R.id.iv_seat_view).setImageResource(R.drawable.check_status_icon)
        } else {
            contentView.findViewById<ImageView>(R.id.iv_seat_view).setImageResource(R.drawable.normal_status_icon)
        }
    }

    fun updateRoleView() {
        // Headset state is read only when this runs, so the label follows plugging and unplugging
        // only when updateView or updateRoleView is called again.
        contentView.findViewById<TextView>(R.id.tv_input).text = contentView.context.getString(if (audioManager?.isWiredHeadsetOn == true) R.string.wbl_earphone else R.string.wb_speaker)
        val joinRoomResEntity = joinRoomResEntity
        val closeViewRow = contentView.findViewById<LinearLayout>(R.id.ll_close_view)
        // This row's visibility comes from a separate show_or_hide preference that no click in
        // this class writes; the close-view toggle changes cache_close_status instead.
        val isShow = AppPrefs.getBoolean("show_or_hide" + joinRoomResEntity?.classCode + joinRoomResEntity?.currentUserId)
        closeViewRow.visibility = if (isShow) View.VISIBLE else View.GONE
        // Microphone and camera rows are shown for users on stage, or for everyone when avatars are always shown
        val microphoneRow = contentView.findViewById<LinearLayout>(R.id.ll_microphone)
        microphoneRow.visibility = if (localUserEntity?.onStage == true || AppConfigHolder.getInstance().appConfig.roomConfigDTO?.mavatarAlwaysShow == true) View.VISIBLE else View.GONE
        val cameraRow = contentView.findViewById<LinearLayout>(R.id.ll_camera)
        cameraRow.visibility = if (localUserEntity?.onStage == true || AppConfigHolder.getInstance().appConfig.roomConfigDTO?.mavatarAlwaysShow == true) View.VISIBLE else View.GONE
        // An assistant teacher never gets these rows, whatever the rules above give.
        if (joinRoomResEntity?.role.equals("ASSISTANT_TEACHER")) {
            closeViewRow.visibility = View.GONE
            microphoneRow.visibility = View.GONE
            cameraRow.visibility = View.GONE
        }
        // Same icon refresh as in updateView, so calling updateRoleView on its own also brings the
        // close-view icon up to date.
        if (AppPrefs.getBoolean("cache_close_status" + joinRoomResEntity?.classCode + joinRoomResEntity?.currentUserId)) {
            contentView.findViewById<ImageView>(R.id.iv_close_view).setImageResource(R.drawable.check_status_icon)
        } else {
            contentView.findViewById<ImageView>(R.id.iv_close_view).setImageResource(R.drawable.normal_status_icon)
        }
    }

    /**
     * Returns the popup so the call can be chained after construction.
     */
    fun setListener(listener: Listener): SettingPopup {
        this@SettingPopup.listener = listener
        return this@SettingPopup
    }

    /**
     * Applies a confirmed ban result locally and tells the listener; userId is not read here, the
     * state always goes to the single local user entity.
     */
    fun applyBanResult(userId: Int, ban: Boolean, isVideo: Boolean) {
        val localUserEntity = localUserEntity
        val joinRoomResEntity = joinRoomResEntity
        if (isVideo) {
            // A room-wide video ban overrides the user's own camera state
            if (joinRoomResEntity != null && joinRoomResEntity.closedVideo && localUserEntity != null && !localUserEntity.closedVideo) {
                // The ban argument is ignored on this path: the user is forced closed and the view
                // disabled, so the listener gets true.
                localUserEntity.closedVideo = true
                contentView.findViewById<View>(R.id.iv_camera).isEnabled = false
                contentView.findViewById<ImageView>(R.id.iv_camera).setImageResource(R.drawable.ban_normal_status_icon)
                listener?.onVideoClosed(localUserEntity.closedVideo)
                return
            }
            // With no local user entity the icon falls to the unchecked state and the listener
            // receives null.
            if (localUserEntity != null) {
                // Otherwise the server-confirmed value is stored as is; for example ban=false
                // leaves closedVideo false, the check icon is shown and onVideoClosed(false) is
                // sent.
                localUserEntity.closedVideo = ban
            }
            contentView.findViewById<ImageView>(R.id.iv_camera).setImageResource(if (localUserEntity != null && !localUserEntity.closedVideo) R.drawable.check_status_icon else R.drawable.normal_status_icon)
            listener?.onVideoClosed(localUserEntity?.closedVideo)
        } else {
            // A room-wide mute overrides the user's own microphone state
            if (joinRoomResEntity != null && joinRoomResEntity.mute && localUserEntity != null && !localUserEntity.mute) {
                // As with video, the requested value is ignored here and onMute receives true.
                localUserEntity.mute = true
                contentView.findViewById<View>(R.id.iv_microphone).isEnabled = false
                contentView.findViewById<ImageView>(R.id.iv_microphone).setImageResource(R.drawable.ban_normal_status_icon)
                listener?.onMute(localUserEntity.mute)
                return
            }
            if (localUserEntity != null) {
                localUserEntity.mute = ban
            }
            contentView.findViewById<ImageView>(R.id.iv_microphone).setImageResource(if (localUserEntity != null && !localUserEntity.mute) R.drawable.check_status_icon else R.drawable.normal_status_icon)
            listener?.onMute(localUserEntity?.mute)
        }
    }

    /**
     * The first two callbacks carry the local user's new state (null when there is no local
     * entity), onShow and onSeat the newly stored display flag, and onLeave the leave button's
     * text.
     */
    interface Listener {
        fun onVideoClosed(closed: Boolean?)
        fun onMute(mute: Boolean?)
        fun onShow(show: Boolean)
        fun onSeat(change: Boolean)
        fun onLeave(text: String)
    }

    private inner class CameraClickListener(private val view: View) : View.OnClickListener {
        override fun onClick(v: View) {
            // onStage == false holds only for a known off-stage user; a null local entity passes
            // through to banUser.
            if (localUserEntity?.onStage == false) {
                val config = AppConfigHolder.getInstance().appConfig
                // Off-stage users see this row only when mavatarAlwaysShow is on, so the toast
                // explains why the tap does nothing; otherwise the tap is dropped silently.
                if (config.roomConfigDTO?.mavatarAlwaysShow == true) {
                    ToastUtils.showString(view.context.getString(R.string.cant_operate))
                }
                return
            }
            // Asks for the opposite of the current state: closedVideo false sends isBan=true to
            // close the camera, while closedVideo true or a null entity sends false. The session
            // user id goes through !!, which throws if it is null.
            banUser(UserSession.acquire().userBean.id!!.toInt(), localUserEntity?.closedVideo == false, true)
        }
    }

    private inner class MicClickListener(private val view: View) : View.OnClickListener {
        override fun onClick(v: View) {
            if (localUserEntity?.onStage == false) {
                val config = AppConfigHolder.getInstance().appConfig
                if (config.roomConfigDTO?.mavatarAlwaysShow == true) {
                    ToastUtils.showString(view.context.getString(R.string.cant_operate))
                }
                return
            }
            // Same toggle for the microphone: mute false requests a ban, and mute true or a null
            // entity requests lifting it.
            banUser(UserSession.acquire().userBean.id!!.toInt(), localUserEntity?.mute == false, false)
        }
    }

    /**
     * Sends one PATCH for a single user; the local view changes only after the server responds,
     * via applyBanResult.
     */
    fun banUser(userId: Int, mute: Boolean, isVideo: Boolean) {
        // The request body takes a list, but only the one given id is put in it.
        val userIds = ArrayList<Int>()
        userIds.add(userId)
        val maps = HashMap<String, Any>()
        maps["userIds"] = userIds
        maps["isBan"] = mute
        if (groupId != null && groupId != "0" && !roomIdMode) {
            maps["groupId"] = groupId!!
        }
        // With no room entity the format argument is null and the path gets the text null in place
        // of the room id.
        val url = String.format(if (isVideo) "/service/api/interactive/v1/room/%s/users/video" else "/service/api/interactive/v1/room/%s/users/voice", if (roomIdMode) joinRoomResEntity?.id else joinRoomResEntity?.roomId)
        // Headers carry the session token, the client's base URL and the user id. The success
        // callback runs applyBanResult, which changes views, and onMainThread(true) asks for it to
        // arrive on the main thread.
        YDHttp.patch(url).syncRequest(false).headers("Authorization", "Bearer " + AppConstants.USER_TOKEN).headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().baseUrl).headers("X-Api-Client-Uid", UserSession.acquire().userBean.id).upJson(Gson().toJson(maps)).onMainThread(true).execute(object : RequestCallBack<StringResponseBody> {
            // A failed request changes nothing, so the icon and the entity keep their previous
            // state.
            override fun onError(e: Throwable) {
            }

            override fun onNext(stringResponseBody: StringResponseBody?) {
                // The requested userId and value are passed back unchanged.
                applyBanResult(userId, mute, isVideo)
            }
        })
    }

    private inner class CloseViewClickListener(private val view: View) : View.OnClickListener {
        override fun onClick(v: View) {
            // Same key that updateView and updateRoleView read, so the icon stays in step across
            // refreshes.
            val cacheKey = "cache_close_status" + joinRoomResEntity?.classCode + joinRoomResEntity?.currentUserId
            // Reads, flips and writes the flag: with nothing stored, the default false makes the
            // first tap store true, show the check icon and call onShow(true).
            val isHideList = AppPrefs.getBoolean(cacheKey, false)
            AppPrefs.putBoolean(cacheKey, !isHideList)
            view.findViewById<ImageView>(R.id.iv_close_view).setImageResource(if (!isHideList) R.drawable.check_status_icon else R.drawable.normal_status_icon)
            listener?.onShow(!isHideList)
        }
    }

    private inner class SeatViewClickListener(private val view: View) : View.OnClickListener {
        override fun onClick(v: View) {
            val cacheKey = "show_or_hide_seat" + joinRoomResEntity?.classCode + joinRoomResEntity?.currentUserId
            // Defaults to true here, so the first tap with nothing stored writes false, shows the
            // normal icon and calls onSeat(false).
            val isShowList = AppPrefs.getBoolean(cacheKey, true)
            AppPrefs.putBoolean(cacheKey, !isShowList)
            view.findViewById<ImageView>(R.id.iv_seat_view).setImageResource(if (!isShowList) R.drawable.check_status_icon else R.drawable.normal_status_icon)
            listener?.onSeat(!isShowList)
        }
    }

    private inner class LeaveClickListener(private val view: View) : View.OnClickListener {
        override fun onClick(v: View) {
            // The cast holds because initListeners attaches this listener only to tv_leave, a
            // TextView.
            listener?.onLeave((v as TextView).text.toString())
        }
    }

    /**
     * Each listener gets the popup's root view, which it uses for a context or to find its icon;
     * calling this again replaces the earlier click listeners.
     */
    fun initListeners(settingView: View) {
        settingView.findViewById<ImageView>(R.id.iv_camera).setOnClickListener(CameraClickListener(settingView))
        settingView.findViewById<ImageView>(R.id.iv_microphone).setOnClickListener(MicClickListener(settingView))
        settingView.findViewById<ImageView>(R.id.iv_close_view).setOnClickListener(CloseViewClickListener(settingView))
        settingView.findViewById<ImageView>(R.id.iv_seat_view).setOnClickListener(SeatViewClickListener(settingView))
        settingView.findViewById<TextView>(R.id.tv_leave).setOnClickListener(LeaveClickListener(settingView))
    }

    init {
        this.fragmentManager = fragmentManager
        this.audioManager = audioManager
        val inflater = LayoutInflater.from(context)
        // Every later lookup expects whichever layout is chosen here to contain the same view ids.
        val settingView = inflater.inflate(if (isLandscape) R.layout.dialog_setting_popup else R.layout.dialog_setting_popup_phone, null)
        // contentView has to be set before initListeners or any update call, since all of them
        // find their views through it.
        contentView = settingView
        settingView.findViewById<TextView>(R.id.tv_input).text = context.getString(if (audioManager?.isWiredHeadsetOn == true) R.string.wbl_earphone else R.string.wb_speaker)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initListeners(settingView)
        if (joinRoomResEntity?.role.equals("ASSISTANT_TEACHER")) {
            settingView.findViewById<View>(R.id.ll_close_view).visibility = View.GONE
            settingView.findViewById<View>(R.id.ll_camera).visibility = View.GONE
            settingView.findViewById<View>(R.id.ll_microphone).visibility = View.GONE
        }
    }
}
