/*
 * Logs each update failure's detail message at debug level and takes no other action.
 */
package app.update

import com.elvishew.xlog.XLog
import com.xuexiang.xupdate.entity.UpdateError
import com.xuexiang.xupdate.listener.OnUpdateFailureListener

class UpdateFailureListener : OnUpdateFailureListener {
    /**
     * 当升级过程中出现错误
     */
    override fun onFailure(error: UpdateError) {
        XLog.d("CustomUpdateFailureListener:" + error.getDetailMsg())
    }
}
