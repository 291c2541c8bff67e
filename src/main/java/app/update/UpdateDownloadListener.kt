/*
 * Downloader that shows UpdateTipDialog once when a started download is moved to the background.
 */
package app.update

import com.evvelio.common.update.UpdateTipDialog
import com.xuexiang.xupdate.entity.UpdateEntity
import com.xuexiang.xupdate.proxy.impl.DefaultUpdateDownloader
import com.xuexiang.xupdate.service.OnFileDownloadListener

class UpdateDownloadListener : DefaultUpdateDownloader() {
    private var updatePending = false
    override fun backgroundDownload() {
        super.backgroundDownload()
        if (updatePending) {
            updatePending = false
            UpdateTipDialog.show("")
        }
    }

    override fun startDownload(
        updateEntity: UpdateEntity,
        action: OnFileDownloadListener?
    ) {
        super.startDownload(updateEntity, action)
        // Set after the download starts, so only the first backgroundDownload call after each
        // start shows the tip.
        updatePending = true
    }
}
