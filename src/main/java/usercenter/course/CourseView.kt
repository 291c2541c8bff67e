/*
 * Declares the callbacks through which the presenter delivers course pages or an empty result.
 */
package usercenter.course

import com.evvelio.usercenter.course.CourseEntity

interface CourseView {
    fun showCourses(list: ArrayList<CourseEntity>, hasMore: Boolean, isRefresh: Boolean)
    fun showEmptyCourses()
}
