package com.evvelio.classlive

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import app.prefs.AppPrefs
import com.evvelio.usercenter.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import usercenter.dialog.AgreementDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun firstRun() {
        AppPrefs.putBoolean("agreement_agree", false)
        AppPrefs.putString("Login_token", "")
    }

    @Test
    fun firstRunAsksForTheAgreementThenThePermissionsThenOpensLogin() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = activity.supportFragmentManager.findFragmentByTag("AgreementDialog") as AgreementDialog

        dialog.requireView().findViewById<TextView>(R.id.tv_disagree).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.user_check_tip_agreement), latestToast())
        assertEquals(null, shadowOf(activity).lastRequestedPermission)

        dialog.requireView().findViewById<TextView>(R.id.tv_agree).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(MainActivity.FIRST_PERMISSION_REQUEST, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.READ_PHONE_STATE))
        assertTrue(AppPrefs.getBoolean("agreement_agree"))

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
    }

    private fun latestToast(): String =
        ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_content).text.toString()
}
