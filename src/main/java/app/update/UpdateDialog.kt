/*
 * Dialog fragment that shows an update's version, its size in megabytes and its notes, and reports
 * the user's choice to a DialogListener. newInstance sets updateEntity before the views are
 * filled. It also makes the dialog cancelable only when the update is ignorable. Tapping update on
 * a forced update disables the button. The download callbacks then relabel the button with a
 * percentage through showProgress, or re-enable it through showFinishState or showRetryState.
 */
package app.update

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.core.AppContext
import app.lifecycle.WindowDialogFragment
import app.ui.DimenUtils
import com.evvelio.common.R
import com.xuexiang.xupdate.entity.UpdateEntity

class UpdateDialog : WindowDialogFragment() {

    var updateEntity: UpdateEntity? = null
    private var callBack: DialogListener? = null

    companion object {
        const val TAG = "AppCustomDialog"
        fun newInstance(updateEntity: UpdateEntity): UpdateDialog {
            val dialog = UpdateDialog()
            dialog.updateEntity = updateEntity
            dialog.isCancelable = updateEntity.isIgnorable()
            return dialog
        }
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    fun setCallBack(callBack: DialogListener): UpdateDialog {
        this.callBack = callBack
        return this
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_update
    }

    override fun initParams() {

    }

    override fun initListeners() {
        requireView().findViewById<TextView>(R.id.tv_quit_update).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callBack?.onCancel()
                // Only an ignorable update closes here; otherwise the dialog stays open.
                if (updateEntity?.isIgnorable() == true){
                    dismiss()
                }
            }
        })

        requireView().findViewById<TextView>(R.id.tv_update).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callBack?.onUpdate()
                if (updateEntity?.isIgnorable() == true){
                    dismiss()
                }else{
                    // For a forced update the dialog stays open and the button is disabled, so
                    // repeated taps cannot start more downloads until a finish or retry state
                    // re-enables it.
                    if (requireView().findViewById<TextView>(R.id.tv_update).isEnabled()) {
                        requireView().findViewById<TextView>(R.id.tv_update).setEnabled(false)
                    }
                }
            }
        })
    }

    override fun initViews() {
        requireView().findViewById<TextView>(R.id.tv_version).setText(
            String.format(requireActivity().getString(R.string.common_update_version_str),
                updateEntity?.versionName))
        requireView().findViewById<TextView>(R.id.tv_size).setText(String.format(
            requireActivity().getString(R.string.common_update_package_size),
            (updateEntity?.size?:0L)/1024/1024))
        requireView().findViewById<TextView>(R.id.tv_des).setText(updateEntity?.updateContent)
        // The quit button shows when isIgnorable is true or the entity is null, and is hidden only
        // for a forced update.
        requireView().findViewById<TextView>(R.id.tv_quit_update).visibility = if (updateEntity?.isIgnorable() != false) View.VISIBLE else View.GONE
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getDialogWidth(): Int {
        // The width is fixed at 303 dp converted to pixels, while the height wraps the content.
        return DimenUtils.dpToPx(AppContext.application!!,303f)
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    /**
     * 下载完成后的状态
     */
    fun showFinishState() {
        val updateBtn = view?.findViewById<TextView>(R.id.tv_update)
        // post runs the change on the button's UI thread, so download callbacks can call this from
        // another thread; when the view is gone, nothing happens.
        updateBtn?.post(Runnable {
            view?.findViewById<TextView>(R.id.tv_update)?.setEnabled(true)
            view?.findViewById<TextView>(R.id.tv_update)?.setText(getString(R.string.common_download_finish))
        })
    }

    /**
     * 重试的状态
     */
    fun showRetryState() {
        val updateBtn = view?.findViewById<TextView>(R.id.tv_update)
        updateBtn?.post(Runnable {
            view?.findViewById<TextView>(R.id.tv_update)?.setEnabled(true)
            // Re-enabling lets the user tap again, which calls onUpdate and starts a new download.
            view?.findViewById<TextView>(R.id.tv_update)?.setText(getString(R.string.common_retry))
        })
    }

    /**
     * 更新进度条展示
     */
    fun showProgress(progress: Int) {
        val updateBtn = view?.findViewById<TextView>(R.id.tv_update)
        // The progress number, such as 42, is formatted into the common_update_percent string; the
        // button text changes while the button stays disabled.
        updateBtn?.post(Runnable { updateBtn.setText(String.format(getString(R.string.common_update_percent),progress)) })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface DialogListener {
        fun onUpdate()
        fun onCancel()
    }


}
