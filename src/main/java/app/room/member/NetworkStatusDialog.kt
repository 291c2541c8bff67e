/*
 * Shows a popup with the current last-mile delay and receive packet-loss rate from Agora RTC
 * statistics, formatted into one line of text. The caller passes each new RtcStats to
 * updateNetworkStatus, which rewrites that text in place.
 */
package app.room.member

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.dialog.BasePopup
import com.evvelio.agoralivelib.R
import io.agora.rtc.IRtcEngineEventHandler

/**
 * 网络延迟、丢包动态显示弹窗
 */
class NetworkStatusDialog constructor(context: Context) : BasePopup(context) {

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_tip_network, null)
        contentView = view

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Unlike the countdown popup, this one takes focus and accepts touches outside itself.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun updateNetworkStatus(stats: IRtcEngineEventHandler.RtcStats?) {
        // A null stats object leaves the previous text unchanged.
        stats ?: return
        val textView = contentView.findViewById<TextView>(R.id.tv_tip)
        val textFormat = contentView.context.getString(R.string.live_network_status)
        val text = String.format(textFormat, stats.lastmileDelay, stats.rxPacketLossRate)
        textView.text = text
    }
}
