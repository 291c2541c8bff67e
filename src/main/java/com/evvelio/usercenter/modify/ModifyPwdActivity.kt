/*
 * Screen where the user types a new password twice and submits it through the presenter, along
 * with the account and current password taken from the launching intent. Both fields are capped at
 * 16 characters, and after each edit the submit button is enabled and restyled only when both hold
 * 8 to 16 characters. Submitting first compares the two entries; on a match it disables the button
 * and hands the check to PasswordPresenter, which answers through the PasswordView callbacks. On
 * success an event goes out on the event bus and the screen closes.
 */
package com.evvelio.usercenter.modify

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.store.EventBusHolder
import app.ui.BarUtils
import app.ui.ToastUtils
import app.account.password.PasswordPresenter
import app.account.password.PasswordView
import com.alibaba.android.arouter.facade.annotation.Route
import com.evvelio.uicorelib.mvp.BaseMVPActivity
import com.evvelio.usercenter.R

/**
 * ARouter opens this screen by this path, and callers must supply the two extras read in initData.
 */
@Route(path = "/uc/ModifyPwdActivity")
class ModifyPwdActivity : BaseMVPActivity<PasswordView, PasswordPresenter>(), PasswordView {

    internal var password: String? = null
    internal var account: String? = null

    override fun initData() {
        BarUtils.addStatusBarPadding(this, findViewById<RelativeLayout>(R.id.rl_title))

        BarUtils.setTransparentStatusBar(this)

        intent.apply {
            // Either extra is null if the intent lacks it, and that null is passed unchanged to
            // checkPassword.
            account = getStringExtra("account_info")
            password = getStringExtra("password_info")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_modify_pwd
    }

    /**
     * Presenter loading callback: the submit button cannot be tapped while a request is running.
     */
    override fun setPasswordLoading(isLoading: Boolean) {
        findViewById<TextView>(R.id.tv_modify).isEnabled = !isLoading
    }


    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_modify).setOnClickListener {
            // Mismatched entries stop here with a toast, the button stays enabled and no request
            // is made.
            if (findViewById<EditText>(R.id.et_input).text.toString() != findViewById<EditText>(R.id.et_input_repeat).text.toString()) {
                ToastUtils.showString(getString(R.string.uc_error_input))
                return@setOnClickListener
            }
            // Only setPasswordLoading(false) or a later edit in either field enables the button
            // again.
            findViewById<TextView>(R.id.tv_modify).isEnabled = false

            presenter?.checkPassword(
                account, password,
                findViewById<EditText>(R.id.et_input).text.toString()
            )

        }

        findViewById<TextView>(R.id.tv_login_out).setOnClickListener {
            finish()
        }

        findViewById<EditText>(R.id.et_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Cut the input back to at most 16 characters
                if (s?.length ?: 0 > 16) {
                    ToastUtils.showString(String.format(getString(R.string.uc_above_limt_count), 16))
                    findViewById<EditText>(R.id.et_input).setText(s?.subSequence(0, 16)?.toString())
                    findViewById<EditText>(R.id.et_input).setSelection(16)
                }
                updateModifyButtonState()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        findViewById<EditText>(R.id.et_input_repeat).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Cut the input back to at most 16 characters
                if (s?.length ?: 0 > 16) {
                    ToastUtils.showString(String.format(getString(R.string.uc_above_limt_count), 16))
                    findViewById<EditText>(R.id.et_input_repeat).setText(
                        s?.subSequence(0, 16)?.toString()
                    )
                    findViewById<EditText>(R.id.et_input_repeat).setSelection(16)
                }
                updateModifyButtonState()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })


    }

    override fun initOther() {
    }

    /**
     * A length in 8..16 already means non-empty, so the isEmpty checks repeat that rule; whether
     * the two entries match is checked only on submit.
     */
    internal fun updateModifyButtonState() {
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_input).text.toString()) &&
            !TextUtils.isEmpty(findViewById<EditText>(R.id.et_input_repeat).text.toString())
            && findViewById<EditText>(R.id.et_input).text.toString().length in 8..16
            && findViewById<EditText>(R.id.et_input_repeat).text.toString().length in 8..16
        ) {
            findViewById<TextView>(R.id.tv_modify).setBackgroundResource(R.drawable.shape_login_quit_bg)
            findViewById<TextView>(R.id.tv_modify).isEnabled = true
            return
        }
        findViewById<TextView>(R.id.tv_modify).setBackgroundResource(R.drawable.shape_login_gray_bg)
        findViewById<TextView>(R.id.tv_modify).isEnabled = false
    }

    override fun createPresenter(): PasswordPresenter {
        return PasswordPresenter()
    }


    /**
     * Does nothing, so after a failure the button's state depends on setPasswordLoading alone.
     */
    override fun onChangeFailed() {

    }

    /**
     * ModifyPwdEvent(true) tells subscribers the change succeeded before this screen closes.
     */
    override fun onChangeSucceeded() {
        EventBusHolder.postEvent(ModifyPwdEvent(true))
        finish()
    }
}
