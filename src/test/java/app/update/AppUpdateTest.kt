/*
 * Checks the app update flow under Robolectric against a stub server. Each test edits the server's
 * JSON "update" object and then calls UpdateManager.initUpdate. The check and the download finish
 * off the test thread, so every test polls with waitFor for something it can observe: the
 * UpdateDialog fragment, a started install intent, a log line or a notification. The server starts
 * once per class and is started again on the configured port before each test. setUp also
 * registers a freshly built activity with AppContext's activity stack, so each test needs setUp to
 * have run first.
 */
package app.update

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ProviderInfo
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import app.App
import app.core.AppContext
import app.core.EnvironmentConfig
import app.event.BuildEnv
import com.evvelio.common.R
import com.idlefish.flutterboost.FlutterBoost
import org.junit.After
import org.junit.AfterClass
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import stubserver.StubServer
import testsupport.StubServerSupport
import testsupport.StubServerSupport.waitFor
import java.io.File
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    private lateinit var app: Application
    private lateinit var activity: AppCompatActivity

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = StubServerSupport.startServer()

        @JvmStatic
        @AfterClass
        fun stopServer() = StubServer.stop()
    }

    @Before
    fun setUp() {
        // The port comes from the URI in the server system property. RecordViewActivityTest builds
        // its file URLs from that same property.
        StubServer.start(URI(System.getProperty("classlive.server")).port)
        app = RuntimeEnvironment.getApplication()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AppContext.activityStack.addActivity(activity)
        // The update file provider is attached as at an app start, which drops the roots an earlier test's install cached.
        Robolectric.buildContentProvider(FileProvider::class.java).create(ProviderInfo().apply {
            authority = "com.evvelio.classlive.updateFileProvider"
            grantUriPermissions = true
        })
    }

    /** A download a test started is finished and installed within that test, not in the next one's app. */
    @After
    fun finishDownloads() = StubServerSupport.finishCalls()

    /**
     * Returns null until UpdateManager has added the fragment under the UpdateDialog tag. It is
     * null again once the dialog is dismissed, which the first test relies on after the install
     * starts.
     */
    private fun dialog() = activity.supportFragmentManager.findFragmentByTag("UpdateDialog") as UpdateDialog?

    private fun UpdateDialog.view(id: Int) = requireView().findViewById<TextView>(id)

    /**
     * Tests call addProperty on this object before initUpdate to shape what the next update check
     * receives.
     */
    private fun update() = StubServer.data().getAsJsonObject("update")

    @Test
    fun newerVersionIsPromptedDownloadedAndHandedToTheInstaller() {
        UpdateManager.initUpdate(activity)
        waitFor { dialog() != null }
        val dialog = dialog()!!
        // The title is built from the version name 3.4.0 in the stub's default data. The dismiss
        // button is visible because that default update is not forced.
        assertEquals("发现新版本V3.4.0", dialog.view(R.id.tv_version).text.toString())
        assertEquals(update().get("description").asString, dialog.view(R.id.tv_des).text.toString())
        assertEquals(View.VISIBLE, dialog.view(R.id.tv_quit_update).visibility)

        // The tap downloads into cacheDir/xupdate. The file is compared byte for byte with the
        // stub's copy, and the install intent must reach it through the file provider's content
        // URI.
        dialog.view(R.id.tv_update).performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        val apk = File(app.cacheDir, "xupdate/" + update().get("file").asString)
        assertTrue(File("stubs/server/files", apk.name).readBytes().contentEquals(apk.readBytes()))
        assertEquals("content://com.evvelio.classlive.updateFileProvider/xupdate/" + apk.name, install.data.toString())
        // an ignorable update's dialog closes and the download goes on in the background
        assertNull(dialog())
        assertEquals(app.getString(R.string.common_update_background_tip), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun forcedUpdateCannotBeDismissed() {
        // Setting forceBelowCode to 400 makes the update forced for this build. The dialog then
        // cannot be cancelled and hides its dismiss button.
        update().addProperty("forceBelowCode", 400)
        UpdateManager.initUpdate(activity)
        waitFor { dialog() != null }
        val dialog = dialog()!!
        assertFalse(dialog.isCancelable)
        assertEquals(View.GONE, dialog.view(R.id.tv_quit_update).visibility)

        // Neither a back press nor the tap may close a forced dialog. After the tap, the update
        // button stays disabled while the download runs.
        dialog.requireDialog().onBackPressed()
        dialog.view(R.id.tv_update).performClick()
        assertTrue(dialog.requireDialog().isShowing)
        assertFalse(dialog.view(R.id.tv_update).isEnabled)
    }

    @Test
    fun failedDownloadOffersRetry() {
        update().addProperty("forceBelowCode", 400)
        // missing.apk is not among the stub's files, so the download fails. The button must come
        // back enabled with the retry text, and no installer activity is started.
        update().addProperty("file", "missing.apk")
        UpdateManager.initUpdate(activity)
        waitFor { dialog() != null }
        val button = dialog()!!.view(R.id.tv_update)
        button.performClick()
        waitFor { button.isEnabled }
        assertEquals(app.getString(R.string.common_retry), button.text.toString())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun currentVersionReportsLatest() {
        // The version is written as name-code. Code 330 is not newer than the running build, so
        // only the failure listener's "already the latest version" log line appears and no dialog
        // is shown.
        update().addProperty("version", "3.3.0-330")
        UpdateManager.initUpdate(activity)
        waitFor {
            ShadowLog.getLogs().any { it.msg.contains("CustomUpdateFailureListener:already the latest version") }
        }
        assertNull(dialog())
    }

    @Test
    fun aVersionWithoutADashIsBothItsNameAndItsCode() {
        // With no dash, "400" is used both as the name shown in the title and as the code that is
        // compared, and that code counts as newer.
        update().addProperty("version", "400")
        UpdateManager.initUpdate(activity)
        waitFor { dialog() != null }
        assertEquals("发现新版本V400", dialog()!!.view(R.id.tv_version).text.toString())
    }

    @Test
    fun devBuildChecksThroughTheAnalyticsSdk() {
        // In the DEV environment the check runs through the analytics SDK, which
        // initAnalyticsIfNeeded starts and the native_check_update Flutter route triggers. The
        // result is a notification whose text is the update description, and no UpdateDialog is
        // shown.
        EnvironmentConfig.getInstance().setEnvironment(BuildEnv.DEV)
        (app as App).initAnalyticsIfNeeded()
        FlutterBoost.instance().pushNativeRoute("native_check_update", HashMap())
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        waitFor { notifications.allNotifications.isNotEmpty() }
        val text = notifications.allNotifications[0].extras.getCharSequence("android.text").toString()
        assertEquals(update().get("description").asString, text)
        assertNull(dialog())
    }
}
