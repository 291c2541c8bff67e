/*
 * Shows the signed-in user's profile with a settings list: update check, Flutter about and
 * feedback pages, log upload and logout. As the SessionView, it has SessionPresenter call back
 * into onUpdateParsed, setSessionLoading and onLogoutSucceeded. As the TipDialog callback,
 * confirming the logout dialog reaches onConfirm, which asks the presenter to log out. Profile
 * views are filled in onCreate after super.onCreate, because showUserInfo looks views up by id.
 */
package com.evvelio.usercenter.uc

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import com.alibaba.android.arouter.facade.annotation.Route
import com.evvelio.common.update.UpdateParseEntity
import com.evvelio.common.widget.CircleImageView
import com.evvelio.common.widget.RedPointView
import com.evvelio.uicorelib.mvp.BaseMVPActivity
import com.evvelio.usercenter.R
import com.evvelio.usercenter.login.LoginActivity
import app.account.session.SessionPresenter
import app.account.session.SessionView
import app.core.AppContext
import app.core.EnvironmentConfig
import app.constants.AppConstants
import app.dialog.TipDialog
import app.update.UpdateManager
import app.user.UserSession
import app.prefs.AppPrefs
import app.prefs.LogUploader
import app.prefs.SessionHelper
import app.imageloader.ImageLoaderUtils
import app.ui.BarUtils
import app.ui.ToastUtils
import app.flutter.router.FlutterRouter
import com.xuexiang.xupdate.utils.UpdateUtils
import com.google.gson.Gson

/**
 *   个人中心页面
 */
@Route(path = "/uc/UserCenterActivity")
class UserCenterActivity : BaseMVPActivity<SessionView, SessionPresenter>(), SessionView,
    TipDialog.TipCallback {
    override fun initStatusBar() {
        AppContext.activityStack.addActivity(this)
        // Padding goes on the top bar before the status bar is made transparent, so the bar's
        // content stays below the status bar.
        BarUtils.addStatusBarPadding(this, findViewById<RelativeLayout>(R.id.rl_top))
        BarUtils.setTransparentStatusBar(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_usercenter
    }

    override fun initListener() {
        //返回按钮
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        //检查更新
        findViewById<RelativeLayout>(R.id.rl_version).setOnClickListener {
            // A tap checks through UpdateManager, apart from the presenter check that onCreate
            // starts in production.
            UpdateManager.initUpdate(this)
        }
        //关于我们
        findViewById<RelativeLayout>(R.id.rl_about_us).setOnClickListener(View.OnClickListener {
            // The about page is opened with an empty argument map.
            val map = HashMap<String, Any>()
            //拿到注册组件的实例
            FlutterRouter.getInstance().openPage("flutter_about_us", map)
        })
        //帮助与反馈
        findViewById<RelativeLayout>(R.id.rl_help_feedback).setOnClickListener(View.OnClickListener {
            val map = HashMap<String, Any?>()
            // Headers are turned into one JSON string, so each map value is a string or the user
            // id.
            map["headers"] = Gson().toJson(
                SessionHelper.buildHeaders()
            )
            map["userId"] = UserSession.getInstance().userBean.id
            map["accessToken"] = AppConstants.USER_TOKEN
            map["host"] = EnvironmentConfig.getInstance().baseUrl
            // The language is fixed and does not follow the device locale.
            map["language"] = "zh_CN"

            //拿到注册组件的实例
            FlutterRouter.getInstance().openPage("flutter_feedback", map)
        })
        //上传日志
        findViewById<RelativeLayout>(R.id.rl_upload_log).setOnClickListener(View.OnClickListener {
            val layout = findViewById<RelativeLayout>(R.id.rl_upload_log)
            // The row stays disabled until the delayed callback below enables it again, which
            // stops repeat taps from starting more uploads.
            layout.setEnabled(false)
            ToastUtils.showString(getString(R.string.uc_start_upload_log))
            LogUploader.uploadLogs()
            setSessionLoading(true)
            // Re-enables the row and hides the spinner after a fixed 5 seconds, not when
            // uploadLogs() finishes, so the success toast shows even if the upload is still running
            // or failed.
            handler.postDelayed({
                setSessionLoading(false)
                ToastUtils.showString(getString(R.string.uc_log_upload_success))
                val layout = findViewById<RelativeLayout>(R.id.rl_upload_log)
                layout.setEnabled(true)
            }, 5000L)
        })
        //退出登录
        findViewById<RelativeLayout>(R.id.rl_exit).setOnClickListener(View.OnClickListener {
            // Confirming runs onConfirm, and cancelling runs the empty onCancel.
            val dialog = TipDialog.newInstance(getString(R.string.uc_sure_to_loginout))
            dialog.setCallback(this@UserCenterActivity)
            dialog.show(supportFragmentManager, "YDCustomDialog")
        })
    }


    override fun showUserInfo() {
        val textView = findViewById<TextView>(R.id.tv_name)
        textView.text = UserSession.getInstance().userBean.realName
        val versionView = findViewById<TextView>(R.id.tv_version)
        // This "V" version text stays until onUpdateParsed replaces it with the server's version.
        versionView.text = "V" + UpdateUtils.getVersionName(getApplication())
        val photo = UserSession.getInstance().userBean.photo
        var photoUrl = photo
        // A photo value containing "img" gets the base URL in front, so "img/a.png" becomes
        // baseUrl + "/img/a.png". Any other value, null included, goes to the loader as it is.
        if (photo != null && photo.contains("img")) {
            photoUrl = EnvironmentConfig.getInstance().baseUrl + "/" + photo
        }
        ImageLoaderUtils.loadUrl(photoUrl, findViewById<CircleImageView>(R.id.civ_header))
    }


    override fun createPresenter(): SessionPresenter {
        return SessionPresenter()
    }

    override fun onUpdateParsed(updateParseEntity: UpdateParseEntity) {
        val versionView = findViewById<TextView>(R.id.tv_version)
        versionView.text = String.format(getString(R.string.uc_version_str), updateParseEntity.version)
        // If the version is not the latest, the red dot is shown. If it is the latest, a toast
        // appears and the dot is hidden, and this toast also shows after the automatic check in
        // onCreate.
        if (!updateParseEntity.isLatest) {
            findViewById<RedPointView>(R.id.rv_red).setVisibility(View.VISIBLE)
        } else {
            ToastUtils.showString(getString(R.string.uc_latest_version))
            findViewById<RedPointView>(R.id.rv_red).setVisibility(View.GONE)
        }
    }

    override fun onCancel() {}
    override fun onConfirm() {
        // If the presenter is null, confirming does nothing.
        presenter?.logout()
    }

    /**
     * The androidx ContentLoadingProgressBar may delay show and hold hide for a minimum time, so a
     * very short load may never show the spinner.
     */
    override fun setSessionLoading(isLoading: Boolean) {
        if (isLoading) {
            findViewById<ContentLoadingProgressBar>(R.id.loading_progress).show()
        } else {
            findViewById<ContentLoadingProgressBar>(R.id.loading_progress).hide()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUserInfo()
        // The automatic update check runs only in the production environment.
        if (EnvironmentConfig.getInstance().isPro) {
            presenter?.checkUpdate()
        }
    }

    override fun onLogoutSucceeded() {
        // The token and user id are cleared in memory and in preferences before the login screen
        // starts.
        AppConstants.USER_TOKEN = ""
        AppConstants.USER_ID = ""
        AppPrefs.putString("Login_token", "")
        AppPrefs.putString("Login_uid", "")
        //跳转到登录页面
        val intent = Intent(this, LoginActivity::class.java)
        // NEW_TASK with CLEAR_TASK empties the current task, so Back cannot return to this page
        // after logout.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        this.startActivity(intent)
    }
}
