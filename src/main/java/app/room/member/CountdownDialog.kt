/*
 * Shows a non-focusable, wrap-content popup with an optional group name and, only when
 * countdownType is 2 and baseTime is set, a Chronometer that counts down toward baseTime. The
 * constructor inflates the layout, configures the popup and then calls initViews. initViews
 * installs a tick listener that rewrites the chronometer text on every tick. Once the deadline is
 * reached, the display freezes at 00:00 in red. dismiss stops the ticking.
 */
package app.room.member

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.TextView
import app.core.AppContext
import app.dialog.BasePopup
import app.ui.ColorUtil
import com.evvelio.agoralivelib.R

/**
 * 上课倒计时，分组名称
 */
class CountdownDialog constructor(context: Context,
                                  private val groupName: String?,
                                  private val countdownType: Int?,
                                  private val baseTime: Long?
) : BasePopup(context) {

    /**
     * Both fields are set in initViews and stay null if the layout lacks the ids, so every use
     * goes through safe calls.
     */
    private var groupNameView: TextView? = null
    private var chronometer: Chronometer? = null

    /**
     * contentView must be set before initViews runs, because initViews looks up the child views
     * through it.
     */
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_room_countdown, null)
        contentView = view

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = false
        isOutsideTouchable = false
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initViews()
    }

    /**
     * Stopping the chronometer here ends its tick callbacks once the popup is gone.
     */
    override fun dismiss() {
        super.dismiss()
        chronometer?.stop()
    }

    private fun initViews() {
        contentView?.let { view ->
            chronometer = view.findViewById(R.id.cm_countdown)
            groupNameView = view.findViewById(R.id.tv_group_name)
            // The name view is only made visible here; with a null groupName it keeps the
            // visibility set in the layout.
            groupName?.let {
                groupNameView?.visibility = View.VISIBLE
                groupNameView?.text = groupName
            }
            // The countdown shows only when countdownType is exactly 2 and baseTime is non-null.
            // Any other combination hides the chronometer.
            if (countdownType == null || countdownType != 2 || baseTime == null) {
                chronometer?.visibility = View.GONE
            } else {
                chronometer?.visibility = View.VISIBLE
                // The tick listener compares this with System.currentTimeMillis(), so baseTime is
                // read as a wall-clock deadline in epoch milliseconds.
                chronometer?.base = baseTime
                // The listener's parameter shadows the field, so the field is reached through
                // this@CountdownDialog.
                chronometer?.onChronometerTickListener = object : Chronometer.OnChronometerTickListener {
                    override fun onChronometerTick(chronometer: Chronometer) {
                        val currentTime = System.currentTimeMillis()
                        val time = Math.abs(currentTime - chronometer.base)
                        // When now is past base, or within 1.5 s of it in either direction, the
                        // text freezes at 00:00 in red, ticking stops and the view is disabled.
                        if (time < 1500 || System.currentTimeMillis() > chronometer.base) {
                            this@CountdownDialog.chronometer?.text = "00:00"
                            this@CountdownDialog.chronometer?.setTextColor(ColorUtil.getColor(AppContext.application!!, R.color.color_fc3a3f))
                            this@CountdownDialog.chronometer?.stop()
                            this@CountdownDialog.chronometer?.isEnabled = false
                        } else {
                            // Splits the remaining milliseconds into whole hours, minutes and
                            // seconds. For example, 3,725,000 ms gives 1 h, 2 min and 5 s, shown
                            // as 01:02:05. 65,400 ms gives 0 h, 1 min and 5 s, shown as 01:05
                            // because a zero hour is dropped.
                            val hour = (time / (60 * 60 * 1000)).toInt()
                            val min = ((time - hour * (60 * 60 * 1000)) / (60 * 1000)).toInt()
                            val sec = ((time - hour * (60 * 60 * 1000) - min * (60 * 1000)) / 1000).toInt()
                            // Each part is zero-padded to two digits; an hour count of 100 or more
                            // keeps all its digits.
                            var hStr = hour.toString()
                            if (hour < 10) hStr = "0$hStr"
                            var mStr = min.toString()
                            if (min < 10) mStr = "0$mStr"
                            var sStr = sec.toString()
                            if (sec < 10) sStr = "0$sStr"
                            this@CountdownDialog.chronometer?.text = if (hour > 0) "$hStr:$mStr:$sStr" else "$mStr:$sStr"
                            this@CountdownDialog.chronometer?.isEnabled = true
                        }
                    }
                }
                // A Chronometer ticks about once a second, so the listener runs until the deadline
                // branch or dismiss stops it.
                chronometer?.start()
            }
        }
    }

}
