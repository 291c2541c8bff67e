/*
 * Runs MainActivity from a cold start against the stub server and checks where it routes. @Before
 * clears the agreement and login token, so each test starts as a first run unless it sets a token
 * through startLoggedIn. Logged-in tests register a token in the stub's token table, grant
 * permissions so no prompt appears, and then poll the ARouter log and toasts until the route or
 * message shows up.
 */
package com.evvelio.classlive

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import app.constants.AppConstants
import app.prefs.AppPrefs
import app.user.UserSession
import com.evvelio.usercenter.hall.HallActivity
import com.evvelio.usercenter.login.LoginActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testsupport.StubServerSupport
import usercenter.dialog.AgreementDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Starts the server on a free port and publishes its URL before any test builds an
            // activity.
            System.setProperty("classlive.server", "http://127.0.0.1:" + StubServer.start(0))
        }
    }

    @Before
    fun firstRun() {
        // Resets the stored agreement and token, so the agreement dialog and login path are
        // reached unless a test sets them again.
        AppPrefs.putBoolean("agreement_agree", false)
        AppPrefs.putString("Login_token", "")
    }

    /** The start's update checks are answered and prompted here, not in the next test's setup. */
    @After
    fun answerUpdateChecks() = StubServerSupport.finishCalls()

    @Test
    fun firstRunAsksForTheAgreementThenThePermissionsThenOpensLogin() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = activity.supportFragmentManager.findFragmentByTag("AgreementDialog") as AgreementDialog

        // Disagreeing only shows a toast; no permission request is made.
        dialog.requireView().findViewById<TextView>(R.id.tv_disagree).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.user_check_tip_agreement), latestToast())
        assertNull(shadowOf(activity).lastRequestedPermission)

        // Agreeing stores the agreement and asks for permissions under the first-run request code.
        dialog.requireView().findViewById<TextView>(R.id.tv_agree).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(MainActivity.FIRST_PERMISSION_REQUEST, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.READ_PHONE_STATE))
        assertTrue(AppPrefs.getBoolean("agreement_agree"))

        // Every requested permission is answered as denied, and the start still goes on to the
        // login screen.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
    }

    @Test
    fun storedTokenLoadsTheUserFromTheServerAndOpensTheHall() {
        startLoggedIn(serverToken("live"))

        waitFor { routed("/uc/HallActivity") }
        assertEquals(HallActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
        // The user's id, real name and unit all come from the server's record for the stored
        // token's user.
        assertEquals("1001", UserSession.getInstance().userBean.id)
        assertEquals("张小明", UserSession.getInstance().userBean.realName)
        assertEquals("3", AppConstants.USER_UNIT_ID)
    }

    @Test
    fun rejectedTokenShowsTheServersMessage() {
        // A token in the revoked state makes the server reply with a message that is shown as a
        // toast, and the hall is never routed to.
        startLoggedIn(serverToken("revoked"))

        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("登录已失效，请重新登录", latestToast())
        assertFalse(routed("/uc/HallActivity"))
    }

    @Test
    fun aFailedUserLoadShowsTheReasonAndOpensLogin() {
        // The token is live, but its user id has no user record, so loading fails with a reason
        // toast and the start routes to login.
        startLoggedIn(serverToken("live", "9999"))

        waitFor { routed("/uc/LoginActivity") }
        assertEquals("用户不存在", latestToast())
        assertFalse(routed("/uc/HallActivity"))
    }

    /** A token the server holds for userId, in the given state. */
    private fun serverToken(state: String, userId: String = "1001"): String {
        // The token string is built from the state and the user id, so each pair has its own entry
        // and calling again overwrites the same one.
        val token = "start-test-$state-$userId"
        val record = JsonObject()
        record.addProperty("userId", userId)
        record.addProperty("deviceId", "start-test")
        record.addProperty("state", state)
        StubServer.data().getAsJsonObject("tokens").add(token, record)
        return token
    }

    private fun startLoggedIn(token: String) {
        // The agreement is already set and permissions are granted, so the start goes straight to
        // loading the user for the stored token.
        AppPrefs.putBoolean("agreement_agree", true)
        AppPrefs.putString("Login_token", token)
        AppPrefs.putString("Login_uid", "1001")
        shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * Routing is detected from ARouter's log lines, which carry the path in square brackets.
     */
    private fun routed(path: String) = ShadowLog.getLogsForTag("ARouter").any { it.msg.contains("[$path]") }

    /**
     * Polls for up to ten seconds, failing with "timed out" after that; each round idles the main
     * looper and sleeps 20 ms so background requests can post back.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Reads the text from the toast's custom view, so a toast without a view fails here with a
     * null-pointer error.
     */
    private fun latestToast(): String =
        ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_content).text.toString()
}
