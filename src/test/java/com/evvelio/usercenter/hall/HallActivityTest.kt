/*
 * Opens the hall as user 1001 and runs its course list fragment against the stub server. @Before
 * waits for the fragment's view, and each test then waits until the first page is bound: a
 * fast-room entry followed by the server's courses. Tests cover row clicks and the more button,
 * paging with load more, a refresh racing a page load, rebuilding the view from a detach and
 * attach, and joining by class code. Stub data changed in a test is restored in finally.
 */
package com.evvelio.usercenter.hall

import android.Manifest
import android.os.Looper
import app.core.AppConfigHolder
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvelio.networklib.YDHttp
import com.evvelio.usercenter.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testsupport.StubServerSupport.navigation
import testsupport.StubServerSupport.signIn
import testsupport.StubServerSupport.startServer
import testsupport.StubServerSupport.waitFor
import usercenter.course.CourseAdapter
import usercenter.course.CourseFragment
import usercenter.dialog.JoinRoomDialog

@RunWith(RobolectricTestRunner::class)
class HallActivityTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = startServer()
    }

    private lateinit var fragment: CourseFragment

    @Before
    fun openTheHall() {
        signIn("1001")
        val activity = Robolectric.buildActivity(HallActivity::class.java).setup().get()
        // The fragment is added asynchronously, so this waits until a CourseFragment exists and
        // has created its view.
        waitFor { activity.supportFragmentManager.fragments.any { it is CourseFragment && it.view != null } }
        fragment = activity.supportFragmentManager.fragments.first { it is CourseFragment } as CourseFragment
    }

    @Test
    fun theHallShowsMyCoursesAfterTheFastRoomOpensThemAndLoadsTheNextPage() {
        val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.rv_course_list).adapter as CourseAdapter
        waitFor { adapter.data.size == 11 }
        // The first entry is the fast-room row, placed before the server's courses.
        assertEquals(fragment.getString(R.string.uc_fast_room), adapter.data[0].title)
        assertEquals("初二数学 · 春季班", adapter.data[1].title)
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rv_course_list)
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The fast-room row opens the fast-room list, and a course row opens that course's list
        // with its id.
        assertTrue(navigation("/uc/GarbeZoActivity") != null)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(navigation("/uc/CourseListActivity")!!.contains("courseId=c1"))
        // The more button is clicked only once the app config has loaded.
        waitFor { AppConfigHolder.getInstance().appConfig != null }
        fragment.requireView().findViewById<View>(R.id.iv_more).performClick()
        assertTrue(navigation("/flutter/flutterActivity")!!.contains("page_name_key=flutter_user_center"))

        val refresh = fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh)
        // Loading more appends the next page, taking the list from 11 to 13 entries.
        refresh.autoLoadMore()
        waitFor { adapter.data.size == 13 }
        assertEquals("科学实验课", adapter.data[12].title)
        // Once the last page is in, autoLoadMore returns false.
        assertFalse(refresh.autoLoadMore())
    }

    private fun courses() = fragment.requireView().findViewById<RecyclerView>(R.id.rv_course_list).adapter as CourseAdapter

    @Test
    fun aRefreshWhileTheNextPageLoadsStartsAgainFromTheFirstPage() {
        waitFor { courses().data.size == 11 }
        // A refresh starts while the next page is still loading; once both settle the list must be
        // the first page again, 11 entries, not the first page plus the appended one.
        fragment.getPresenter()!!.loadCourses()
        fragment.getPresenter()!!.refreshCourses()
        val calls = YDHttp.getInstance().client.dispatcher()
        // Settled means no running or queued HTTP calls in the client's dispatcher and an idle
        // main looper, so no late page can land after the asserts.
        waitFor { calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle }
        assertEquals(11, courses().data.size)
        assertEquals("初二数学 · 春季班", courses().data[1].title)
    }

    @Test
    fun theCourseListMadeAgainFromTheBackStackStillRefreshes() {
        waitFor { courses().data.size == 11 }
        // The stub course's title is changed so the new load can be told apart from the old one;
        // finally puts the original back for other tests.
        val course = StubServer.data().getAsJsonArray("courses")[0].asJsonObject
        course.addProperty("title", "初二数学 · 暑期班")
        try {
            // Detaching and attaching with commitNow rebuilds the fragment's view from the back
            // stack, and that rebuilt view must still load fresh data.
            fragment.parentFragmentManager.beginTransaction().detach(fragment).commitNow()
            fragment.parentFragmentManager.beginTransaction().attach(fragment).commitNow()
            waitFor { courses().data.size == 11 && courses().data[1].title == "初二数学 · 暑期班" }
        } finally {
            course.addProperty("title", "初二数学 · 春季班")
        }
    }

    @Test
    fun joiningByClassCodeOpensTheRoomOrShowsTheServersMessage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Opens the join dialog from the add button, waits for its view in the child fragment
        // manager, fills in a class code and a name, and submits.
        fun join(classCode: String) {
            fragment.requireView().findViewById<View>(R.id.rl_add).performClick()
            waitFor { fragment.childFragmentManager.findFragmentByTag("JoinRoomDialog")?.view != null }
            val dialog = fragment.childFragmentManager.findFragmentByTag("JoinRoomDialog") as JoinRoomDialog
            dialog.requireView().findViewById<EditText>(R.id.et_class_num).setText(classCode)
            dialog.requireView().findViewById<EditText>(R.id.et_name).setText("小明")
            dialog.requireView().findViewById<TextView>(R.id.tv_join).performClick()
        }

        // An unknown class code shows the server's message as a toast and opens no room.
        join("999 999 999")
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("课堂不存在，请检查课堂码", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_content).text)
        assertNull(navigation("/agoralivelib/YDLiveRoomActivity"))

        // A known class code opens the live room for room r201.
        join("456 789 012")
        waitFor { navigation("/agoralivelib/YDLiveRoomActivity") != null }
        assertTrue(navigation("/agoralivelib/YDLiveRoomActivity")!!.contains("room_info=JoinRoomResEntity(id=r201"))
    }
}
