/*
 * Handles requests whose success body is ignored: errors show the exception message as a toast,
 * and success does nothing.
 */
package app.liveroom.api

import com.evvelio.networklib.callback.SimpleCallBack
import com.evvelio.networklib.exception.ApiException
import app.ui.ToastUtils

class ErrorLogCallBack : SimpleCallBack<String?>() {
    override fun onError(e: ApiException) {
        ToastUtils.showString(e.message)
    }

    override fun onSuccess(t: String?) {}
}
