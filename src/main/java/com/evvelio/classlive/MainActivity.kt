/*
 * The entry screen that sends the user from consent through permissions and login to the hall.
 * Consent read from preferences decides whether an agreement dialog appears first. Then
 * permissions are requested on Android 6 and later, and initHall either routes to login or loads
 * the user profile. The profile request relies on the token copied into AppConstants first. Its
 * success stores the profile in UserSession, which the monitoring setup reads, before opening the
 * hall. Shared state lives in the AppConstants static fields and the UserSession singleton rather
 * than in this activity.
 */
package com.evvelio.classlive

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import app.core.AppContext
import app.core.EnvironmentConfig
import app.constants.AppConstants
import app.update.UpdateManager
import app.user.UserSession
import app.prefs.AppPrefs
import app.prefs.LogUtil
import app.ui.ToastUtils
import usercenter.dialog.AgreementDialog
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.ha.adapter.AliHaAdapter
import com.alibaba.ha.adapter.AliHaConfig
import com.alibaba.ha.adapter.Plugin
import com.alibaba.ha.adapter.service.tlog.TLogLevel
import com.alibaba.ha.adapter.service.tlog.TLogService
import com.evvelio.common.entity.UserBean
import com.evvelio.networklib.YDHttp
import com.evvelio.networklib.callback.SimpleCallBack
import com.evvelio.networklib.exception.ApiException
import com.evvelio.networklib.logs.IOutLogger
import com.evvelio.uicorelib.baseview.SupportActivity
import com.tencent.bugly.crashreport.CrashReport
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : SupportActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Starts true, but onCreate overwrites it from preferences before it is read.
     */
    private var agreed  = true

    companion object {
        const val FIRST_PERMISSION_REQUEST = 32
        const val TAG = "MainActivity"
    }

    /**
     * Reached directly from applyPermissions, through the annotation after a grant, and from
     * onPermissionsDenied, so the app goes on whatever the user decides.
     */
    @AfterPermissionGranted(FIRST_PERMISSION_REQUEST)
    private fun initHall() {
        UpdateManager.initUpdate(this)
        if (!isLoggedIn()) {
            ARouter.getInstance().build("/uc/LoginActivity")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
        } else {
            // Must be set before loadUserInfo, whose Authorization header reads USER_TOKEN.
            AppConstants.USER_TOKEN = UserSession.getInstance().getToken()
            AppConstants.USER_ID = UserSession.getInstance().getUid()
            loadUserInfo()
        }
    }

    /**
     * When some permissions are granted and others denied, both callbacks fire; only this one
     * starts the hall, so the app runs without the missing permissions.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        initHall()
        Log.d(TAG, "onPermissionsDenied failed")
    }

    /**
     * Only logs, because a full grant is handled by the annotated initHall.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Log.d(TAG, "onPermissionsGranted ok")
    }

    private fun applyPermissions() {
        Log.i(TAG, "applyPermissions")
        // Becomes false while a request is pending, so initHall waits for the result callbacks and
        // does not run twice.
        var canStartHall = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val perms = arrayOf<String>(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            if (EasyPermissions.hasPermissions(this, *perms)) {
                Log.i(TAG, "applyPermissions hasPermission")
            } else {
                Log.i(TAG, "applyPermissions requestPermissions")
                EasyPermissions.requestPermissions(
                    this, getString(R.string.request_permission),
                    FIRST_PERMISSION_REQUEST, *perms
                )
                canStartHall = false
            }
        }
        if (canStartHall) {
            initHall()
        }
    }

    /**
     * Being logged in means only that a stored token exists; a null or empty token counts as
     * logged out.
     */
    private fun isLoggedIn() = !TextUtils.isEmpty(UserSession.getInstance().getToken())



    private fun loadUserInfo() {
        // The token goes as a bearer credential, with the configured base URL as the client origin
        // and a fixed zh_CN language; onMainThread lets the callbacks show toasts and navigate.
        YDHttp.post("/service/api/cas/user/info")
            .upJson("")
            .headers("Authorization", "Bearer ${AppConstants.USER_TOKEN}")
            .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().baseUrl)
            .headers("X-Api-Client-Language", "zh_CN")
            .syncRequest(false)
            .onMainThread(true)
            .execute(object : SimpleCallBack<UserBean>() {
                // On failure the toast shows the reason and the login screen follows, so the user
                // can sign in again.
                override fun onError(e: ApiException) {
                    ToastUtils.showString(e.message)
                    ARouter.getInstance().build("/uc/LoginActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
                }

                override fun onSuccess(response: UserBean) {
                    UserSession.getInstance().userBean = response
                    // A null unitId keeps the earlier USER_UNIT_ID instead of clearing it.
                    AppConstants.USER_UNIT_ID = response.unitId ?: AppConstants.USER_UNIT_ID
                    CrashReport.setUserId(response.id)
                    UpdateManager.initUpdate(baseContext)
                    // Both monitoring setups read userBean.mobile as the user nick, so they must
                    // run after userBean is assigned above.
                    initTlogSdkConfig()
                    initApmSdkConfig()
                    ARouter.getInstance().build("/uc/HallActivity").navigation()

                }
            })
    }

    /**
     * Builds the same configuration as initTlogSdkConfig but with a different RSA key resource,
     * registers the apm plugin and starts the adapter with it.
     */
    private fun initApmSdkConfig() {
        val config = AliHaConfig()
        config.appKey = getString(R.string.alh_companion_mobile_clent)
        config.appVersion = "3.3.0"
        config.appSecret = getString(R.string.alh_companion_mobile_secret)
        config.channel = 405.toString()
        config.userNick = UserSession.getInstance().userBean.mobile
        config.application = application
        config.context = applicationContext
        config.isAliyunos = false
        config.rsaPublicKey = getString(R.string.alh_companion_mobile_rsa_key)
        AliHaAdapter.getInstance().addPlugin(Plugin.apm)
        AliHaAdapter.getInstance().openDebug(false)
        AliHaAdapter.getInstance().start(config)
        // Only error-level entries are kept by the log service.
        TLogService.updateLogLevel(TLogLevel.ERROR)
        TLogService.a(false)
    }

    /**
     * Registers the tlog plugin and starts the adapter. It then sends the network library's logs
     * through HttpLogger.
     */
    private fun initTlogSdkConfig() {
        val config = AliHaConfig()
        config.appKey = getString(R.string.alh_companion_mobile_clent)
        config.appVersion = "3.3.0"
        config.appSecret = getString(R.string.alh_companion_mobile_secret)
        config.channel = 405.toString()
        config.userNick = UserSession.getInstance().userBean.mobile
        config.application = application
        config.context = applicationContext
        config.isAliyunos = false
        config.rsaPublicKey = getString(R.string.alh_companion_mobile_rsa_public_key)
        AliHaAdapter.getInstance().addPlugin(Plugin.tlog)
        AliHaAdapter.getInstance().openDebug(false)
        AliHaAdapter.getInstance().start(config)
        TLogService.updateLogLevel(TLogLevel.ERROR)
        YDHttp.getInstance().setLogger(HttpLogger)
    }

    /**
     * Passes each network-library log call to LogUtil unchanged, with "[YDHttp]" as the tag.
     */
    object HttpLogger : IOutLogger {
        override fun log(level: Int, key: String?, value: String?) {
            LogUtil.log(level, "[YDHttp]", key, value)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When another activity sits below this one in the task, it closes at once and skips all
        // setup.
        if (!isTaskRoot) {
            finish()
            return
        }
        setContentView(R.layout.android_activity_main)
        AppContext.activityStack.addActivity(this)

        // Saving true in onAgree means the dialog is skipped on later launches.
        agreed = AppPrefs.getBoolean("agreement_agree")
        if(agreed){
            applyPermissions()
        }else{
            val fragment = AgreementDialog()
            // A dialog that can't be cancelled can't be dismissed with back or an outside tap
            // without a choice.
            fragment.isCancelable = false
            fragment.setCallback(object : AgreementDialog.AgreementCallback {
                override fun onAgree() {
                    AppPrefs.putBoolean("agreement_agree", true)
                    applyPermissions()
                }

                // Disagreeing only shows a hint; permissions and login are not started.
                override fun onDisagree() {
                    ToastUtils.showString(getString(R.string.user_check_tip_agreement))
                }
            })
            fragment.show(supportFragmentManager, "AgreementDialog")
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(TAG, "onRequestPermissionsResult  ")
        // Hands the result to EasyPermissions, which dispatches the granted and denied callbacks
        // and the annotated initHall.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
