/*
 * Callbacks the lesson-list presenter uses to deliver pages, the empty state, lesson counts and
 * join results. loadedCount gives the number of records already shown, which the presenter reads
 * to work out hasMore.
 */
package app.usercenter.lessonlist

import android.view.View
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.usercenter.course.LessonCountEntity
import com.evvelio.usercenter.course.RecordEntity

interface CourseListView {
    /**
     * 显示直播列表项
     */
    fun showLessons(lessons:ArrayList<RecordEntity>,hasMore:Boolean,isFirstPage:Boolean)
    fun showEmpty()

    fun showLessonCount(countEntity: LessonCountEntity)

    val loadedCount: Int

    fun joinRoomSuccess(resEntity: JoinRoomResEntity,view: View)
    /**
     * 进入直播失败
     */
    fun joinRoomFailed(view: View)
}
