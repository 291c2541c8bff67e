package com.evvelio.agoralivelib.room

import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.evvelio.agoralivelib.R
import com.evvelio.common.baseview.BaseActivity
import com.evvelio.whiteboardlib.wedget.CustomSeekBarView
import com.evvelio.whiteboardlib.wedget.appliance.ApplianceToolsView
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorPicker
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorView
import app.room.member.RoomGroupPopup
import app.prefs.AppPrefs
import app.core.common.prefs.PrefsEvents
import app.whiteboard.dialog.ApplianceDialog
import app.whiteboard.dialog.ColorPickerDialog
import app.whiteboard.dialog.SettingPopup
import app.dialog.TipDialog
import app.liveroom.api.RoomCallback
import app.core.live.api.RoomPresenter
import app.rtc.events.RtcEventCallback
import app.core.common.network.NetworkEvents
import app.whiteboard.WhiteBoardFragment
import app.ui.DimenUtils
import app.ui.ToastUtils
import kotlinx.android.synthetic.main.activity_yd_live_room.*

@Route(path = "/agoralivelib/YDLiveRoomActivity")
class YDLiveRoomActivity : BaseActivity(), RtcEventCallback, ApplianceToolsView.ApplianceListener,
    ColorView.ColorSelectListener, SettingPopup.Listener, CustomSeekBarView.SeekListener,
    WhiteBoardFragment.WhiteBoardListener, PrefsEvents.Listener, TipDialog.TipCallback, ColorPicker.ValueListener,
    NetworkEvents.Listener, RoomCallback, RoomGroupPopup.Callback {

    companion object

    private var leftPanel: ApplianceDialog? = null
    private var boardHelper: ColorPickerDialog? = null
    private var roomController: SettingPopup? = null
    private var enabledFlag = false
    private var activeFlag = false
    private var roomPresenter: RoomPresenter? = null
    private var applianceState = WhiteBoardFragment()

    private var demotionEndTime = 0L
    private var canManage = false


    override fun onMemberStateUpdated(colorId: Int, appliance: String, x: Double, y: Double) {
        val filterColor = ColorPicker.getColorList().filter { it.colorID == colorId }
        // An unknown colorId changes nothing in the picker; the locally selected color is applied
        // to the board again.
        if (filterColor.isEmpty()) {
            ColorPicker.getColorList().forEach {
                if (it.isSelect) {
                    applianceState.setStrokeColor(it.colorID)
                }
            }
        } else {
            ColorPicker.getColorList().forEach {
                // Exactly the entries with a matching colorId stay selected; all others are
                // cleared.
                it.isSelect = it.colorID == colorId
            }
            rv_color.setFillColor(colorId)
            ApplianceToolsView.getApplianceList().filter {
                it.name == appliance
            }.forEach {
                iv_oper.setImageResource(it.normalID)
            }
        }
    }


    override fun onApplianceSelected(appliance: String, iconRes: Int) {
        iv_oper.setImageResource(iconRes)
        applianceState.applyAppliance(appliance)
        // Runs after the appliance is applied, so the pen color refresh sees the new appliance.
        refreshPenColor(appliance)
    }

    fun setAllEntriesEnabled(b: Boolean) {
        // Runs on the UI thread, so this can be called from any thread.
        runOnUiThread {
            mMembers.entries.forEach { entry ->
                forwardStageUser(b, entry.value)
            }
        }
    }

    override fun isOwner(): Boolean {
        return canManage
    }


    fun bindToolbarListeners() {
        ll_setting.setOnClickListener {
            ll_setting.setBackgroundResource(R.drawable.shape_circle_r20_7685fr)
            iv_setting.setImageResource(R.drawable.setting_selected_icon)
            roomController?.updateVisibility()
            roomController?.setRoomIdMode(isSeekBarEnabled())
            roomController?.setGroupId(getGroupId())
            roomController?.setJoinRoom(getJoinRoomInfo())
            roomController?.showAtAnchorView(ll_setting, if (isShareScreenOn()) 1 else 4, if (isShareScreenOn()) 0 else 1, false)
        }

        // Registered only if the popup already exists when this runs; otherwise the icon reset on
        // dismiss is never attached.
        roomController?.setOnDismissListener {
            ll_setting.setBackgroundResource(R.drawable.shape_circle_r20_282a2d)
            iv_setting.setImageResource(R.drawable.setting_normal_icon)
        }

        ll_handsup.setOnLongClickListener {
            ll_handsup.setBackgroundResource(R.drawable.shape_circle_r20_7685fr)
            forwardShareState(true)
            true
        }

        ll_handsup.setOnClickListener {
            mMainGroupPresenter?.showAtAnchorView(ll_handsup, if (isShareScreenOn()) 1 else 0, if (isShareScreenOn()) 0 else 1, false)
            ll_handsup.setBackgroundResource(R.drawable.shape_circle_r20_7685fr)
            forwardShareState(true)
            forwardShareVisible(true)
            sendHandsUp()
        }

        ll_handsup.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                forwardShareVisible(false)
                forwardShareState(false)
            }
            // Returning false leaves the event unconsumed, so click and long click on the same
            // view still fire.
            false
        }

        ll_member.setOnClickListener {
            showMemberList()
        }

        ll_color.setOnClickListener {
            ll_color.setBackgroundResource(R.drawable.shape_circle_r20_7685fr)
            if (boardHelper != null) {
                boardHelper?.setPenMode(isOwnerRole())
                boardHelper?.showAtAnchorView(ll_color, if (isShareScreenOn()) 1 else 0, if (isShareScreenOn()) 0 else 1, false)
            }
        }

        boardHelper?.setOnDismissListener {
            ll_color.setBackgroundResource(R.drawable.shape_circle_r20_282a2d)
        }

        ll_oper.setOnClickListener {
            ll_oper.setBackgroundResource(R.drawable.shape_circle_r20_7685fr)
            // Shows the selected icon of the active appliance while the panel is open; closing it
            // restores the normal icon.
            ApplianceToolsView.getApplianceList().forEach {
                if (it.isSelect) {
                    iv_oper.setImageResource(it.selectedID)
                }
            }
            leftPanel?.showAtAnchorView(ll_oper, if (isShareScreenOn()) 1 else 0, if (isShareScreenOn()) 0 else 1, false)
        }

        leftPanel?.setOnDismissListener {
            ll_oper.setBackgroundResource(R.drawable.shape_circle_r20_282a2d)
            ApplianceToolsView.getApplianceList().forEach {
                if (it.isSelect) {
                    iv_oper.setImageResource(it.normalID)
                }
            }
        }

        // Shows the elapsed time as hh:mm:ss
        cm_time.setOnChronometerTickListener {
            // Elapsed milliseconds since the chronometer base. For example, 3,725,000 ms gives
            // h=1, m=2, s=5, shown as "01:02:05"; hours of 100 or more print with three digits.
            val time = System.currentTimeMillis() - it.base
            val h: Int = (time / 3600000).toInt()
            val m: Int = (time - h * 3600000).toInt() / 60000
            val s: Int = ((time - h * 3600000 - m * 60000)).toInt() / 1000
            // Values under 10 get a leading zero so each field has at least two digits.
            var hh: String = if (h < 10) {
                "0$h"
            } else {
                "" + h.toString()
            }
            var mm: String = if (m < 10) {
                "0$m"
            } else {
                "" + m.toString()
            }
            var ss: String = if (s < 10) {
                "0$s"
            } else {
                "" + s.toString()
            }
            it.text = "$hh:$mm:$ss"
        }

        iv_report.setOnClickListener {
            getNetworkPopup()?.showAtAnchorView(iv_report, 2, 2, false)
            getNetworkPopup()?.updateNetworkStatus(getRtcStats())
        }

        il_tip.findViewById<TextView>(R.id.tv_close_video).setOnClickListener {
            ToastUtils.showString(getString(R.string.live_sure_to_resume_view))
            il_tip.visibility = View.GONE
            setDiscussing(true)
            // The key joins class code and uid, so the stored flag applies to one user in one
            // class.
            AppPrefs.putBoolean("cache_close_status" + getJoinRoomInfo()?.classCode + getMessageHelper().mUid, true)
            onBanChanged(isDiscussingState())
        }

        il_tip.findViewById<TextView>(R.id.tv_close).setOnClickListener {
            il_tip.visibility = View.GONE
            // Passes 900,000 ms, which is 15 minutes.
            forwardClassTime(900 * 1000L)
        }

        // Drags the answer sheet and keeps it inside the screen
        il_answer_sheet.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Stores where the finger touched inside the sheet; later moves are measured from
                // this point.
                setDragX(event.x)
                setDragY(event.y)
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val f = event.x - getDragX()
                val f2 = event.y - getDragY()
                var left = il_answer_sheet.left + f
                var top = il_answer_sheet.top + f2
                var right = il_answer_sheet.left + il_answer_sheet.width + f
                var bottom = il_answer_sheet.top + il_answer_sheet.height + f2
                // Clamps to the left or top edge while keeping the sheet's size, so it never
                // slides off screen.
                if (left < 0.0f) {
                    right = il_answer_sheet.width + 0.0f
                    left = 0.0f
                }
                if (top < 0.0f) {
                    bottom = il_answer_sheet.height + 0.0f
                    top = 0.0f
                }

                // Clamps to the right or bottom screen edge and moves the opposite side back by
                // the sheet's size.
                if (right > DimenUtils.getScreenWidth(this)) {
                    right = DimenUtils.getScreenWidth(
                        this
                    ).toFloat()
                    left = right - il_answer_sheet.width
                }

                if (bottom > DimenUtils.getScreenHeight(this)) {
                    bottom = DimenUtils.getScreenHeight(
                        this
                    ).toFloat()
                    top = bottom - il_answer_sheet.height
                }

                // New margins keep the position through the next layout pass, and layout() moves
                // the view right away.
                val refreshTeam = RelativeLayout.LayoutParams(il_answer_sheet.width, il_answer_sheet.height)
                refreshTeam.leftMargin = left.toInt()
                refreshTeam.topMargin = top.toInt()
                il_answer_sheet.setLayoutParams(refreshTeam)
                il_answer_sheet.layout(refreshTeam.leftMargin, refreshTeam.topMargin, right.toInt(), bottom.toInt())
                il_answer_sheet.postInvalidate()
            }
            // Consuming every event is needed so that ACTION_MOVE keeps arriving after
            // ACTION_DOWN.
            true
        }
    }

}
