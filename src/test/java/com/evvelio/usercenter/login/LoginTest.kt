/*
 * Drives the login screen under Robolectric against the stub HTTP server, with one user path per
 * test. @BeforeClass starts the server and records its address. Before each test the server is
 * restarted on that port, the login preferences are reset, and a LoginActivity is opened; setup
 * then waits until the server holds the captcha that activity fetched, so StubServer.captcha can
 * read the code back. Each test reads its result from preferences, the server's JSON data,
 * ARouter's logged navigations, started intents, toasts or dialogs found by tag. @After sets the
 * environment back to production for the next test.
 */
package com.evvelio.usercenter.login

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.text.method.HideReturnsTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.dialog.AccountTipDialog
import app.core.EnvironmentConfig
import app.event.BuildEnv
import app.prefs.AppPrefs
import app.prefs.DeviceIdEncoder
import app.prefs.LocalStorage
import com.evvelio.common.entity.UserBeanStorage
import com.evvelio.common.web.WebViewActivity
import com.evvelio.networklib.YDHttp
import com.evvelio.usercenter.R
import com.evvelio.usercenter.modify.ModifyPwdActivity
import com.google.gson.JsonObject
import io.agora.rtc.internal.DeviceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testsupport.StubServerSupport
import testsupport.StubServerSupport.navigation
import testsupport.StubServerSupport.waitFor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = StubServerSupport.startServer()
    }

    /**
     * The encoded device id appears in the captcha request's URL (see captchaRequests) and is the
     * key of that captcha in the server's captchas object.
     */
    private val captchaId = DeviceIdEncoder.encode(DeviceUtils.getDeviceId())
    private lateinit var activity: LoginActivity

    @Before
    fun openLogin() {
        StubServer.start(System.getProperty("classlive.server")!!.substringAfterLast(':').toInt())
        AppPrefs.putString("Login_token", "")
        AppPrefs.putBoolean("agreement_agree", true)
        AppPrefs.putBoolean("login_remember", true)
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Until the server holds this captcha, StubServer.captcha(captchaId) has no code to
        // return, and logIn would send a wrong one.
        waitFor { StubServer.data().getAsJsonObject("captchas").has(captchaId) }
    }

    @After
    fun backToProduction() {
        EnvironmentConfig.getInstance().setEnvironment(BuildEnv.PRO)
        AppPrefs.putBoolean("has_set_environment", false)
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call reads the following one, or
     * null when none is left.
     */
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private fun text(id: Int) = activity.findViewById<TextView>(id)

    /**
     * The default code is read when logIn is called, so it is the captcha currently on the server.
     * The enabled check fails early if a field is left empty, because the button is disabled then.
     */
    private fun logIn(account: String, code: String = StubServer.captcha(captchaId)) {
        text(R.id.et_account).text = account
        text(R.id.et_pwd).text = "Abc12345"
        text(R.id.et_identifying_code).text = code
        assertTrue(text(R.id.tv_login).isEnabled)
        text(R.id.tv_login).performClick()
    }

    private fun dialog(tag: String): DialogFragment {
        waitFor { activity.supportFragmentManager.findFragmentByTag(tag) != null }
        return activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    /**
     * The app's toasts carry a custom view; this returns its tv_content text, or null when there
     * is no toast or no such view.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString()

    @Test
    fun goodInputReachesTheHallAndIsRememberedForTheNextStart() {
        logIn("13800000001")
        waitFor { navigation("/uc/HallActivity") != null }
        assertEquals("1001", AppPrefs.getString("Login_uid"))
        // The token saved in preferences must be one the server issued.
        assertTrue(StubServer.data().getAsJsonObject("tokens").has(AppPrefs.getString("Login_token")))

        // A second screen, opened with login_remember still true, is prefilled with the account
        // and password just used.
        val next = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("13800000001", next.findViewById<EditText>(R.id.et_account).text.toString())
        assertEquals("Abc12345", next.findViewById<EditText>(R.id.et_pwd).text.toString())
    }

    @Test
    fun wrongCaptchaShowsTheMessageAndANewCaptcha() {
        logIn("13800000001", "wrong")
        // A second captcha request, counting the one made on opening, shows that a new captcha was
        // fetched after the refusal.
        waitFor { toast() == "验证码错误" }
        waitFor { captchaRequests() == 2 }
        assertTrue(text(R.id.tv_login).isEnabled)
        assertEquals(null, navigation("/uc/HallActivity"))
    }

    @Test
    fun loggedInElsewhereAsksAndContinuingTakesTheSessionOver() {
        // A live token for user 1001 from another device makes the login ask first. Gson's add
        // stores this same object, so its state can be read after the server changes it.
        val elsewhere = JsonObject()
        elsewhere.addProperty("userId", "1001")
        elsewhere.addProperty("deviceId", "another-device")
        elsewhere.addProperty("state", "live")
        StubServer.data().getAsJsonObject("tokens").add("token-elsewhere", elsewhere)
        logIn("13800000001")
        val asking = dialog("YDCustomLoginDialog")
        // Once the screen's delays have passed, the loading indicator must be hidden while the
        // question is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_progress).visibility)

        asking.requireView().findViewById<TextView>(R.id.tv_continue_login).performClick()
        waitFor { navigation("/uc/HallActivity") != null }
        assertEquals("kicked", elsewhere.get("state").asString)
    }

    @Test
    fun expiredPasswordLeadsToThePasswordChangeWithTheAccount() {
        // For this account the login ends in the tip dialog; its modify button passes the typed
        // account and password on, and no token is saved.
        logIn("13800000002")
        dialog("YDCustomTipDialog").requireView().findViewById<TextView>(R.id.tv_modify).performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ModifyPwdActivity::class.java.name, started.component?.className)
        assertEquals("13800000002", started.getStringExtra("account_info"))
        assertEquals("Abc12345", started.getStringExtra("password_info"))
        assertEquals("", AppPrefs.getString("Login_token"))
    }

    @Test
    fun thePasswordTipIsKeptWhenTheScreenIsRecreated() {
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        // Idling commits the dialog, so recreate can save it and restore it under its tag.
        controller.get().showError("")
        shadowOf(Looper.getMainLooper()).idle()
        controller.recreate()
        assertTrue(controller.get().supportFragmentManager.findFragmentByTag("YDCustomTipDialog") is AccountTipDialog)
    }

    @Test
    fun tenQuickTapsOnTheLogoSwitchTheEnvironmentAndReturnToLogin() {
        repeat(10) { activity.findViewById<View>(R.id.iv_logo).performClick() }
        // The item index is BuildEnv.QA's ordinal, so the list follows the enum's order. Choosing
        // an item restarts LoginActivity and stores the choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(BuildEnv.QA.ordinal)
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
        assertEquals(BuildEnv.QA.ordinal, AppPrefs.getInt("environment_state"))
        assertTrue(AppPrefs.getBoolean("has_set_environment"))
    }

    @Test
    fun tenantRedirectMovesTheClientToTheTenantHost() {
        logIn("13800000004")
        waitFor { navigation("/uc/HallActivity") != null }
        // The tenant host here is the stub server itself, so the override equals the recorded
        // address, and YDHttp's base URL follows it.
        assertEquals(System.getProperty("classlive.server"), EnvironmentConfig.getInstance().baseUrlOverride)
        assertEquals(EnvironmentConfig.getInstance().baseUrlOverride, YDHttp.getInstance().baseUrl)
    }

    /**
     * Counts YDHttp's logged GET lines that hold this device's captcha key. The count grows within
     * a test, so 2 means the opening request plus one more.
     */
    private fun captchaRequests() = ShadowLog.getLogsForTag("YDHttp").count { it.msg.contains("--> GET") && it.msg.contains(captchaId) }

    @Test
    fun captchaTapAgreementTickPasswordHelpersLimitAndBackGoesHome() {
        activity.findViewById<View>(R.id.iv_identifying_code).performClick()
        waitFor { captchaRequests() == 2 }
        // This flips agreement_agree from the true set in openLogin to false, so the login only
        // shows the please-agree toast.
        activity.findViewById<View>(R.id.ll_agreement).performClick()
        assertFalse(AppPrefs.getBoolean("agreement_agree"))
        logIn("13800000001")
        waitFor { toast() == activity.getString(R.string.uc_read_and_agree_agreement) }

        text(R.id.et_pwd).text = "secret"
        text(R.id.et_identifying_code).text = ""
        assertFalse(text(R.id.tv_login).isEnabled)
        activity.findViewById<View>(R.id.iv_hide).performClick()
        assertTrue(text(R.id.et_pwd).transformationMethod is HideReturnsTransformationMethod)
        activity.findViewById<View>(R.id.iv_pwd_del).performClick()
        assertEquals("", text(R.id.et_pwd).text.toString())
        // 51 characters are cut to 50 and the limit toast appears.
        text(R.id.et_account).text = "1".repeat(51)
        assertEquals(50, text(R.id.et_account).text.length)
        waitFor { toast() == activity.getString(R.string.uc_above_limt_count, 50) }

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun longPressOutsideProductionFillsAPreviouslyUsedAccount() {
        // QA mode, a locally stored account and the granted permissions must be in place before
        // the activity is built, so a fresh one replaces the one from openLogin.
        EnvironmentConfig.getInstance().setEnvironment(BuildEnv.QA)
        LocalStorage.getInstance().save(UserBeanStorage("13800000001", "Abc12345", "1"))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.iv_logo).performLongClick()
        val accounts = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("13800000001 " + activity.getString(R.string.uc_teacher), accounts.items[0].toString())
        accounts.clickOnItem(0)
        assertEquals("13800000001", text(R.id.et_account).text.toString())
        assertEquals("Abc12345", text(R.id.et_pwd).text.toString())
    }

    @Test
    fun notificationsOffAsksAndOpensTheirSettings() {
        // The check runs while the screen is set up, so notifications are switched off before a
        // fresh activity is built.
        shadowOf(activity.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        dialog("YDCustomDialog").requireView().findViewById<TextView>(R.id.tv_ok).performClick()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started().action)
    }

    @Test
    fun agreementLinkOpensTheWebPageWithItsTitleAndAddress() {
        text(R.id.tv_user_agreement).performClick()
        // The page is built from the intent the link started, so it gets the title and address
        // that the login screen sent.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, started()).setup().get()
        assertEquals(activity.getString(R.string.uc_user_agreement), page.findViewById<TextView>(R.id.tv_title).text.toString())
        waitFor { shadowOf(page.webView).lastLoadedUrl == "https://www.company.example/agreement.html" }
    }
}
