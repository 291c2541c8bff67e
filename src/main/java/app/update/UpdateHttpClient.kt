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
import g.s.a.f.e_2

/**
 * Adapts the update interface onto YDHttp; every result goes back through the callback the caller
 * passed in.
 */
class UpdateHttpClient : e_2 {
    override fun a(url: String, params: Map<String, Any>, callBack: e_2.a) {
        YDHttp.get(url).params(params)
            .keepJson(true)
            .execute(UpdateInfoCallback(callBack))
    }

    override fun b(url: String, params: Map<String, Any>, callBack: e_2.a) {
        // The params map is serialized by g.s.b.e.b.b and sent as a JSON body, whereas the GET
        // variant sends the same map as query params.
        YDHttp.post(url).upJson(g.s.b.e.b.b(params))
            .keepJson(true)
            .execute(UpdateStringCallback(callBack))
    }

    override fun c(url: String, path: String, fileName: String, callback: e_2.b) {
        // Registered under its url so the cancel method can find the download by that same url.
        YDHttpSDK.addRequest(
                url, YDHttp.downLoad(url)
                .savePath(path)
                .saveName(fileName)
                .isUseBaseUrl(false)
                .execute(UpdateDownloadCallback(callback)))
    }

    override fun d(url: String) {
        // The toast is shown before cancelling; if AppContext.application is null, the message
        // passed is null.
        ToastUtils.showToast(AppContext.application?.getString(R.string.app_cancel_update_tip))
        YDHttpSDK.cancelRequest(url)
    }

    private class UpdateInfoCallback(private val callBack: e_2.a) : SimpleCallBack<UpdateParseEntity>() {

        override fun onSuccess(updateInfoDTO: UpdateParseEntity?) {
            // The parsed entity is turned back into JSON, so both query paths hand the caller a
            // String.
            callBack.onSuccess(Gson().toJson(updateInfoDTO))
        }

        override fun onError(e: ApiException) {
            callBack.onError(e)
        }
    }

    private class UpdateStringCallback(private val callBack: e_2.a) : SimpleCallBack<String>() {

        override fun onSuccess(s: String?) {
            callBack.onSuccess(s)
        }

        override fun onError(e: ApiException) {
            callBack.onError(e)
        }
    }

    private class UpdateDownloadCallback
    internal constructor(private val callback: e_2.b) : DownloadProgressCallBack<String>() {

        override fun onComplete(path: String) {
            callback.b(g.s.b.d.a.a(path))
        }

        override fun onError(e: ApiException) {
            callback.onError(e)
        }

        override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
            // Progress is a fraction of contentLength; for example, 512 of 2048 bytes gives 0.25.
            callback.a(bytesRead * 1.0f / contentLength, contentLength)
        }

        override fun onStart() {
            callback.onStart()
        }

    }
}
