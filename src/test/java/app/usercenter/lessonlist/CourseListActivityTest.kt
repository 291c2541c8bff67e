/*
 * Opens CourseListActivity for course c1 as signed-in user 1001 against the stub server and checks
 * its lesson list. It covers the per-status counts in the tab labels, filtering by tab, paging
 * with load-more, and how CourseDetailAdapter binds a row's status. The first page holds 10 of the
 * course's 12 lessons, so one load-more brings the last 2 and the list then reports no more pages.
 * One test instead checks BaseViewStub on its own.
 */
package app.usercenter.lessonlist

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvelio.usercenter.R
import com.evvelio.common.widget.BaseViewStub
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.StubServerSupport.signIn
import testsupport.StubServerSupport.startServer
import testsupport.StubServerSupport.waitFor

@RunWith(RobolectricTestRunner::class)
class CourseListActivityTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = startServer()
    }

    private lateinit var activity: CourseListActivity
    private lateinit var adapter: CourseDetailAdapter

    private fun tab(id: Int) = activity.findViewById<TextView>(id)

    @Before
    fun openTheCourse() {
        signIn("1001")
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseListActivity::class.java)
            .putExtra("courseId", "c1").putExtra("courseName", "初二数学 · 春季班").putExtra("isAssist", false)
        activity = Robolectric.buildActivity(CourseListActivity::class.java, intent).setup().get()
        adapter = activity.findViewById<RecyclerView>(R.id.rv_lesson_list).adapter as CourseDetailAdapter
    }

    @Test
    fun aCoursesLessonsAreCountedAndFilteredByStatus() {
        // The tab labels count the whole course, 12 = 1 live + 4 not started + 7 ended, while the
        // adapter holds only the first page of 10.
        waitFor { adapter.data.size == 10 && tab(R.id.tv_all).text == "全部(12)" }
        assertEquals("直播中(1)", tab(R.id.tv_living).text)
        assertEquals("未开始(4)", tab(R.id.tv_not_started).text)
        assertEquals("已结束(7)", tab(R.id.tv_ended).text)

        tab(R.id.tv_ended).performClick()
        waitFor { adapter.data.size == 7 }
        // Status 3 is the ended state, so after the ended tab every row the adapter holds must
        // carry it.
        assertTrue(adapter.data.all { it.status == 3 })
    }

    @Test
    fun theLastPageEndsLoadingMoreAndARecycledRowShowsItsOwnStatus() {
        waitFor { adapter.data.size == 10 }
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.srl_refresh)
        refresh.autoLoadMore()
        waitFor { adapter.data.size == 12 }
        // After the last page has arrived, autoLoadMore returns false because no more data is left
        // to request.
        assertFalse(refresh.autoLoadMore())

        val list = activity.findViewById<RecyclerView>(R.id.rv_lesson_list)
        // A holder made outside the RecyclerView is bound twice in a row. This shows that binding
        // sets tv_status from each lesson rather than keeping the previous row's state.
        val row = adapter.createViewHolder(list, adapter.getItemViewType(0))
        val soon = adapter.data.indexOfFirst { it.status == 2 }
        // A not-started lesson (status 2) that starts ten minutes from now hides its status label.
        // An ended lesson bound next to the same holder shows the label again.
        adapter.data[soon].startTime = System.currentTimeMillis() + 600_000
        adapter.bindViewHolder(row, soon)
        assertEquals(View.GONE, row.getView<View>(R.id.tv_status).visibility)
        adapter.bindViewHolder(row, adapter.data.indexOfFirst { it.status == 3 })
        assertEquals(View.VISIBLE, row.getView<View>(R.id.tv_status).visibility)
    }

    @Test
    fun aStubSwappedForAViewHandsItsVisibilityToThatView() {
        val stub = BaseViewStub(activity, null)
        FrameLayout(activity).addView(stub)
        val empty = View(activity)
        // After setStubView, visibility set on the stub is passed on to the swapped-in view.
        stub.setStubView(empty)
        stub.visibility = View.GONE
        assertEquals(View.GONE, empty.visibility)
    }

    @Test
    fun aFilterChosenWhileTheListIsLoadingIsTheOneShown() {
        waitFor { adapter.data.size == 10 }
        // The ended tab and then the live tab are tapped before the first reply arrives. The list
        // must end up showing the single live lesson, not the ended lessons whose answer may come
        // later.
        tab(R.id.tv_ended).performClick()
        tab(R.id.tv_living).performClick()
        waitFor { adapter.data.size == 1 && adapter.data[0].status == 1 }
    }
}
