/*
 * Shows the update prompt as an UpdateDialog on the current activity's UI thread and drives the
 * download from it. UpdateRunnable builds the dialog and stores it in the dialog field. The
 * download callbacks then use that field to show progress, completion or the retry state. Nothing
 * is shown when no activity is current.
 */
package app.update

import androidx.appcompat.app.AppCompatActivity
import app.core.AppContext
import app.ui.ToastUtils
import com.evvelio.common.R
import com.xuexiang.xupdate.entity.PromptEntity
import com.xuexiang.xupdate.entity.UpdateEntity
import com.xuexiang.xupdate.proxy.IUpdatePrompter
import com.xuexiang.xupdate.proxy.IUpdateProxy
import com.xuexiang.xupdate.service.OnFileDownloadListener
import com.elvishew.xlog.XLog
import java.io.File

/**
 * 自定义版本更新提示器
 */
class UpdatePrompter : IUpdatePrompter {

    /**
     * Holds the latest dialog shown; each prompt replaces it, so callbacks update only the newest
     * one.
     */
    private var dialog: UpdateDialog? = null

    override fun showPrompt(
        updateEntity: UpdateEntity,
        updateProxy: IUpdateProxy,
        promptEntity: PromptEntity
    ) {
        val activity = AppContext.activityStack.currentActivity()
        if (activity != null) {
            activity.runOnUiThread(
                UpdateRunnable(
                    updateEntity,
                    updateProxy
                )
            )
        }
    }

    inner class UpdateRunnable(
        private val updateEntity: UpdateEntity,
        private val updateProxy: IUpdateProxy
    ) :Runnable {
        override fun run() {
            dialog = UpdateDialog.newInstance(updateEntity)
            dialog?.setCallBack(PromptCallback())
            // The current activity must be an AppCompatActivity, or the cast throws.
            dialog?.show((AppContext.activityStack.currentActivity() as AppCompatActivity).supportFragmentManager,"UpdateDialog")
        }

        inner class PromptCallback :UpdateDialog.DialogListener{
            override fun onUpdate() {
                updateProxy.startDownload(updateEntity,UpdateDownloadCallback())
                // An ignorable update's dialog closes at once, so its download goes on in the background.
                if (updateEntity.isIgnorable()) updateProxy.backgroundDownload()
            }

            override fun onCancel() {}
        }

        inner class UpdateDownloadCallback : OnFileDownloadListener {
            override fun onStart() {
                ToastUtils.showString(AppContext.application?.getString(R.string.common_update))
            }

            override fun onProgress(progress: Float, total: Long) {
                // Progress arrives as a fraction, so 0.42 is passed to the dialog as 42.
                dialog?.showProgress((progress * 100).toInt())
            }

            override fun onCompleted(file: File?): Boolean {
                dialog?.showFinishState()
                return true
            }

            override fun onError(throwable: Throwable?) {
                ToastUtils.showString(AppContext.application?.getString(R.string.common_retry_download))
                XLog.d("CustomUpdatePrompter:" + throwable?.message)
                // The button is re-enabled with retry text, so tapping it starts a new download
                // through onUpdate.
                dialog?.showRetryState()
            }

        }
    }



}
