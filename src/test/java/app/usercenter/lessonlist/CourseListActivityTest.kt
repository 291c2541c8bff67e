package app.usercenter.lessonlist

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvelio.usercenter.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

    @Test
    fun aCoursesLessonsAreCountedAndFilteredByStatus() {
        signIn("1001")
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseListActivity::class.java)
            .putExtra("courseId", "c1").putExtra("courseName", "初二数学 · 春季班").putExtra("isAssist", false)
        val activity = Robolectric.buildActivity(CourseListActivity::class.java, intent).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.rv_lesson_list).adapter as CourseDetailAdapter
        fun tab(id: Int) = activity.findViewById<TextView>(id)
        waitFor { adapter.data.size == 10 && tab(R.id.tv_all).text == "全部(12)" }
        assertEquals("直播中(1)", tab(R.id.tv_living).text)
        assertEquals("未开始(4)", tab(R.id.tv_not_started).text)
        assertEquals("已结束(7)", tab(R.id.tv_ended).text)

        tab(R.id.tv_ended).performClick()
        waitFor { adapter.data.size == 7 }
        assertTrue(adapter.data.all { it.status == 3 })
    }
}
