/*
 * Switches the answer-sheet panel to its statistics view and fills it from answerInfo with two
 * ring charts and two text labels. Each view is looked up again through the activity's cached
 * il_answer_sheet view on every run. The layout therefore has to contain all the ids used, or
 * setting a property on a missing view throws.
 */
package com.evvelio.agoralivelib.room

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evvelio.agoralivelib.R
import com.evvelio.common.widget.CustomRingChart
import com.evvelio.whiteboardlib.entity.AnswerInfoEntity
import app.core.AppContext
import app.ui.ColorUtil

class AnswerSheetUpdateRunnable(private val answerInfo: AnswerInfoEntity, private val activity: YDLiveRoomActivity) : Runnable {

    override fun run() {

        // 答题统计
        activity.findCachedViewById(R.id.il_answer_sheet)
                .findViewById<LinearLayout>(R.id.ll_list).visibility = View.GONE
        activity.findCachedViewById(R.id.il_answer_sheet)
                .findViewById<LinearLayout>(R.id.ll_my_answer).visibility = View.GONE
        activity.findCachedViewById(R.id.il_answer_sheet)
                .findViewById<LinearLayout>(R.id.ll_result).visibility = View.GONE
        // Of these five sections only ll_assist is left visible; the charts and labels filled
        // below all live inside it.
        activity.findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_assist).visibility = View.VISIBLE
        activity.findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_submit).visibility = View.GONE

        // Submitted count over total: a null submitsNum draws 0 and a null totalNum is replaced by
        // 1, so 12 of 30 submitted gives updateProgress(12, 30) and nothing known gives
        // updateProgress(0, 1).
        activity.findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_assist)
                .findViewById<CustomRingChart>(R.id.crc_answer_count).updateProgress(answerInfo.submitsNum ?: 0, answerInfo.totalNum ?: 1)

        // The accuracy chart gets the color_78dfa4 color before its progress is set; correctRate
        // is converted with toInt() and drawn out of 100, with 0 when it is null.
        activity.findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_assist)
                .findViewById<CustomRingChart>(R.id.crc_accurate_percent).apply {
                    setColor(ColorUtil.getColor(AppContext.application!!, R.color.color_78dfa4))
                }.updateProgress(answerInfo.correctRate?.toInt() ?: 0, 100)

        activity.findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_assist)
                .findViewById<TextView>(R.id.tv_answer_count).apply {
                    // Unlike the chart, nulls are not defaulted in the label: the text is built by
                    // plain string concatenation, so 12 and 30 give "12/30" and a missing count
                    // prints as "null".
                    text = String.format(activity.getString(R.string.wb_answer_count_str),
                            answerInfo.submitsNum.toString() + "/" + answerInfo.totalNum)
                }
        activity.findCachedViewById(R.id.il_answer_sheet).findViewById<LinearLayout>(R.id.ll_assist)
                .findViewById<TextView>(R.id.tv_accurate_percent).apply {
                    // The label uses correctRate's own toString, not the integer drawn on the
                    // chart, and shows "null" when the rate is absent.
                    text = String.format(activity.getString(R.string.wb_accurate_percent_str), answerInfo.correctRate.toString())
                }
    }

}
