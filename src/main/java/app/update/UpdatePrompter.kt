package app.update

import androidx.appcompat.app.AppCompatActivity
import app.core.AppContext
import base.util.ToastUtils
import com.evvelio.common.R
import com.xuexiang.xupdate.entity.PromptEntity
import com.xuexiang.xupdate.entity.UpdateEntity
import g.s.a.f.h_2
import java.io.File

/**
 * 自定义版本更新提示器
 */
class UpdatePrompter : g.s.a.f.g_2 {

    private var dialog: UpdateDialog? = null

    override fun a(
        updateEntity: UpdateEntity,
        updateProxy: h_2,
        promptEntity: PromptEntity
    ) {
        // With no foreground activity the prompt is dropped silently.
        val ac = AppContext.activityStack.currentActivity()
        if (ac != null) {
            // The dialog must be built on the UI thread, since the caller may be on a background
            // thread.
            ac.runOnUiThread(
                UpdateRunnable(
                    updateEntity,
                    updateProxy
                )
            )
        }
    }

    inner class UpdateRunnable(
        private val updateEntity: UpdateEntity,
        private val updateProxy: h_2
    ) :Runnable {
        override fun run() {
            // Replaces any earlier dialog reference, so progress updates go to the newest dialog.
            dialog = UpdateDialog.newInstance(updateEntity)
            dialog?.setCallBack(PromptCallback())
            // Assumes the current activity is an AppCompatActivity; any other type throws
            // ClassCastException.
            dialog?.U((AppContext.activityStack.currentActivity() as AppCompatActivity).q1(),"UpdateDialog")
        }

        inner class PromptCallback :UpdateDialog.DialogListener{
            override fun onUpdate() {
                // The download starts through the proxy, with progress sent back to this dialog.
                updateProxy.d(updateEntity,UpdateDownloadCallback());
            }

            override fun onCancel() {}
        }

        inner class UpdateDownloadCallback : g.s.a.g.a {
            override fun onStart() {
                ToastUtils.show(AppContext.application?.getString(R.string.common_update))
            }

            override fun a(progress: Float, total: Long) {
                // Progress is a fraction from 0 to 1, so 0.45 shows as 45.
                dialog?.showProgress((progress * 100).toInt())
            }

            override fun b(file: File?): Boolean {
                dialog?.showFinishState()
                // Returning true lets the update library go on after the download is done.
                return true
            }

            override fun onError(throwable: Throwable?) {
                ToastUtils.show(AppContext.application?.getString(R.string.common_retry_download))
                g.j.a.e_2.d("CustomUpdatePrompter:" + throwable?.message)
                // The button is enabled again so the user can retry.
                dialog?.showRetryState()
            }

        }
    }



}
