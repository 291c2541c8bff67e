package app.prefs

import com.alibaba.ha.adapter.service.tlog.TLogService

/**
 * Uploads the app's logs through the remote log service (Aliyun TLog).
 */
object LogUploader {
    @JvmStatic
    fun uploadLogs() {
        // The "classlive" string is passed to the service on every upload.
        TLogService.positiveUploadTlog("classlive")
    }
}
