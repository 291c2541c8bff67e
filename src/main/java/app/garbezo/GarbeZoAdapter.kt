/*
 * Binds each GarbeZoEntity row into a list item: title, start time, teacher, duration, user count
 * and teacher photo are always set, then visibility and styling depend on whether the item is late
 * and on its status. Every bind first resets the views that any branch changes and then overrides
 * them, so a recycled holder keeps nothing from an earlier row. The late flag takes priority over
 * status. For status 1 and for status 2 near its start, a Chronometer runs with a tick listener
 * that writes its own hh:mm:ss text. Taps on the enter button and report area go to the host's
 * child click listener.
 */
package app.garbezo

import android.widget.Chronometer
import app.core.EnvironmentConfig
import app.imageloader.ImageLoaderUtils
import app.prefs.DateUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evvelio.usercenter.R
import com.evvelio.usercenter.garbezo.GarbeZoEntity

class GarbeZoAdapter(layoutResId: Int, courseDetailList: ArrayList<GarbeZoEntity>) : BaseQuickAdapter<GarbeZoEntity, BaseViewHolder>(layoutResId, courseDetailList) {

    init {
        // Registering these ids routes taps on the enter button and report area to the host's
        // child click listener, not the item click.
        addChildClickViewIds(R.id.tv_live_enter)
        addChildClickViewIds(R.id.rl_report)

    }

    /**
     * setGone(id, true) hides a view and false shows it. The defaults set next are what a row
     * shows when none of the later branches applies, for example a status outside 1–3.
     */
    override fun convert(helper: BaseViewHolder, item: GarbeZoEntity) {
        //标题
        helper.setText(R.id.tv_live_title, item.name)

        //提示
        helper.setGone(R.id.tv_tip, true)
        //倒计时
        helper.setGone(R.id.cm_time, item.status != 1)
        //开课动画
        helper.setGone(R.id.iv_wave, item.status != 1)
        //进教室按钮
        helper.setGone(R.id.tv_live_enter, item.status == 2)
        //状态
        helper.setGone(R.id.tv_status, false)
        //离线布局
        helper.setGone(R.id.ll_offline, true)
        //课程报告
        if (item.status != 3) {
            // The course report area is shown only for status 3, and then only when
            // courseReportRemind is neither "NO" nor null.
            helper.setGone(R.id.rl_report, true)
        } else {
            helper.setGone(R.id.rl_report, item.courseReportRemind == "NO" || item.courseReportRemind == null)
        }
        //红点提醒
        helper.setGone(R.id.rv_point, item.courseReportRemind == "READ" || item.courseReportRemind == null || item.courseReportRemind == "NO")


        //时间
        helper.setText(R.id.tv_day, DateUtils.formatDate(item.startTime, "yyyy/MM/dd HH:mm"))

        //老师名字
        helper.setText(R.id.tv_teacher_name, item.teacherName)
        //时长
        helper.setText(R.id.tv_time, DateUtils.formatDuration((item.endTime - item.startTime) / 1000))

        //人数和老师头像
        helper.setText(R.id.tv_user_count, (item.userNames?.size ?: 0).toString())
        // A photo path containing "img" gets the base URL and a slash in front, so "img/a.png"
        // becomes baseUrl + "/img/a.png". Any other value, null included, goes to the loader
        // unchanged.
        var userPhotoUrl = item.teacherPhoto
        if (userPhotoUrl != null && userPhotoUrl.contains("img")) {
            userPhotoUrl = EnvironmentConfig.getInstance().baseUrl + "/" + item.teacherPhoto
        }
        ImageLoaderUtils.loadUrl(userPhotoUrl, helper.getView(R.id.civ_header))
        // The late state wins over status: every status-based text, colour and chronometer setup
        // below is skipped for late items, and the status and chronometer are hidden.
        if (item.isLate == true) {
            //迟到
            helper.setGone(R.id.cm_time, true)
            helper.setGone(R.id.tv_status, true)
            helper.setGone(R.id.tv_live_enter, false)
            helper.setGone(R.id.tv_tip, false)
            helper.setText(R.id.tv_live_enter, context.getString(R.string.uc_go_to_class))
            helper.setBackgroundResource(R.id.tv_live_enter, R.drawable.shape_purple_full_bg)
            helper.setTextColorRes(R.id.tv_live_enter, R.color.white)

        } else {
            // Only statuses 1, 2 and 3 are handled; any other value keeps the defaults set above.
            when (item.status) {
                //进行中
                1 -> {
                    ImageLoaderUtils.loadResource(R.drawable.wave_icon, helper.getView(R.id.iv_wave))
                    helper.setText(R.id.tv_status, context.getString(R.string.uc_living))
                    helper.setTextColorRes(R.id.tv_status, R.color.color_5dcb98)
                    helper.setText(R.id.tv_live_enter, context.getString(R.string.uc_go_to_class))
                    helper.setBackgroundResource(R.id.tv_live_enter, R.drawable.shape_purple_full_bg)
                    helper.setTextColorRes(R.id.tv_live_enter, R.color.white)
                    //倒计时
                    val chronometer = helper.getView<Chronometer>(R.id.cm_time)
                    // The base is the epoch start time, not an elapsedRealtime value, so the tick
                    // listener below computes elapsed time from wall-clock time and replaces the
                    // chronometer's own text on every tick.
                    chronometer.base = item.startTime
                    chronometer.start()
                    helper.getView<Chronometer>(R.id.cm_time).onChronometerTickListener = Chronometer.OnChronometerTickListener {
                        //自定义显示格式
                        val time = System.currentTimeMillis() - it.base
                        // Example: 3,725,000 ms gives h = 1, m = 125,000 / 60,000 = 2, s = 5,000 /
                        // 1,000 = 5, shown as "01:02:05". Hours of 10 or more are shown unpadded.
                        val h = (time / 3600000).toInt()
                        val m = ((time - h * 3600000).toInt() / 60000)
                        val s = ((time - h * 3600000 - m * 60000).toInt() / 1000)
                        val hh = if (h < 10) "0" + h else h.toString() + ""
                        val mm = if (m < 10) "0" + m else m.toString() + ""
                        val ss = if (s < 10) "0" + s else "" + s
                        helper.getView<Chronometer>(R.id.cm_time).text = hh + ":" + mm + ":" + ss

                    }
                }
                //未开始
                2 -> {
                    // 迟到x分钟
                    val minute = Math.abs(System.currentTimeMillis() - item.startTime) / (60 * 1000)
                    //当前时间-开始时间<15分钟=迟到开课，否则未开课
                    if (minute < 15) {
                        // Within 15 minutes the countdown and a "join and wait" button with stroke
                        // styling are shown, and the status text is hidden.
                        helper.setGone(R.id.cm_time, false)
                        helper.setGone(R.id.tv_status, true)
                        helper.setGone(R.id.tv_live_enter, false)
                        helper.setText(R.id.tv_live_enter, context.getString(R.string.uc_join_wait))
                        helper.setTextColorRes(R.id.tv_live_enter, R.color.color_333333)
                        helper.setBackgroundResource(R.id.tv_live_enter, R.drawable.shape_stroke_bg)
                        helper.setText(R.id.tv_status, String.format(context.getString(R.string.uc_after_min_start), minute))
                        helper.setTextColorRes(R.id.tv_status, R.color.color_ffb449)

                        val chronometer = helper.getView<Chronometer>(R.id.cm_time)
                        chronometer.base = item.startTime
                        chronometer.start()
                        helper.getView<Chronometer>(R.id.cm_time).onChronometerTickListener = Chronometer.OnChronometerTickListener {
                            //自定义显示格式
                            val time = Math.abs(System.currentTimeMillis() - it.base)
                            val h = (time / 3600000).toInt()
                            val m = ((time - h * 3600000).toInt() / 60000)
                            val s = ((time - h * 3600000 - m * 60000).toInt() / 1000)
                            val hh = if (h < 10) "0" + h else h.toString() + ""
                            val mm = if (m < 10) "0" + m else m.toString() + ""
                            val ss = if (s < 10) "0" + s else "" + s
                            // Reuses the "after N minutes" string (%s) with an hh:mm:ss text.
                            helper.getView<Chronometer>(R.id.cm_time).text = String.format(context.getString(R.string.uc_after_min_start), hh + ":" + mm + ":" + ss)

                        }
                    } else {
                        // When the start is 15 or more minutes away, only the "not started" status
                        // text shows: no countdown and no enter button.
                        helper.setGone(R.id.cm_time, true)
                        helper.setGone(R.id.tv_status, false)
                        helper.setGone(R.id.tv_live_enter, true)
                        helper.setText(R.id.tv_status, context.getString(R.string.uc_un_start))

                    }


                }
                //已结束
                3 -> {
                    //查看回放
                    helper.setGone(R.id.tv_live_enter, item.recordingType != 1)
                    // The enter button, shown above only when recordingType is 1, is restyled here
                    // as the playback button.
                    helper.setText(R.id.tv_status, context.getString(R.string.common_finished))//已结束
                    helper.setTextColorRes(R.id.tv_status, R.color.color_999999)
                    helper.setText(R.id.tv_live_enter, context.getString(R.string.common_view_pass))
                    helper.setTextColorRes(R.id.tv_live_enter, R.color.color_333333)
                    helper.setBackgroundResource(R.id.tv_live_enter, R.drawable.shape_stroke_bg)
                    // These colour and background settings style the report button inside the
                    // report area, whose visibility is set by the courseReportRemind check above.
                    helper.setTextColorRes(R.id.tv_course_report, R.color.color_333333)
                    helper.setBackgroundResource(R.id.tv_course_report, R.drawable.shape_stroke_bg)

                }
            }
        }




    }
}
