/*
 * Binds each lesson record into a list row, choosing which of the row's views show from the
 * record's status, its isLate flag and whether the adapter is in teacher mode. convert first
 * resets every status-dependent view to a default. Then one branch (isLate, status 1, 2 or 3)
 * overrides those defaults, and a last step hides the enter/tip area when neither view in it ended
 * up visible. Rows in status 1 and 2 start a Chronometer whose tick listener rewrites its text
 * from the wall clock. Taps on four child views go to the host's child click listener.
 */
package app.usercenter.lessonlist

import android.view.View
import android.widget.Chronometer
import android.widget.TextView
import app.core.EnvironmentConfig
import app.prefs.DateUtils
import app.user.UserSession
import app.imageloader.ImageLoaderUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evvelio.usercenter.R
import com.evvelio.usercenter.course.RecordEntity
import kotlin.math.abs

/**
 * teacherMode is read on every bind, so changing it affects only rows bound afterwards. It shows
 * the class code, picks the enter-room label and widens the early-join window from 15 to 60
 * minutes.
 */
class CourseDetailAdapter(layoutResId: Int, courseDetailList: ArrayList<RecordEntity>,
                          var teacherMode:Boolean) :
    BaseQuickAdapter<RecordEntity, BaseViewHolder>(layoutResId, courseDetailList) {

    /**
     * Taps on these four child views go to the adapter's child click listener, where the host
     * tells them apart by view id.
     */
    init {
        addChildClickViewIds(R.id.tv_live_enter)
        addChildClickViewIds(R.id.rl_report)
        addChildClickViewIds(R.id.iv_copy)
        addChildClickViewIds(R.id.ll_offline)
    }
    override fun convert(holder: BaseViewHolder, item: RecordEntity) {
        holder.setVisible(R.id.ll_class_code,teacherMode)
        // Groups of three from the first nine characters, e.g. "123456789" shows as "123 456 789".
        holder.setText(R.id.tv_class_code, item.classCode.take(9).chunked(3).joinToString(" "))
        holder.setText(R.id.tv_live_title, item.name)
        // Defaults set before the branches below. Rows are recycled, so each view a branch may
        // change is reset here, or a holder would keep the previous record's visibility.
        holder.setGone(R.id.tv_tip, true)
        holder.setGone(R.id.cm_time, item.status!=1)
        holder.setGone(R.id.iv_wave, item.status!=1)
        // The enter button starts visible for every status but 2. The status 2 branch then decides
        // it from the time left before the start.
        holder.setGone(R.id.tv_live_enter, item.status == 2)
        holder.setGone(R.id.tv_status, false)
        // The offline area shows only for a status 1 record when the signed-in user's mainRoleType
        // is 1. A missing session or user counts as not 1.
        holder.setGone(R.id.ll_offline, !(item.status==1&&UserSession.getInstance()?.userBean?.mainRoleType==1))
        // Null and empty offline lists are both treated as none and get the grey colour.
        if (item.offlineStudents.isNullOrEmpty()) {
            holder.setTextColor(R.id.tv_user_offline_count, context.resources.getColor(R.color.color_999999))
        } else {
            holder.setTextColor(R.id.tv_user_offline_count, context.resources.getColor(R.color.color_FD756B))
        }
        //这个状态下判断是否提醒
        if(item.status==3) {
            //已结束
            holder.setGone(R.id.rl_report, item.courseReportRemind=="NO" || item.courseReportRemind == null)
        }else{
            // So the report row shows only for status 3 records whose courseReportRemind is
            // neither "NO" nor null.
            holder.setGone(R.id.rl_report, true)
        }
        // The dot is hidden for "READ", "NO" and null and shown for any other value, whatever the
        // status.
        holder.setGone(R.id.rv_point, item.courseReportRemind=="READ" || item.courseReportRemind == null || item.courseReportRemind=="NO")
        holder.setText(R.id.tv_day, DateUtils.formatDate(item.startTime, "yyyy/MM/dd HH:mm"))
        holder.setText(R.id.tv_teacher_name, item.teacherName)
        // Duration is end minus start in milliseconds, cut to whole seconds; for example, a
        // 45-minute lesson passes 2700.
        holder.setText(R.id.tv_time, DateUtils.formatDuration((item.endTime - item.startTime) / 1000))
        holder.setText(R.id.tv_user_count, (item.studentList?.size ?: 0).toString())
        holder.setText(R.id.tv_user_offline_count, (item.offlineStudents?.size ?: 0).toString())

        var headerUrl: String? = null
        // For example, "img/a.png" becomes baseUrl + "/img/a.png". Any other value, null included,
        // goes to the loader unchanged.
        if (item.teacherPhoto?.contains("img") == true) {//路径含img时拼接主机地址
            headerUrl = EnvironmentConfig.getInstance().baseUrl + "/" + item.teacherPhoto
        } else {
            headerUrl = item.teacherPhoto
        }
        ImageLoaderUtils.loadUrl(headerUrl, holder.getView(R.id.civ_header))
        // isLate wins over the status branches; its row hides the status and the chronometer.
        if (item.isLate) {
            holder.setGone(R.id.cm_time, true)
            holder.setGone(R.id.tv_status, true)
            holder.setGone(R.id.tv_live_enter, false)
            if (!teacherMode) {
                holder.setGone(R.id.tv_tip, false)
            }
            holder.setText(R.id.tv_live_enter, if (teacherMode) context.getString(R.string.uc_enter_live_room) else context.getString(R.string.uc_go_to_class))
            holder.setBackgroundResource(R.id.tv_live_enter, R.drawable.shape_purple_full_bg)
            holder.setTextColorRes(R.id.tv_live_enter, android.R.color.white)
        } else if (item.status==1) {
            ImageLoaderUtils.loadResource(R.drawable.wave_icon, holder.getView(R.id.iv_wave))
            holder.setText(R.id.tv_status, context.getString(R.string.uc_living))
            holder.setTextColorRes(R.id.tv_status, R.color.color_5dcb98)
            holder.setText(R.id.tv_live_enter, if (teacherMode) context.getString(R.string.uc_enter_live_room) else context.getString(R.string.uc_go_to_class))
            holder.setBackgroundResource(R.id.tv_live_enter, R.drawable.shape_purple_full_bg)
            holder.setTextColorRes(R.id.tv_live_enter, android.R.color.white)
            // The tick listener subtracts the base from System.currentTimeMillis, so the time
            // shown depends on realStartTime being epoch milliseconds. The Chronometer's own text
            // is overwritten on each tick.
            holder.getView<Chronometer>(R.id.cm_time).setBase(item.realStartTime)
            holder.getView<Chronometer>(R.id.cm_time).start()
            holder.getView<Chronometer>(R.id.cm_time)?.setOnChronometerTickListener(object : Chronometer.OnChronometerTickListener {
                override fun onChronometerTick(chronometer: Chronometer) {
                    val curTime = System.currentTimeMillis()
                    val elapsedTime: Long = curTime - chronometer.getBase()
                    // Splits elapsed milliseconds into parts. For example, 3,725,000 ms gives h =
                    // 1, m = 125,000 / 60,000 = 2 and s = 5,000 / 1000 = 5, shown as "01:02:05"; a
                    // part under 10 gets a leading zero.
                    val h = (elapsedTime / 3600000).toInt()
                    val m = (elapsedTime - h.toLong() * (60 * 1000 * 60).toLong()).toInt() / (60 * 1000)
                    val s = (elapsedTime - h * (60 * 1000 * 60) - m * (60 * 1000)).toInt() / 1000
                    val hh = if (h < 10) "0$h" else h.toString() + ""
                    val mm = if (m < 10) "0$m" else m.toString() + ""
                    val ss = if (s < 10) "0$s" else s.toString() + ""
                    chronometer.setText("$hh:$mm:$ss")
                }
            })

        } else if (item.status == 2) {
            // abs makes the distance the same before and after startTime, so 10 minutes early and
            // 10 minutes late both give minutes = 10.
            val diff: Long = abs(System.currentTimeMillis() - item.startTime)
            val minutes: Long = diff / (1000 * 60)

            // For example, a student 10 minutes from the start gets 10 < 15 and sees the join
            // button. At 20 minutes only a teacher (limit 60) does.
            if (minutes < (if(teacherMode)60 else 15)) { //时间范围内显示加入课堂按钮
                holder.setGone(R.id.cm_time, false)
                holder.setGone(R.id.tv_status, true)
                holder.setGone(R.id.tv_live_enter, false)
                holder.setText(R.id.tv_live_enter, if (teacherMode) context.getString(R.string.uc_enter_live_room) else context.getString(R.string.uc_join_wait))
                holder.setTextColorRes(R.id.tv_live_enter, R.color.color_333333)
                holder.setBackgroundResource(R.id.tv_live_enter, R.drawable.shape_stroke_bg)
                holder.setText(R.id.tv_status, String.format(context.getString(R.string.uc_after_min_start), minutes))
                holder.setTextColorRes(R.id.tv_status, R.color.color_ffb449)

                // Here the base is startTime, and the listener uses abs, so the clock counts down
                // to the start and then up past it. For example, 90 seconds before the start shows
                // "00:01:30" inside the uc_after_min_start text.
                holder.getView<Chronometer>(R.id.cm_time).setBase(item.startTime)
                holder.getView<Chronometer>(R.id.cm_time).start()
                holder.getView<Chronometer>(R.id.cm_time)?.setOnChronometerTickListener(object : Chronometer.OnChronometerTickListener {
                    override fun onChronometerTick(chronometer: Chronometer) {
                        val curTime = System.currentTimeMillis()
                        val elapsedTime: Long = abs(curTime - chronometer.base)
                        val h = (elapsedTime / 3600000).toInt()
                        val m = (elapsedTime - h.toLong() * (60 * 1000 * 60).toLong()).toInt() / (60 * 1000)
                        val s = (elapsedTime - h * (60 * 1000 * 60) - m * (60 * 1000)).toInt() / 1000
                        val hh = if (h < 10) "0$h" else h.toString() + ""
                        val mm = if (m < 10) "0$m" else m.toString() + ""
                        val ss = if (s < 10) "0$s" else s.toString() + ""

                        var text = "$hh:$mm:$ss"
                        text = String.format(context.getString(R.string.uc_after_min_start), text)
                        chronometer.setText(text)


                    }
                })
            } else {
                //显示未开始
                holder.setGone(R.id.cm_time, true)
                // Outside the window the button and clock are hidden, and only the status text
                // remains, worded differently for teachers and students.
                holder.setGone(R.id.tv_status, false)
                holder.setGone(R.id.tv_live_enter, true)
                if (teacherMode) {
                    holder.setText(R.id.tv_status, context.getString(R.string.uc_before_one_hourse_enter))
                    holder.setTextColorRes(R.id.tv_status, R.color.color_666666)
                } else {
                    holder.setText(R.id.tv_status, context.getString(R.string.uc_un_start))
                    holder.setTextColorRes(R.id.tv_status, R.color.color_999999)
                }

            }
        } else if (item.status == 3) {
            //列表显示已结束,显示回放按钮
            holder.setGone(R.id.tv_live_enter, item.recordingType!=1)
            // The replay button set just above shows only when recordingType is 1. Its text and
            // style are set here either way.
            holder.setText(R.id.tv_status, context.getString(R.string.common_finished))
            holder.setTextColorRes(R.id.tv_status, R.color.color_999999)
            holder.setText(R.id.tv_live_enter, context.getString(R.string.common_view_pass))
            holder.setTextColorRes(R.id.tv_live_enter, R.color.color_333333)
            holder.setBackgroundResource(R.id.tv_live_enter, R.drawable.shape_stroke_bg)
            holder.setTextColorRes(R.id.tv_course_report, R.color.color_333333)
            holder.setBackgroundResource(R.id.tv_course_report, R.drawable.shape_stroke_bg)
        }
        //按钮和提示都隐藏时隐藏该区域
        holder.setGone(R.id.ll_live_record, (holder.getView<TextView>(R.id.tv_live_enter).visibility==View.GONE||holder.getView<TextView>(R.id.tv_live_enter).visibility==View.INVISIBLE)&&
                (holder.getView<TextView>(R.id.tv_tip).visibility==View.GONE||holder.getView<TextView>(R.id.tv_tip).visibility==View.INVISIBLE))
    }




}
