/*
 * Shows a floating panel that lists a main room followed by its group rooms, and lets the user
 * switch room, collapse the list, ask for the member view and watch a countdown. The init block
 * inflates a tablet or phone layout and then runs initView, initListener and initData in that
 * order. initView has to run first, because it binds the views and creates the adapter that
 * initData notifies. roomList is shared by the adapter and the row click handler: initData fills
 * it, and each enter tap rewrites its inRoom flags. User actions go out through Callback, and
 * dismiss also stops the countdown.
 */
package app.room.member

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvelio.agoralivelib.R
import com.evvelio.common.entity.MainGroupInfoEntity
import com.evvelio.commonlib.entity.RoomInfoEntity

import app.core.AppContext
import app.dialog.BasePopup
import app.ui.ColorUtil

import kotlin.math.abs

class RoomGroupPopup(
    context: Context,
    private val isPad: Boolean,
    private val mainGroupInfo: MainGroupInfoEntity?,
    private val currentRoomId: String?,
    private val timerMode: Int?,
    private val timerBase: Long?,
    val callBack: Callback
) : BasePopup(context) {

    /**
     * Receives user actions. onRoomSelected gets the tapped entry after every inRoom flag has been
     * updated.
     */
    interface Callback {
        fun onRoomSelected(roomInfo: RoomInfoEntity)
        fun onCheckMembers()
    }

    private var rvRoomList: RecyclerView? = null
    private var clTop: ConstraintLayout? = null
    private var ivArrow: ImageView? = null
    private var llRv: LinearLayout? = null
    private var tvCheckMember: TextView? = null
    private var cmTimeCountdown: Chronometer? = null

    /**
     * This same list instance is given to the adapter, so changing it and calling
     * notifyDataSetChanged refreshes the rows without building a new adapter.
     */
    private val roomList = ArrayList<RoomInfoEntity>()
    private var adapter: RoomGroupAdapter? = null
    /**
     * Tracks whether the room list area is expanded. It starts true, matching the up arrow, and
     * tapping the top bar flips it.
     */
    private var isOpen = true

    init {
        val layoutId = if (isPad) {
            R.layout.dialog_room_group
        } else {
            R.layout.dialog_room_group_phone
        }
        setContentView(LayoutInflater.from(context).inflate(layoutId, null))
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        // The popup is not focusable and outside touches do not close it, so the screen behind
        // keeps taking input while the panel stays up.
        isFocusable = false
        isOutsideTouchable = false
        // A fully transparent background means only the inflated layout's own drawing shows.
        setBackgroundDrawable(ColorDrawable(0))
        initView()
        initListener()
        initData()
    }

    override fun dismiss() {
        super.dismiss()
        // Stopping the chronometer ends its ticks, so the tick listener no longer updates a hidden
        // view.
        cmTimeCountdown?.stop()
    }

    private fun initView() {
        val view = contentView
        rvRoomList = view.findViewById(R.id.rv_room_list)
        clTop = view.findViewById(R.id.cl_top)
        ivArrow = view.findViewById(R.id.iv_arrow)
        llRv = view.findViewById(R.id.ll_rv)
        tvCheckMember = view.findViewById(R.id.tv_check_member)
        cmTimeCountdown = view.findViewById(R.id.cm_time_countdown)

        rvRoomList?.layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        adapter = RoomGroupAdapter(R.layout.layout_room_group_item, roomList).apply {
            addChildClickViewIds(R.id.iv_into)
        }.also {
            rvRoomList?.adapter = it
            // Only taps on iv_into reach here, as registered above. Afterwards exactly the tapped
            // position has inRoom true; for example, tapping position 2 of 3 leaves false, false,
            // true. The callback fires before the redraw.
            it.setOnItemChildClickListener { _, _, position ->
                roomList.forEachIndexed { index, data ->
                    data.inRoom = index == position
                }
                callBack.onRoomSelected(roomList[position])
                adapter?.notifyDataSetChanged()
            }
        }

        // 倒计时时间
        if (timerMode == 2 && timerBase != null) {
            // The chronometer's base is the countdown target, and the tick listener measures the
            // remaining time against it.
            cmTimeCountdown?.apply {
                visibility = View.VISIBLE
                base = timerBase
            }
            cmTimeCountdown?.onChronometerTickListener = Chronometer.OnChronometerTickListener { meter ->
                //倒计时的时间
                val curSystemTime = System.currentTimeMillis()
                // The remaining time is the distance between now and base. The check below also
                // requires now to be no later than base, so a base already in the past falls to
                // the zero branch.
                var ms: Long = abs(curSystemTime - meter.base)
                //当倒计时大于0的时候显示并且执行时间减的操作，等于0的时候吧时间重置为空，相当于归零，同时判断如果小于1.5秒就不显示倒计时
                if (ms >= 1500 && (System.currentTimeMillis() <= meter.base)) {
                    // Example: 3,725,000 ms gives hour 1, then 125,000 ms gives min 2, then 5,000
                    // ms gives second 5, shown as "01:02:05"; under an hour only "02:05" is shown.
                    val hour = (ms / (1000 * 60 * 60)).toInt()
                    ms -= (hour * 1000 * 60 * 60)
                    val min = (ms / (60 * 1000)).toInt()
                    ms -= (min * 60 * 1000)
                    val second = (ms / 1000).toInt()
                    val hor = if (hour < 10) "0$hour" else ("" + hour)
                    val mi = if (min < 10) "0$min" else ("" + min)
                    val se = if (second < 10) "0$second" else ("" + second)
                    // Minutes and seconds are zero-padded to two digits. hor leads only when hours remain
                    // in the text.
                    val text = if (hour > 0) "$hor:$mi:$se" else "$mi:$se"
                    cmTimeCountdown?.text = text
                    cmTimeCountdown?.isEnabled = true
                } else {
                    //下面是倒计时到0的效果操作
                    cmTimeCountdown?.text = "00:00"
                    // At 1.5 s or less, or once base has passed, the text turns red and stops
                    // changing. The chronometer is stopped, which ends further ticks, and the view
                    // is disabled.
                    cmTimeCountdown?.setTextColor(
                        ColorUtil.getColor(AppContext.application!!, R.color.color_fc3a3f)
                    )
                    cmTimeCountdown?.stop()
                    cmTimeCountdown?.isEnabled = false
                }
            }
            // The countdown only runs for timerMode 2 with a known timerBase. Otherwise it is
            // stopped and hidden.
            cmTimeCountdown?.start()
        } else {
            cmTimeCountdown?.stop()
            cmTimeCountdown?.visibility = View.GONE
        }
    }

    private fun initData() {
        // Clearing first makes a repeated call rebuild the list instead of appending to it. When
        // mainGroupInfo is null the list stays empty.
        roomList.clear()
        mainGroupInfo?.let { main ->
            val mainId = main.mainRoomId!!
            val mainInRoom = main.mainRoomId == currentRoomId
            // The main room is always the first entry, with flag true and a fixed label. Group
            // entries follow in groupList order with flag false. Any entry whose id equals
            // currentRoomId starts with inRoom true.
            val mainData = RoomInfoEntity(mainId, true, "主房间", mainInRoom)
            roomList.add(mainData)
            main.groupList!!.forEachIndexed { _, groupInfo ->
                val groupId = groupInfo.groupId
                val groupName = groupInfo.groupName
                val inRoom = groupInfo.groupId == currentRoomId
                val data = RoomInfoEntity(groupId, false, groupName, inRoom)
                roomList.add(data)
            }
        }
        adapter?.notifyDataSetChanged()
    }

    private fun initListener() {
        // Collapsing hides ll_rv and shows a down arrow, and expanding reverses both, so isOpen
        // always mirrors the list's visibility.
        clTop?.setOnClickListener {
            if (isOpen) {
                llRv?.visibility = View.GONE
                isOpen = false
                ivArrow?.setImageResource(android.R.drawable.arrow_down_float)
            } else {
                llRv?.visibility = View.VISIBLE
                isOpen = true
                ivArrow?.setImageResource(android.R.drawable.arrow_up_float)
            }
        }
        tvCheckMember?.setOnClickListener {
            callBack.onCheckMembers()
        }
    }
}
