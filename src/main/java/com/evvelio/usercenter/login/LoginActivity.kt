/*
 * Runs the login screen: it collects an account, a password and a captcha, and passes them to
 * LoginPresenter. The presenter answers through the LoginView callbacks, such as setSubmitEnabled,
 * setLoading, showCaptcha, showError, onLoginSuccess, onAlreadyLoggedIn and onPasswordModified.
 * The remember-password and agreement toggles are saved in AppPrefs, and initState reads them back
 * and refills saved credentials from a key tied to the current environment. Outside production, a
 * long press on the logo lists stored accounts once permissions are granted. Rapid logo taps,
 * counted by rapidClickGuard, open an environment picker that changes the base URL and returns to
 * login. rapidClickGuard is only assigned in initState, so the logo click handler needs initState
 * to have run first.
 */
package com.evvelio.usercenter.login

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.evvelio.common.entity.LoginReqEntity
import com.evvelio.common.entity.LoginResEntity
import com.evvelio.networklib.YDHttpSDK
import com.evvelio.uicorelib.mvp.BaseMVPActivity
import com.evvelio.usercenter.R
import com.google.gson.Gson
import app.core.AppContext
import app.core.EnvironmentConfig
import app.dialog.AccountTipDialog
import app.dialog.LoginDialog
import app.dialog.TipDialog
import app.event.BuildEnv
import app.prefs.LocalStorage
import app.prefs.AppPrefs
import app.base.common.utils.NotificationHelper
import app.prefs.RapidClickGuard
import app.prefs.SessionHelper
import app.prefs.StringUtils
import app.imageloader.transformation.RoundedTransformation
import app.ui.BarUtils
import app.ui.ToastUtils
import app.login.LoginPresenter
import app.login.LoginView
import kotlinx.android.synthetic.main.activity_new_login.*
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 *
 * 登录页面
 */

@Route(path = "/uc/LoginActivity")
class LoginActivity : BaseMVPActivity<LoginView, LoginPresenter>(), LoginView, LoginDialog.LoginCallback,
    RapidClickGuard.RapidClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Holds the state shown by iv_record and is stored as "login_remember"; initState replaces it
     * with the saved value, which defaults to true.
     */
    private var rememberChecked = true//记住密码默认选中
    /**
     * doLogin refuses to submit while this is false; it is stored as "agreement_agree".
     */
    private var agreementChecked = true//用户协议默认选中
    /**
     * Tells which transformation method et_pwd has now: true means the password is masked.
     */
    private var passwordHidden = true//密码是否隐藏，默认为true
    /**
     * Built in initState with 10 and this activity as listener, which then gets onRapidClick.
     */
    private lateinit var rapidClickGuard: RapidClickGuard

    override fun initData() {
        /**
         * 将该activity存入AppContext中的ActivityStack
         */
        AppContext.activityStack.addActivity(this)
        BarUtils.addStatusBarPadding(this, iv_logo)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_new_login
    }

    override fun initListener() {
        et_account.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Each keystroke checks the login button again. Input over 50 characters is cut to its
            // first 50 with the cursor at the end, so pasting 60 characters keeps 50. The setText
            // call fires this watcher again with length 50, which is not over the limit, so it
            // stops there.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshLoginButton()
                if (s?.length ?: 0 > 50) {
                    ToastUtils.showString(String.format(getString(R.string.uc_above_limt_count), 50))
                    et_account.setText(s?.subSequence(0, 50)?.toString())
                    et_account.setSelection(50)
                }
            }

        })
        et_pwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Applies the same 50-character cap and button refresh as the account field.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshLoginButton()
                if (s?.length ?: 0 > 50) {
                    ToastUtils.showString(String.format(getString(R.string.uc_above_limt_count), 50))
                    et_pwd.setText(s?.subSequence(0, 50)?.toString())
                    et_pwd.setSelection(50)
                }
            }

        })
        et_identifying_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Applies the same 50-character cap and button refresh to the captcha field.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshLoginButton()
                if (s?.length ?: 0 > 50) {
                    ToastUtils.showString(String.format(getString(R.string.uc_above_limt_count), 50))
                    et_identifying_code.setText(s?.subSequence(0, 50)?.toString())
                    et_identifying_code.setSelection(50)
                }
            }

        })
        // The IME "done" action on the last field submits the form; returning false leaves the
        // event unconsumed, so the editor's default handling still runs.
        et_identifying_code.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                doLogin()
            }
            false
        }

        // Clearing the text fires the account watcher, so the login button turns disabled.
        iv_account_del.setOnClickListener {
            et_account.setText("")
        }
        iv_pwd_del.setOnClickListener {
            et_pwd.setText("")
        }
        /**
         * 记住密码
         */
        ll_record.setOnClickListener {
            // The icon is drawn for the new state before the flag flips: if the box was checked it
            // now looks unchecked. The new value is then saved so the next initState can restore
            // it.
            if (rememberChecked) {
                iv_record.setBackgroundResource(R.drawable.shape_unselect_bg_r2)
                iv_record.setImageResource(0)
            } else {
                iv_record.setImageResource(R.drawable.uc_select_icon)
                iv_record.setBackgroundResource(R.drawable.shape_select_bg_r2)
            }
            rememberChecked = !rememberChecked
            AppPrefs.putBoolean("login_remember", rememberChecked)
        }

        /**
         * 用户协议
         */
        ll_agreement.setOnClickListener {

            // Same flip-then-save pattern as the remember toggle, kept under "agreement_agree".
            if (agreementChecked) {
                iv_agreement.setBackgroundResource(R.drawable.shape_unselect_bg_r2)
                iv_agreement.setImageResource(0)
            } else {
                iv_agreement.setImageResource(R.drawable.uc_select_icon)
                iv_agreement.setBackgroundResource(R.drawable.shape_select_bg_r2)
            }
            agreementChecked = !agreementChecked
            AppPrefs.putBoolean("agreement_agree", agreementChecked)
        }

        /**
         * 登录
         */
        tv_login.setOnClickListener {
            doLogin()
        }

        /**
         * 刷新验证码
         */
        iv_identifying_code.setOnClickListener {
            // Asks for a new captcha image, which comes back through showCaptcha; the safe call
            // does nothing while presenter is null.
            presenter?.loadCaptcha()
        }

        /**
         * 密码是否显示
         */
        iv_hide.setOnClickListener {
            // Swaps between plain and masked display and the matching eye icon, then puts the
            // cursor after the last character. The cursor step is skipped when the field is empty.
            if (passwordHidden) {
                iv_hide.setImageResource(R.drawable.login_pwd_show)
                et_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                iv_hide.setImageResource(R.drawable.login_pwd_hide)
                et_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            passwordHidden = !passwordHidden

            val pwd = et_pwd.text.toString()
            if (!TextUtils.isEmpty(pwd)) {
                et_pwd.setSelection(pwd.length)
            }
        }

        /**
         * 用户协议
         */
        tv_user_agreement.setOnClickListener {
            // Opens the web view route, passing the screen title and the page address as string
            // extras.
            ARouter.getInstance()
                .build("/web/WebViewActivity")
                .withString("web_view_title", getString(R.string.uc_user_agreement))
                .withString("web_view_url", "https://www.company.example/agreement.html")
                .navigation()
        }


        /**
         * 隐私协议
         */
        tv_secret_agreement.setOnClickListener {
            ARouter.getInstance()
                .build("/web/WebViewActivity")
                .withString("web_view_title", getString(R.string.uc_secert_agreement))
                .withString("web_view_url", "https://www.company.example/policy.html")
                .navigation()
        }

        /**
         * 连续点击弹出环境选择对话框
         */
        iv_logo.setOnClickListener {
            // Each tap is counted by rapidClickGuard, which calls onRapidClick when its condition
            // is met.
            rapidClickGuard.recordClick()
        }

        /**
         * 非正式环境下长按切换已登录的账号
         */
        val config = EnvironmentConfig.getInstance()
        // The long-press handler exists only outside production. Returning true consumes the long
        // press, so the tap counter gets no click from it.
        if (!config.isPro()) {
            iv_logo.setOnLongClickListener {
                requestPermissions()
                return@setOnLongClickListener true
            }
        }

    }

    /**
     * Restores the saved toggles and their icons, and refills saved credentials only when remember
     * is on. It also offers the notification settings, creates rapidClickGuard and marks the app
     * name with the environment.
     */
    override fun initState() {
        AppContext.activityStack.addActivity(this)
        rememberChecked = AppPrefs.getBoolean("login_remember", true)
        agreementChecked = AppPrefs.getBoolean("agreement_agree", true)
        if (rememberChecked) {
            iv_record.setImageResource(R.drawable.uc_select_icon)
            iv_record.setBackgroundResource(R.drawable.shape_select_bg_r2)

            val config = EnvironmentConfig.getInstance()
            // Production uses the key "login_info"; any other environment adds its name, so an
            // environment named TEST reads "login_info_TEST".
            val loginInfoKey = if (config.isPro()) {
                "login_info"
            } else {
                "login_info_" + config.getEnvironment().name
            }
            val dataJson = AppPrefs.getString(loginInfoKey)
            // Only username and password are read from the stored JSON. The captcha field stays
            // empty, so refreshLoginButton keeps the button disabled but shows the eye icon when a
            // password was filled.
            if (dataJson != null) {
                val data = Gson().fromJson(dataJson, LoginReqEntity::class.java)
                if (data != null) {
                    et_account.setText(data.username)
                    et_pwd.setText(data.password)
                    et_account.setSelection(data.username.length)
                    et_pwd.setSelection(data.password.length)
                    refreshLoginButton()
                }
            }

        } else {
            iv_record.setBackgroundResource(R.drawable.shape_unselect_bg_r2)
            iv_record.setImageResource(0)
        }
        if (agreementChecked) {
            iv_agreement.setImageResource(R.drawable.uc_select_icon)
            iv_agreement.setBackgroundResource(R.drawable.shape_select_bg_r2)
        } else {
            iv_agreement.setBackgroundResource(R.drawable.shape_unselect_bg_r2)
            iv_agreement.setImageResource(0)
        }
        // When notifications are off, a tip dialog is shown whose confirm button opens the
        // notification settings.
        if (!NotificationHelper.isEnabled(this)) {

            val tipDialog = TipDialog.newInstance(getString(R.string.uc_notification_tip))
            tipDialog.setCallback(object :TipDialog.TipCallback{
                    override fun onConfirm() {
                        NotificationHelper.openSettings(baseContext)
                    }

                    override fun onCancel() {
                    }
                })
            tipDialog.show(supportFragmentManager, "YDCustomDialog")
        }
        // Created after the listeners are set, so a logo tap before this line would reach an
        // uninitialized property.
        rapidClickGuard = RapidClickGuard(10, this)

        // Set once an environment is picked in showEnvironmentDialog; the label then gets the
        // lowercase environment name in brackets, such as "(test)".
        if (AppPrefs.getBoolean("has_set_environment")) {
            tv_app_name.setText(tv_app_name.text.toString() + "(${EnvironmentConfig.getInstance().getEnvironment().name.toLowerCase()})")
        }
    }

    /**
     * Lets the presenter enable the button again after doLogin has disabled it.
     */
    override fun setSubmitEnabled(enabled: Boolean) {
        tv_login.setEnabled(enabled)
    }

    /**
     * Navigates to the hall route when login succeeds; this method does not finish this activity.
     */
    override fun onLoginSuccess(loginResEntity: LoginResEntity) {
        ARouter.getInstance().build("/uc/HallActivity").navigation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A captcha is requested as soon as the activity is created, and the result arrives in
        // showCaptcha.
        presenter?.loadCaptcha()
    }


    /**
     * Decodes the text after the first comma as Base64 image bytes: for "prefix,payload" only
     * "payload" is decoded. With no comma, substringAfter returns the whole string. Glide loads
     * the bytes with RoundedTransformation(baseContext, 90) into the captcha view, and a null
     * value draws nothing.
     */
    override fun showCaptcha(data: String?) {
        data?.let {
            var imageBytes: ByteArray =
                    Base64.decode(it.substringAfter(","), Base64.DEFAULT)
            val request = Glide
                    .with(baseContext)
                    .load(imageBytes)
                    .dontAnimate()
            request.transform(MultiTransformation(RoundedTransformation(baseContext, 90)))
            request.into(iv_identifying_code)
        }
    }

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter()
    }

    /**
     * 1：老师，2：学生
     */
    private fun getRoleName(roleType: String?): String {
        // Any code other than "1" or "2", null included, gives an empty string, so that account
        // row shows only the account and a trailing space.
        return when (roleType) {
            "1" -> {
                getString(R.string.uc_teacher)
            }
            "2" -> {
                getString(R.string.uc_student)
            }
            else -> {
                ""
            }
        }
    }


    /**
     * 登录
     */
    private fun doLogin(): Boolean {
        // Returns true when stopped by an unchecked agreement and false after submitting. The
        // button is disabled before checkLogin, so it stays disabled until setSubmitEnabled or
        // refreshLoginButton turns it back on.
        if (!agreementChecked) {
            ToastUtils.showString(getString(R.string.uc_read_and_agree_agreement))
            return true
        }
        tv_login.setEnabled(false)
        // Account and password lose only leading and trailing whitespace, while the captcha loses
        // every whitespace character, so " ab 12 " becomes "ab12".
        presenter?.checkLogin(
            et_account.text.toString().trim(),
            et_pwd.text.toString().trim(),
            et_identifying_code.text.toString().replace("\\s".toRegex(), "")
        )
        return false
    }

    /**
     * Confirm from the LoginDialog shown by onAlreadyLoggedIn reads the fields again with the same
     * cleanup as doLogin, calls performLogin and then hides the progress view.
     */
    override fun onConfirm() {
        presenter?.performLogin(
            et_account.text.toString().trim(),
            et_pwd.text.toString().trim(),
            et_identifying_code.text.toString().replace("\\s".toRegex(), "")
        )
        loading_progress.hide()
    }

    /**
     * Cancelling the LoginDialog only hides the progress view; the fields keep their text.
     */
    override fun onCancel() {
        loading_progress.hide()
    }


    override fun setLoading(loading: Boolean) {
        if (loading) {
            loading_progress.show()
        } else {
            loading_progress.hide()
        }
    }

    /**
     * Shows AccountTipDialog; confirming opens the password-change route with the current account
     * and password text, untrimmed.
     */
    override fun showError(msg: String?) {
       AccountTipDialog(object :TipDialog.TipCallback{
           override fun onConfirm() {
               ARouter.getInstance().build("/uc/ModifyPwdActivity")
                   .withString("account_info", et_account.text.toString())
                   .withString("password_info", et_pwd.text.toString())
                   .navigation()
           }

           override fun onCancel() {
           }

       })
            .show(supportFragmentManager, "YDCustomTipDialog")
    }

    /**
     * After a password change, the password and captcha fields are cleared, so login needs new
     * input. A new captcha is loaded whether or not the password was changed.
     */
    override fun onPasswordModified(modified: Boolean) {
        if (modified) {
            et_pwd.setText("")
            et_identifying_code.setText("")
            refreshLoginButton()
        }
        presenter?.loadCaptcha()
    }

    /**
     * The button is enabled with the active background only when all three fields are non-empty;
     * otherwise it is disabled. The eye icon is shown only while the password has text.
     */
    fun refreshLoginButton() {
        if (!TextUtils.isEmpty(et_account.text.toString())
            && !TextUtils.isEmpty(et_pwd.text.toString())
            && !TextUtils.isEmpty(et_identifying_code.text.toString())
        ) {
            tv_login.setBackgroundResource(R.drawable.shape_button_bg_7685f5)
            tv_login.setEnabled(true)
        } else {
            tv_login.setBackgroundResource(R.drawable.shape_button_blue_bg)
            tv_login.setEnabled(false)
        }

        if (StringUtils.isEmpty(et_pwd.text.toString())) {
            iv_hide.visibility = View.GONE
        } else {
            iv_hide.visibility = View.VISIBLE
        }
    }

    /**
     * Back opens the home screen instead of closing this activity, and returning true consumes the
     * key. Other keys go to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val home = Intent(Intent.ACTION_MAIN)
            home.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 申请所需的权限
     */
    private fun requestPermissions() {
        // Below API 23 no runtime request is made, so granted stays true and the list opens at
        // once. If any of the three permissions is missing, the request uses code 33 and the list
        // is not shown yet. @AfterPermissionGranted(33) on showStoredAccounts lets EasyPermissions
        // call it once all are granted.
        var granted = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val perms = arrayOf(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE"
            )
            if (!EasyPermissions.hasPermissions(
                    this, *perms
                )
            ) {
                granted = false
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.common_permissions_tip2),
                    33,
                    *perms
                )
            }
        }

        if (granted) {
            showStoredAccounts()
        }

    }


    /**
     * The results must be passed to EasyPermissions so it can call onPermissionsGranted,
     * onPermissionsDenied and the method annotated with code 33.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(TAG, "onRequestPermissionsResult  ")
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * 展示已经登录成功的账号信息
     */
    @AfterPermissionGranted(33)
    private fun showStoredAccounts() {
        // Each row shows the account and its role name, and a tap is handled by
        // AccountItemClickListener, which gets the list and this activity. A null list shows no
        // dialog.
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Change User")
        val list = LocalStorage.getInstance().accounts
        if (list != null) {
            val roleNames =
                list.map { it.account + " " + getRoleName(it.mainRoleType) }.toTypedArray()
            builder.setItems(roleNames,
                AccountItemClickListener(list, this@LoginActivity))
            val dialog = builder.create()
            dialog.show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Log.d(TAG, "onPermissionsGranted ok")
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Log.d(TAG, "onPermissionsDenied failed")
    }

    companion object {
        const val TAG = "LoginActivity"
    }

    /**
     * The current environment's ordinal is preselected. A choice sets the environment by its
     * index, updates the HTTP base URL and sets "has_set_environment" so initState adds the
     * environment name to the label. After 500 ms it redirects to login through SessionHelper.
     */
    private fun showEnvironmentDialog() {
        var builder = AlertDialog.Builder(this)
        builder.setTitle("Environment Setting")
        builder.setSingleChoiceItems(BuildEnv.values().map { it.name }.toTypedArray(),
            EnvironmentConfig.getInstance().getEnvironment().ordinal)
        { dialog, which ->
            EnvironmentConfig.getInstance()
                .setEnvironment(BuildEnv::class.java.enumConstants?.get(which))
            YDHttpSDK.setBaseUrl(EnvironmentConfig.getInstance().getBaseUrl())
            ToastUtils.showString("已设置成" + BuildEnv.values()[which].name + "环境,马上重启app")
            AppPrefs.putBoolean("has_set_environment", true)
            dialog.dismiss()

            handler.postDelayed({
                SessionHelper.redirectToLogin(application)
            }, 500)
        }
        val dialog = builder.create()
        // Touching outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Callback from rapidClickGuard; it opens the environment picker.
     */
    override fun onRapidClick() {
        showEnvironmentDialog()
    }

    override fun onAlreadyLoggedIn() {
        // The dialog is shown through runOnUiThread, so it is added on the main thread whichever
        // thread calls this. Its confirm and cancel come back to onConfirm and onCancel in this
        // class.
        runOnUiThread(Runnable {
            val loginDialog = LoginDialog.create()
            loginDialog.setCallback(this)
            loginDialog.show(supportFragmentManager, "YDCustomLoginDialog")
        })
    }
}
