package com.evvelio.agoralivelib.room

import android.text.format.DateUtils
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.evvelio.agoralivelib.R
import com.evvelio.common.baseview.BaseActivity
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.common.entity.MainGroupInfoEntity
import com.evvelio.whiteboardlib.entity.AnswerInfoEntity
import com.evvelio.whiteboardlib.entity.BoardEntity
import com.evvelio.whiteboardlib.entity.PaperEntity
import com.evvelio.whiteboardlib.wedget.CustomSeekBarView
import com.evvelio.whiteboardlib.wedget.appliance.ApplianceToolsView
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorPicker
import com.evvelio.whiteboardlib.wedget.colorpicker.ColorView
import com.google.gson.Gson
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

import app.whiteboard.answer.AnswerAdapter
import app.whiteboard.WhiteBoardFragment
import app.module.board.widget.tool.BoardToolHelper
import app.dialog.TipCallback
import app.module.common.event.EventNotifier
import app.module.common.status.StatusNotifier
import app.liveroom.api.RoomApi
import app.liveroom.api.RoomCallback
import app.room.member.RoomGroupPopup
import app.module.room.user.InteractUser
import app.rtc.events.RtcEventCallback
import app.ui.ColorUtil

@Route(path = "/agoralivelib/YDLiveRoomActivity")
class YDLiveRoomActivity : BaseActivity(), RtcEventCallback, ApplianceToolsView.ApplianceListener,
    ColorView.ColorSelectListener,
    BoardToolHelper.Listener,
    CustomSeekBarView.SeekListener, WhiteBoardFragment.WhiteBoardListener, StatusNotifier.Listener, TipCallback,
    ColorPicker.ValueListener, EventNotifier.Callback, RoomCallback,
    RoomGroupPopup.Callback {

    private var joinRoomInfo: JoinRoomResEntity? = null
    private var mainGroupInfo: MainGroupInfoEntity? = null

    private var dialogShowing = false

    private var progress = 0f

    private var currentBoard: BoardEntity? = null

    private var mediaManager: AnswerAdapter? = null

    private var handsUpLayout: RelativeLayout? = null

    private var boardListener: RoomApi? = null

    //互动用户
    private var userViewMap: HashMap<Int, InteractUser> = hashMapOf()

    private var applianceState = WhiteBoardFragment()

    private var paperList: ArrayList<PaperEntity> = ArrayList()


    /**
     * The notice text is not read; any room message closes the screen unless it is already
     * destroyed.
     */
    override fun onRoomMessage(notice: String?) {
        if (!isDestroyed) {
            finish()
        }
    }

    /**
     * While a dialog is showing, the board is kept in currentBoard and handed on as pending
     * instead of started.
     */
    override fun onQaStarted(boardEntity: BoardEntity) {
        findCachedViewById(R.id.il_answer_sheet).visibility = View.VISIBLE
        if (dialogShowing) {
            currentBoard = boardEntity
            boardListener?.onBoardPending(boardEntity)
        } else {
            boardListener?.onBoardStart(boardEntity)
        }
    }

    private var logTag: String? = null

    private var rtmChannelNames: HashMap<Int, String>? = null
    private var ignoredEvents: Array<String>? = null
    /**
     * 初始化答题卡
     */

    private fun initAnswerSheet(boardEntity: BoardEntity) {

        findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_list).visibility =
            View.VISIBLE
        findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_submit).visibility =
            View.VISIBLE
        findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_my_answer).visibility =
            View.GONE
        findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_result).visibility = View.GONE

        paperList.clear()
        // A null needCountDown takes the countdown branch, because only an explicit false selects
        // counting up.
        if (boardEntity.needCountDown == false) {
//            显示正计时
            findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time).base =
                boardEntity.startTime!!

            findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time).start()
            findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time).text =
                "00:00:01"
        } else {
//            显示倒计时
            findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time).base =
                boardEntity.startTime!! + (boardEntity.countTimeVal?.toLong() ?: 0L) * 60 * 1000
            findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time).start()
            // The starting label is built from countTimeVal minutes. For example, 90 minutes is
            // 5,400,000 ms, which gives hour 1, min 30 and sec 0, shown as "01:30:00".
            val hour =
                ((boardEntity.countTimeVal?.toLong() ?: 0L) * 60 * 1000 / DateUtils.HOUR_IN_MILLIS).toInt()
            val min = (((boardEntity.countTimeVal?.toLong()
                ?: 0L) * 60 * 1000 - hour * DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS).toInt()
            val sec = (((boardEntity.countTimeVal?.toLong()
                ?: 0L) * 60 * 1000 - hour * DateUtils.HOUR_IN_MILLIS - min * DateUtils.MINUTE_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS).toInt()
            val hourTxt: String = if (hour < 10) {
                "0$hour"
            } else {
                hour.toString()
            }
            var minTxt: String = if (min < 10) {
                "0$min"
            } else {
                min.toString()
            }
            var secTxt = if (sec < 10) {
                "0$sec"
            } else {
                sec.toString()
            }
            val countDown = "$hourTxt:$minTxt:$secTxt"
            findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time).text =
                countDown
        }
        // The list is cleared above before it is refilled, so a new board never keeps options from
        // the previous one. A null paper leaves it empty.
        boardEntity.paper?.let { paperList.addAll(it) }
        mediaManager =
            AnswerAdapter(R.layout.layout_answer_sheet_item, paperList)
        mediaManager?.initData()
        findCachedViewById(R.id.il_answer_sheet).findViewById<RecyclerView>(R.id.rv_answer_list).layoutManager =
            GridLayoutManager(this, 2)
        findCachedViewById(R.id.il_answer_sheet).findViewById<RecyclerView>(R.id.rv_answer_list).adapter =
            mediaManager
        mediaManager?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {

                // Taps are ignored once the time reaches startTime plus countTimeVal minutes,
                // whichever timer mode is in use. When countTimeVal is null, the deadline is
                // startTime itself.
                if (System.currentTimeMillis()
                    - boardEntity.startTime!! - (boardEntity.countTimeVal?.toLong() ?: 0L) * 60 * 1000 >= 0
                ) {
                    return

                }
                // A null checked value counts as unchecked, so the first tap sets it to true.
                paperList[position].checked = paperList[position].checked != true
                mediaManager?.notifyItemChanged(position)
                forwardShareClose()
            }

        })
        updateSubmitButton()
    }

    private fun setCurrentBoard(boardEntity: BoardEntity) {
        // A board with the same competitionId as the current one is ignored, so repeated events do
        // not rebuild the sheet or restart the timer. This includes a null id when no board is set
        // yet, because null equals null.
        if (boardEntity.competitionId == currentBoard?.competitionId) {
            return
        } else {
            currentBoard = boardEntity

            initAnswerSheet(boardEntity)
            findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_submit)
                .setOnClickListener {
                    forwardBoardUpdate(boardEntity)
                }

            findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time)
                .setOnChronometerTickListener { chronometer ->
                    val time = System.currentTimeMillis()
                    // In countdown mode the base lies in the future, and in count-up mode it lies
                    // in the past. Taking the absolute value makes both a positive distance from
                    // the base.
                    val timeElapsed = Math.abs(time - chronometer.base)


                    val hours = (timeElapsed / DateUtils.HOUR_IN_MILLIS).toInt()
                    val minutes =
                        ((timeElapsed - hours * DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS).toInt()
                    val seconds =
                        ((timeElapsed - hours * DateUtils.HOUR_IN_MILLIS - minutes * DateUtils.MINUTE_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS).toInt()
                    val hourTxt: String = if (hours < 10) {
                        "0$hours"
                    } else {
                        hours.toString()
                    }
                    var minTxt: String = if (minutes < 10) {
                        "0$minutes"
                    } else {
                        minutes.toString()
                    }
                    var secTxt = if (seconds < 10) {
                        "0$seconds"
                    } else {
                        seconds.toString()
                    }
                    val countDown =
                        "$hourTxt:$minTxt:$secTxt"
                    findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time).text =
                        countDown
                    // The countdown stops and submission is disabled once the base is less than
                    // 1500 ms away, which allows for the roughly one-second gap between ticks. The
                    // count-up stops at countTimeVal minutes, and when that value is null it stops
                    // on the first tick.
                    if (boardEntity.needCountDown == true) {
//                        倒计时
                        if (timeElapsed < 1500) {

                            findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time).text =
                                "00:00:00"
                            findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time).stop()
                            findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_submit).isEnabled =
                                false
                        }
                    } else {
//                        正计时
                        if (timeElapsed >= (boardEntity.countTimeVal?.toLong() ?: 0L) * 60 * 1000) {

                            findCachedViewById(R.id.il_answer_sheet).findViewById<Chronometer>(R.id.cm_time).stop()
                            findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_submit).isEnabled =
                                false
                        }
                    }
                }
        }
    }

    override fun onMuteChanged(isMute: Boolean?) {
        // A null isMute throws here.
        changeUserMedia(repository.mUid, isMute!!, false)
    }

    private fun updateAssistTip() {
        // The tip is only changed while a dialog is showing. It appears when there are no
        // interactive users and is hidden once at least one exists.
        if (dialogShowing) {
            if (userViewMap.size <= 0) {
                findCachedViewById(R.id.ll_assist_tip).visibility =
                    View.VISIBLE
            } else {
                if (findCachedViewById(R.id.ll_assist_tip).visibility == View.VISIBLE) {
                    findCachedViewById(R.id.ll_assist_tip).visibility =
                        View.GONE

                }
            }
        }
    }


    private fun showChampionAward(rtmContent: String) {

        val rtmRewardEntity =
            Gson().fromJson(rtmContent, RtmRewardEntity::class.java)

        val svgaPlayer =
            SVGAParser(this@YDLiveRoomActivity)
        svgaPlayer.decodeFromAssets("championship_award.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {


                // userIds is a comma-separated list. A value without a comma becomes a single
                // entry.
                val downStageUsers = arrayListOf<String>()
                rtmRewardEntity.userIds?.let {
                    if (it.contains(",")) {
                        downStageUsers.addAll(it.split(","))
                    } else {
                        downStageUsers.add(it)
                    }
                }
                // The users are only forwarded after the animation has decoded. If decoding fails,
                // onError does nothing, so no users or popups are forwarded.
                forwardDownStageUsers(
                    downStageUsers,
                    rtmRewardEntity.downStageUsersInfo
                )
                forwardPopupList(
                    videoItem,
                    downStageUsers
                )
                // The user popup is only shown when downStageUsersInfo has entries.
                if (!rtmRewardEntity?.downStageUsersInfo.isNullOrEmpty()) {
                    forwardUserPopup(videoItem)
                }
            }

            override fun onError() {

            }

        })

    }

    override fun onEnabledChanged(isEnabled: Boolean) {
        findCachedViewById(R.id.ll_video).visibility =
            if (isEnabled) View.VISIBLE else View.GONE
        this@YDLiveRoomActivity.applianceState.setExpanded(!isEnabled)
        // The board size is refreshed 300 ms later rather than right away, after the video area
        // and expanded state have changed.
        handler.postDelayed({
            this@YDLiveRoomActivity.applianceState.refreshBoardSize()
        }, 300)
    }

    override fun onAnswerBoardUpdated(
        boardEntity: BoardEntity,
        answerInfoEntity: AnswerInfoEntity?,
    ) {

        // A null answer or a destroyed screen leaves the sheet as it is. The view changes below
        // run on the UI thread.
        if (answerInfoEntity == null || isDestroyed) {
            return
        }
        runOnUiThread {
            if (findCachedViewById(R.id.il_answer_sheet).visibility == View.GONE) {
                findCachedViewById(R.id.il_answer_sheet).visibility =
                    View.VISIBLE

            }
            showAnswerResult(boardEntity, answerInfoEntity)
        }
    }

    fun showAnswerResult(
        boardEntity: BoardEntity?,
        answerInfoEntity: AnswerInfoEntity,
    ) {
        var text = ""
        answerInfoEntity?.studentAnswer?.let {
            // Each studentAnswer entry is a 1-based option number and is looked up at number minus
            // one. For example, entries 1 and 3 append the letters stored at keys 0 and 2.
            for (index in it) {
                text += LETTERS_BY_INDEX.get(index.toInt() - 1)
            }
        }

        findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_list).visibility =
            View.GONE
        findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_submit).visibility =
            View.GONE
        findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_my_answer).visibility =
            View.GONE
        val result =
            findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_result)
        result.visibility = View.VISIBLE

        result.findViewById<TextView>(R.id.tv_my_answer).text = text

        result.findViewById<TextView>(R.id.tv_correct_answer)
            .setText(boardEntity?.cOptionTxt)
        // This shows submitters over total followed by the label, for example "12/30" plus the
        // live_people text.
        result.findViewById<TextView>(R.id.tv_reply_answer).text =
            "${answerInfoEntity.submitsNum}/${answerInfoEntity.totalNum}${result.context.getString(
                R.string.live_people
            )}"
        result.findViewById<TextView>(R.id.tv_accurate).text = "${answerInfoEntity.correctRate}%"
        // An empty answer is treated as no reply. Otherwise the joined letters must equal
        // cOptionTxt exactly, so the order and every character matter, and anything else counts as
        // wrong.
        if (text.length == 0) {
//            未作答
            result.findViewById<TextView>(R.id.tv_comment)
                .setText(result.context.getString(R.string.wb_happay_to_do))
            result.findViewById<ImageView>(R.id.iv_answer)
                .setImageResource(R.drawable.answer_no_reply)
            result.findViewById<TextView>(R.id.tv_status)
                .setText(getString(R.string.live_no_reply))
        } else if (text == boardEntity?.cOptionTxt) {
//            作答正确
            result.findViewById<TextView>(R.id.tv_comment)
                .setText(result.context.getString(R.string.wb_congruatioin_to_you))
            result.findViewById<TextView>(R.id.tv_my_answer).setTextColor(
                ColorUtil.getColor(
                    result.context,
                    R.color.color_78dfa4
                )
            )
            result.findViewById<ImageView>(R.id.iv_answer)
                .setImageResource(R.drawable.answer_all_right_icon)

            result.findViewById<TextView>(R.id.tv_status)
                .setText(getString(R.string.live_answer_right))
        } else {
//                    作答错误
            result.findViewById<TextView>(R.id.tv_status)
                .setText(getString(R.string.live_answer_wrong))
            result.findViewById<TextView>(R.id.tv_comment)
                .setText(result.context.getString(R.string.wb_work_hard_next))
            result.findViewById<TextView>(R.id.tv_my_answer).setTextColor(
                ColorUtil.getColor(
                    result.context,
                    R.color.color_ff756b
                )
            )
            result.findViewById<ImageView>(R.id.iv_answer)
                .setImageResource(R.drawable.answer_error_icon)
        }
    }

    companion object {


        /**
         * Keys are zero-based option indexes that map to the letter shown for that option.
         */
        private val LETTERS_BY_INDEX = hashMapOf<Int, String>()
    }

}
