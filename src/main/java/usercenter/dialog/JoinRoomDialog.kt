/*
 * Collects a class number and a name, formats the number into space-separated groups of three
 * digits while typing, and posts a join request for the current user. initListeners installs
 * watchers that format the number field and enable the join button only while both fields have
 * text. The join click then hands the number, with spaces removed, and the name to
 * requestJoinRoom. The network callback reports success or failure to JoinRoomCallback and
 * dismisses the dialog by posting to the button, re-enabling it first. showLoading is called
 * before the request, so onJoinSuccess or onJoinFailed is the caller's cue to end it.
 */
package usercenter.dialog

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.constants.AppConstants
import app.core.AppContext
import app.core.EnvironmentConfig
import app.device.DeviceInfo
import app.lifecycle.WindowDialogFragment
import app.user.UserSession
import app.ui.DimenUtils
import app.ui.ToastUtils
import com.evvelio.common.entity.JoinRoomReqEntity
import com.evvelio.common.entity.JoinRoomResEntity
import com.evvelio.networklib.YDHttp
import com.evvelio.networklib.callback.SimpleCallBack
import com.evvelio.networklib.exception.ApiException
import com.evvelio.usercenter.R
import com.google.gson.Gson

class JoinRoomDialog : WindowDialogFragment() {
    private var callback: JoinRoomCallback? = null

    override fun getLayoutId(): Int = R.layout.dialog_join_room

    override fun initData() {
    }

    override fun initViews() {
        // Places the cursor at the start of each field.
        view?.findViewById<EditText>(R.id.et_name)?.setSelection(0)
        view?.findViewById<EditText>(R.id.et_class_num)?.setSelection(0)
    }

    override fun initListeners() {
        view?.findViewById<TextView>(R.id.tv_join)?.setOnClickListener {
            callback?.showLoading()
            // The button stays disabled until a response arrives, so repeated taps send no
            // duplicate requests. The blocks posted in requestJoinRoom re-enable it.
            view?.findViewById<TextView>(R.id.tv_join)?.isEnabled = false
            // Spaces inserted by the watcher are stripped, so "123 456 789" is sent as
            // "123456789".
            val classNum = view?.findViewById<EditText>(R.id.et_class_num)?.text.toString().replace(" ", "")
            val name = view?.findViewById<EditText>(R.id.et_name)?.text.toString()
            requestJoinRoom(classNum, name)
        }

        view?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            dismiss()
        }

        view?.findViewById<EditText>(R.id.et_class_num)?.addTextChangedListener(object : TextWatcher {
            // Holds the text length after the previous change, including any space this watcher
            // inserted.
            private var previousLength = 0
            private var deleting = false

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, removedCount: Int, addedCount: Int) {}

            override fun afterTextChanged(editable: Editable?) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, removedCount: Int, addedCount: Int) {
                val buffer = StringBuffer(charSequence)
                // Equal or shorter length counts as deleting, so the setText from
                // formatClassNumber, which re-enters this method, is not treated as typing.
                deleting = charSequence.length <= previousLength
                if (!deleting)
                    // Typing a 4th, 8th or 12th character puts a space before it: "1234" becomes
                    // "123 4" and "123 4567" becomes "123 456 7".
                    if (charSequence.length % 4 == 0) {
                        buffer.insert(charSequence.length - 1, " ")
                        formatClassNumber(buffer)
                    }
                if (deleting) {
                    // Deleting back to a length that is a multiple of four leaves a trailing
                    // space, as when "123 4" becomes "123 ". That space is removed to give "123".
                    if (charSequence.isNotEmpty() && charSequence.length % 4 == 0) {
                        buffer.deleteCharAt(buffer.length - 1)
                        formatClassNumber(buffer)
                    }
                }
                // Uses the buffer rather than the old text, so the next call compares against the
                // formatted length.
                previousLength = buffer.length
                updateJoinButton()
            }

            fun formatClassNumber(buffer: StringBuffer) {
                // Caps the field at 11 characters, which is nine digits plus two spaces. A 12th
                // typed character gives "123 456 789 0", which is cut back to "123 456 789", and
                // the cursor goes to the end of what was kept.
                view?.findViewById<EditText>(R.id.et_class_num)?.setText(if (buffer.toString().length <= 11) buffer.toString() else buffer.toString().subSequence(0, 11))
                view?.findViewById<EditText>(R.id.et_class_num)?.setSelection(if (buffer.toString().length <= 11) buffer.length else 11)
            }
        })
        view?.findViewById<EditText>(R.id.et_name)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, removedCount: Int, addedCount: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, removedCount: Int, addedCount: Int) {
                updateJoinButton()
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
    }

    override fun onViewReady() {
    }

    override fun getDialogWidth(): Int {
        return (0.8 * DimenUtils.getScreenWidth(AppContext.application!!)).toInt()
    }

    override fun getDialogHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    /**
     * Called from both watchers. An empty field in either one disables the button and switches it
     * to the other background.
     */
    fun updateJoinButton() {
        if (!TextUtils.isEmpty(view?.findViewById<EditText>(R.id.et_class_num)?.text.toString()) &&
            !TextUtils.isEmpty(view?.findViewById<EditText>(R.id.et_name)?.text.toString())
        ) {
            view?.findViewById<TextView>(R.id.tv_join)?.setBackgroundResource(R.drawable.shape_button_bg_7685f5)
            view?.findViewById<TextView>(R.id.tv_join)?.isEnabled = true
        } else {
            view?.findViewById<TextView>(R.id.tv_join)?.setBackgroundResource(R.drawable.shape_button_blue_bg)
            view?.findViewById<TextView>(R.id.tv_join)?.isEnabled = false
        }
    }

    private fun requestJoinRoom(roomNum: String, name: String) {
        // The request entity carries the room number, the name and the logged-in user's id from
        // UserSession.
        val requestData = JoinRoomReqEntity(roomNum, name, UserSession.getInstance().userBean.id)
        YDHttp.post("/service/api/interactive/v1/room/join")
            .headers("Authorization", "Bearer ${AppConstants.USER_TOKEN}")
            .headers("X-Api-Client-Uid", UserSession.getInstance().userBean.id)
            .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().baseUrl)
            .headers("X-Api-Client-Terminal", DeviceInfo.getTerminal())
            .headers("X-Api-Client-Unit-Id", AppConstants.USER_UNIT_ID)
            .syncRequest(false)
            .upJson(Gson().toJson(requestData))
            .onMainThread(true)
            .execute(object : SimpleCallBack<JoinRoomResEntity>() {
                override fun onError(e: ApiException) {
                    // Posting to the button defers the dismiss, and the post is skipped entirely
                    // when the view is already gone, so onJoinFailed is then called at once.
                    if (view == null) callback?.onJoinFailed()
                    view?.findViewById<TextView>(R.id.tv_join)?.post {
                        callback?.onJoinFailed()
                        view?.findViewById<TextView>(R.id.tv_join)?.isEnabled = true
                        dismiss()
                    }
                    // The toast is shown on every error, before any posted block runs.
                    ToastUtils.showString(e.message)
                }

                override fun onSuccess(response: JoinRoomResEntity) {
                    // The callback hears of success at once, and only the dismiss waits for the
                    // post. When the view is already gone, no dismiss is posted.
                    callback?.onJoinSuccess(response)
                    view?.findViewById<TextView>(R.id.tv_join)?.post {
                        view?.findViewById<TextView>(R.id.tv_join)?.isEnabled = true
                        dismiss()
                    }
                }
            })
    }

    /**
     * Returns the dialog for chaining. Without a callback the join click still sends the request,
     * but nothing is notified.
     */
    fun setCallback(callBack: JoinRoomCallback): JoinRoomDialog {
        this.callback = callBack
        return this
    }

    interface JoinRoomCallback {
        fun showLoading()
        fun onJoinSuccess(response: JoinRoomResEntity)
        fun onJoinFailed()
    }
}
