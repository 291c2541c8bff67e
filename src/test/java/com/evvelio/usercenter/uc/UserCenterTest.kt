/*
 * Tests the signed-in user's screens and the native routes that Flutter pages push, against the
 * stub server. Before each test the server is restarted, the environment is set to production, and
 * user 1001 is signed in through StubServerSupport.signIn; its token is also saved as the login
 * token. Tests open activities with Robolectric or push routes through FlutterBoost, then read the
 * server's token records, preferences, toasts, started activities and TLogService's upload
 * counter.
 */
package com.evvelio.usercenter.uc

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import android.widget.TextView
import app.constants.AppConstants
import app.core.AppContext
import app.core.EnvironmentConfig
import app.event.BuildEnv
import app.prefs.AppPrefs
import app.prefs.DeviceIdEncoder
import com.alibaba.ha.adapter.service.tlog.TLogService
import com.evvelio.common.baseview.BaseFlutterActivity
import com.evvelio.common.widget.CircleImageView
import com.evvelio.usercenter.R
import com.evvelio.usercenter.aboutus.AboutUsActivity
import com.evvelio.usercenter.hall.HallActivity
import com.evvelio.usercenter.login.LoginActivity
import com.evvelio.usercenter.modify.ModifyPwdActivity
import com.idlefish.flutterboost.FlutterBoost
import io.agora.rtc.internal.DeviceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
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
import testsupport.StubServerSupport
import testsupport.StubServerSupport.navigation
import testsupport.StubServerSupport.signIn
import testsupport.StubServerSupport.waitFor

@RunWith(RobolectricTestRunner::class)
class UserCenterTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = StubServerSupport.startServer()
    }

    @Before
    fun signedIn() {
        StubServer.start(System.getProperty("classlive.server")!!.substringAfterLast(':').toInt())
        EnvironmentConfig.getInstance().setEnvironment(BuildEnv.PRO)
        signIn("1001")
        // signIn sets AppConstants.USER_TOKEN to test-token-1001; saving it here makes the stored
        // session match.
        AppPrefs.putString("Login_token", AppConstants.USER_TOKEN)
        AppPrefs.putBoolean("agreement_agree", true)
    }

    /**
     * Returns the server's own record, whose state reflects later changes. Fetch it before a
     * logout, which empties USER_TOKEN; after that this finds no record.
     */
    private fun token() = StubServer.data().getAsJsonObject("tokens").getAsJsonObject(AppConstants.USER_TOKEN)

    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString()

    private fun startedActivity() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    /**
     * Opens a Flutter container for the user-center page with an empty parameter map, and checks
     * that its fragment was given that page name.
     */
    private fun flutterPage(): BaseFlutterActivity = Robolectric.buildActivity(BaseFlutterActivity::class.java,
        Intent().putExtra("page_name_key", "flutter_user_center").putExtra("router_param_key", HashMap<String, Any>())).setup().get()
        .also { assertEquals("flutter_user_center", it.fragment.url) }

    /**
     * The route finishes the page first; the LoginActivity start is then taken from the
     * started-activity queue, which consumes it.
     */
    private fun assertSentToLogin(page: BaseFlutterActivity) {
        waitFor { page.isFinishing }
        assertEquals(LoginActivity::class.java.name, startedActivity())
    }

    @Test
    fun passwordChangedAndTheOldTokenRefused() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // A login screen with a typed password stays open during the change, and its password
        // field must be cleared afterwards.
        login.findViewById<EditText>(R.id.et_pwd).setText("Abc12345")
        val modify = Robolectric.buildActivity(ModifyPwdActivity::class.java,
            Intent().putExtra("account_info", "13800000001").putExtra("password_info", "Abc12345")).setup().get()
        modify.findViewById<EditText>(R.id.et_input).setText("Newpass123")
        modify.findViewById<EditText>(R.id.et_input_repeat).setText("Newpass123")
        modify.findViewById<TextView>(R.id.tv_modify).performClick()
        waitFor { modify.isFinishing }
        assertEquals(modify.getString(R.string.uc_modify_suc), toast())
        assertEquals("", login.findViewById<EditText>(R.id.et_pwd).text.toString())

        val page = flutterPage()
        // The logout still carries the token from before the change, so the server refuses it and
        // the page sends the user to login with a toast.
        FlutterBoost.instance().pushNativeRoute("native_logout", HashMap())
        assertSentToLogin(page)
        waitFor { toast() == "登录已失效，请重新登录" }
    }

    @Test
    fun passwordExpiryIsWarnedAfterLogin() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The code is readable only once the server holds the captcha for this device's encoded
        // id.
        val captchaId = DeviceIdEncoder.encode(DeviceUtils.getDeviceId())
        waitFor { StubServer.data().getAsJsonObject("captchas").has(captchaId) }
        login.findViewById<EditText>(R.id.et_account).setText("13800000003")
        login.findViewById<EditText>(R.id.et_pwd).setText("Abc12345")
        login.findViewById<EditText>(R.id.et_identifying_code).setText(StubServer.captcha(captchaId))
        login.findViewById<TextView>(R.id.tv_login).performClick()
        waitFor { toast() == "您的密码即将过期，请及时修改" }
        // This account is user 1003, so after the warning a time later than now is stored under a
        // key ending in that id.
        assertTrue(AppPrefs.getLong("pass_word_warn1003") > System.currentTimeMillis())
    }

    @Test
    fun nativeLogoutEndsTheSessionAndOpensLogin() {
        val token = token()
        val page = flutterPage()
        FlutterBoost.instance().pushNativeRoute("native_logout", HashMap())
        assertSentToLogin(page)
        // The logout revokes the server's record and clears both the stored token and the
        // in-memory one.
        assertEquals("revoked", token.get("state").asString)
        assertEquals("", AppPrefs.getString("Login_token"))
        assertEquals("", AppConstants.USER_TOKEN)
    }

    @Test
    fun nativeLoginPageClearsTheSessionAndOpensLogin() {
        val page = flutterPage()
        FlutterBoost.instance().pushNativeRoute("native_login_page", HashMap())
        assertSentToLogin(page)
        assertEquals("", AppPrefs.getString("Login_uid"))
    }

    @Test
    fun nativeUploadLogUploadsTheLogs() {
        // The counter is compared before and after the route; no page needs to be open.
        val before = TLogService.uploadRequests()
        FlutterBoost.instance().pushNativeRoute("native_upload_log", HashMap())
        assertEquals(before + 1, TLogService.uploadRequests())
    }

    @Test
    fun nativeCheckUpdatePromptsTheNewerVersion() {
        val page = flutterPage()
        FlutterBoost.instance().pushNativeRoute("native_check_update", HashMap())
        // The update prompt is a fragment tagged UpdateDialog on the page that pushed the route.
        waitFor { page.supportFragmentManager.findFragmentByTag("UpdateDialog") != null }
    }

    @Test
    fun userCenterShowsTheUserAndLogsOutAfterConfirming() {
        val token = token()
        val center = Robolectric.buildActivity(UserCenterActivity::class.java).setup().get()
        assertEquals("张小明", center.findViewById<TextView>(R.id.tv_name).text.toString())
        // The red marker appears later than setup, hence the wait.
        waitFor { center.findViewById<View>(R.id.rv_red).visibility == View.VISIBLE }

        center.findViewById<View>(R.id.rl_exit).performClick()
        // Exit asks first; only a tap on tv_ok revokes the token and opens login.
        waitFor { center.supportFragmentManager.findFragmentByTag("YDCustomDialog") != null }
        (center.supportFragmentManager.findFragmentByTag("YDCustomDialog") as DialogFragment).requireView()
            .findViewById<View>(R.id.tv_ok).performClick()
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, startedActivity())
        assertEquals("revoked", token.get("state").asString)
        assertEquals("", AppPrefs.getString("Login_token"))
    }

    @Test
    fun theRoundPhotoKeepsTheTransparencyOfItsImage() {
        val center = Robolectric.buildActivity(UserCenterActivity::class.java).setup().get()
        val photo = center.findViewById<CircleImageView>(R.id.civ_header)
        // Even a fully transparent drawable must become a bitmap with an alpha channel.
        assertTrue(photo.drawableToBitmap(ColorDrawable(Color.TRANSPARENT))!!.hasAlpha())
    }

    @Test
    fun aClosedFlutterPageLeavesTheActivityStack() {
        val page = Robolectric.buildActivity(BaseFlutterActivity::class.java,
            Intent().putExtra("page_name_key", "flutter_about_us").putExtra("router_param_key", HashMap<String, Any>())).setup()
        // The stack reports the page as current while it lives, and destroying it must remove it.
        assertSame(page.get(), AppContext.activityStack.currentActivity())
        page.pause().stop().destroy()
        assertNotSame(page.get(), AppContext.activityStack.currentActivity())
    }

    @Test
    fun userCenterOpensItsFlutterPagesAndUploadsTheLogs() {
        val center = Robolectric.buildActivity(UserCenterActivity::class.java).setup().get()
        center.findViewById<View>(R.id.rl_about_us).performClick()
        assertEquals("flutter_about_us", FlutterBoost.instance().openedPages().last().pageName())
        center.findViewById<View>(R.id.rl_help_feedback).performClick()
        // Help-feedback passes the signed-in user's id as a Flutter argument.
        assertEquals("1001", FlutterBoost.instance().openedPages().last().arguments()["userId"])

        val before = TLogService.uploadRequests()
        center.findViewById<View>(R.id.rl_upload_log).performClick()
        assertEquals(before + 1, TLogService.uploadRequests())
        waitFor { toast() == center.getString(R.string.uc_log_upload_success) }
    }

    @Test
    fun expiredTokenSendsAnyScreenToLogin() {
        // Without its token on the server, the hall's request is refused and the screen navigates
        // to login through ARouter.
        StubServer.data().getAsJsonObject("tokens").remove(AppConstants.USER_TOKEN)
        Robolectric.buildActivity(HallActivity::class.java).setup()
        waitFor { navigation("/uc/LoginActivity") != null }
        assertEquals(LoginActivity::class.java.name, startedActivity())
    }

    @Test
    fun aboutUsOpensBothAgreements() {
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        about.findViewById<View>(R.id.rl_user_agreement).performClick()
        // Both rows start the web page; the extras carry the agreement's title and the privacy
        // page's address.
        assertEquals(about.getString(R.string.uc_user_agreement), shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getStringExtra("web_view_title"))
        about.findViewById<View>(R.id.rl_secret_agreement).performClick()
        assertEquals("https://www.learning-portal.example/policy.html", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getStringExtra("web_view_url"))
    }
}
