package testsupport

import android.os.Looper
import app.constants.AppConstants
import app.user.UserSession
import com.evvelio.common.entity.UserBean
import com.evvelio.networklib.YDHttp
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubserver.StubServer
import java.time.Duration

/** stubs/server for tests: started on a free loopback port, with a signed-in user; main-looper waits; ARouter's navigations. */
object StubServerSupport {

    /** Call from @BeforeClass, before the app starts, so its base URL is the server's. */
    fun startServer() {
        // Port 0 takes any free port; the port actually taken is what start returns and goes into
        // the URL.
        System.setProperty("classlive.server", "http://127.0.0.1:" + StubServer.start(0))
    }

    /** Signs userId in as a login leaves it: a live token the server holds, and the user's bean. */
    fun signIn(userId: String) {
        val token = "test-token-$userId"
        val record = JsonObject()
        record.addProperty("userId", userId)
        record.addProperty("deviceId", "test")
        record.addProperty("state", "live")
        // The server's token table gets a live record for this token, so requests sent with it
        // match a signed-in user.
        StubServer.data().getAsJsonObject("tokens").add(token, record)
        AppConstants.USER_TOKEN = token
        AppConstants.USER_ID = userId
        // userId must be among the server's users, or first throws NoSuchElementException.
        val user = StubServer.data().getAsJsonArray("users").map { it.asJsonObject }.first { it.get("id").asString == userId }
        UserSession.getInstance().userBean = Gson().fromJson(user, UserBean::class.java)
    }

    /** Runs the main looper, its clock moving on, until condition holds (10 s at most). */
    fun waitFor(condition: () -> Boolean) {
        // The deadline uses wall-clock time because idleFor moves the looper's own clock 50 ms on
        // each pass.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The short real sleep gives background threads, such as the HTTP client's, time to
            // post their results.
            Thread.sleep(10)
        }
    }

    /** Lets each request in flight be answered and its reply handled, so that none lands in the next test's app. */
    fun finishCalls() {
        waitFor { YDHttp.getInstance().client.dispatcher().runningCallsCount() == 0 }
        // A last idle runs the reply handlers posted when the final call ended.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The last navigation ARouter was asked for to path, with its extras, or null. */
    fun navigation(path: String): String? =
        ShadowLog.getLogsForTag("ARouter").lastOrNull { it.msg.startsWith("navigation [$path]") }?.msg
}
