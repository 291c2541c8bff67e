/*
 * Adapts XUpdate's IUpdateHttpService to the YDHttp network library. Version checks, update
 * downloads and download cancellation are forwarded to YDHttp, and three private callback classes
 * turn its results back into XUpdate's callback types. Downloads are registered with YDHttpSDK
 * under their URL, which is the key cancelDownload later uses.
 */
package app.update

import com.evvelio.common.R
import com.evvelio.common.update.UpdateParseEntity
import com.evvelio.networklib.YDHttp
import com.evvelio.networklib.YDHttpSDK
import com.evvelio.networklib.callback.DownloadProgressCallBack
import com.evvelio.networklib.callback.SimpleCallBack
import com.evvelio.networklib.exception.ApiException
import com.google.gson.Gson
import app.core.AppContext
import app.ui.ToastUtils
import com.xuexiang.xupdate.proxy.IUpdateHttpService
import com.xuexiang.xutil.file.FileUtils
import com.xuexiang.xutil.net.JsonUtil

class UpdateHttpClient : IUpdateHttpService {
    override fun asyncGet(url: String, params: Map<String, Any>, callBack: IUpdateHttpService.Callback) {
        // YDHttp parses the GET response into UpdateParseEntity, and UpdateInfoCallback turns it
        // back into a JSON string because XUpdate's callback takes a string.
        YDHttp.get(url).params(params)
            .keepJson(true)
            .execute(UpdateInfoCallback(callBack))
    }

    override fun asyncPost(url: String, params: Map<String, Any>, callBack: IUpdateHttpService.Callback) {
        // The params map is serialized by JsonUtil.toJson and sent as a JSON body, whereas the GET
        // variant sends the same map as query params.
        YDHttp.post(url).upJson(JsonUtil.toJson(params))
            .keepJson(true)
            .execute(UpdateStringCallback(callBack))
    }

    override fun download(url: String, path: String, fileName: String, callback: IUpdateHttpService.DownloadCallback) {
        // The request is stored under url so that cancelDownload(url) can find and cancel it.
        YDHttpSDK.addRequest(
                url, YDHttp.downLoad(url)
                .savePath(path)
                .saveName(fileName)
                .isUseBaseUrl(false)
                .execute(UpdateDownloadCallback(callback)))
    }

    override fun cancelDownload(url: String) {
        // The toast appears before cancelling; if application is null, the safe call passes null
        // as the text.
        ToastUtils.showString(AppContext.application?.getString(R.string.app_cancel_update_tip))
        YDHttpSDK.cancelRequest(url)
    }

    private class UpdateInfoCallback(private val callBack: IUpdateHttpService.Callback) : SimpleCallBack<UpdateParseEntity>() {

        override fun onSuccess(updateInfoDTO: UpdateParseEntity?) {
            // A null entity serializes through Gson to the string "null".
            callBack.onSuccess(Gson().toJson(updateInfoDTO))
        }

        override fun onError(e: ApiException) {
            callBack.onError(e)
        }
    }

    private class UpdateStringCallback(private val callBack: IUpdateHttpService.Callback) : SimpleCallBack<String>() {

        override fun onSuccess(s: String?) {
            callBack.onSuccess(s)
        }

        override fun onError(e: ApiException) {
            callBack.onError(e)
        }
    }

    private class UpdateDownloadCallback
    internal constructor(private val callback: IUpdateHttpService.DownloadCallback) : DownloadProgressCallBack<String>() {

        override fun onComplete(path: String) {
            // The saved file path from YDHttp is turned into a File for XUpdate.
            callback.onSuccess(FileUtils.getFileByPath(path))
        }

        override fun onError(e: ApiException) {
            callback.onError(e)
        }

        override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
            // Progress is a fraction from 0 to 1, so 512 of 2048 bytes gives 0.25f; a
            // contentLength of 0 gives NaN or Infinity from float division.
            callback.onProgress(bytesRead * 1.0f / contentLength, contentLength)
        }

        override fun onStart() {
            callback.onStart()
        }

    }
}
