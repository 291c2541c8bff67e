/*
 * Turns a numeric code in a reply's state object into expiry info, then acts on that info. The
 * 2000201 code shows a throttled warning toast. Codes 5004005 and 5004006 and UNAUTHORIZED_CODE
 * open the login screen and post a LogoutEvent. isResponseExpired reads the code. responseExpired
 * receives the ExpiredInfo built from it, which includes the untouched body, and branches on its
 * expired type. Each user's next-warning time is kept in AppPrefs between calls.
 */
package app.network

import android.annotation.SuppressLint
import android.content.Intent
import app.event.LogoutEvent
import app.prefs.AppPrefs
import app.prefs.StringUtils
import app.store.EventBusHolder
import app.ui.ToastUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.evvelio.networklib.interceptor.BaseExpiredInterceptor
import com.evvelio.networklib.model.ExpiredInfo
import com.xuexiang.xutil.net.JSONUtils
import okhttp3.Interceptor
import okhttp3.Response

class ExpiredResponseInterceptor : BaseExpiredInterceptor() {

    companion object {
        const val UNAUTHORIZED_CODE = 401;
    }

    /**
     * The expired type is the numeric state code, 0 when absent.
     */
    override fun isResponseExpired(response: Response?, bodyString: String): ExpiredInfo {

        // Lowercasing the whole body makes the state and code keys match whatever their case, so a
        // State object with a Code of 401 still yields 401; a missing state or code gives 0.
        val bodyStr = bodyString.toLowerCase()
        val state = JSONUtils.getString(bodyStr,"state","")
        val lowercaseState = state.toLowerCase()
        val errorCode: Int = JSONUtils.getInt(lowercaseState,"code",0)

        return ExpiredInfo(errorCode).also {
            // The original body is stored, not the lowercased one, so responseExpired looks up
            // data, state and msg with exact-case keys.
            it.setExpiredType(errorCode).setBodyString(bodyString)
        }
    }

    @SuppressLint("CheckResult")
    override fun responseExpired(
        response: Response?,
        chain: Interceptor.Chain,
        expiredInfo: ExpiredInfo
    ): Response? {
        when(expiredInfo.expiredType){
            2000201->{
                //密码过期
                // The warn interval and the user id are in the reply's data, the message in its state.
                val dataStr = JSONUtils.getString(expiredInfo.bodyString,"data","")
                // The interval is treated as seconds, since it is multiplied by 1000 below.
                var passwordWarnTime = JSONUtils.getString(dataStr,"passwordWarnInterval","");
                var uid = JSONUtils.getString(dataStr,"id","");
                val stateStr = JSONUtils.getString(expiredInfo.bodyString,"state","")
                var msg = JSONUtils.getString(stateStr,"msg","");
                if (StringUtils.isEmpty(passwordWarnTime)){
                    // With no interval, the next warning is set one hour (3,600,000 ms) ahead and
                    // the message is shown now.
                    AppPrefs.putLong("pass_word_warn"+uid,
                        System.currentTimeMillis() + 1000 * 60 * 60)
                    if (!StringUtils.isEmpty(msg)){
                        ToastUtils.showString(msg)
                    }
                }else{
                    // A stored 0 counts as never warned; for example, an interval of 3600 sets the
                    // next warning 3,600,000 ms from now and shows the message.
                    if (AppPrefs.getLong("pass_word_warn"+uid)==0L){
                        AppPrefs.putLong("pass_word_warn"+uid,
                            (System.currentTimeMillis() + 1000 * passwordWarnTime.toLong()))
                        if (!StringUtils.isEmpty(msg)){
                            ToastUtils.showString(msg)
                        }
                    }else{
                        // Warns again once the stored time has passed.
                        if (System.currentTimeMillis() - AppPrefs.getLong("pass_word_warn"+uid)>=0){
                            AppPrefs.putLong("pass_word_warn"+uid,(System.currentTimeMillis() + 1000 * passwordWarnTime.toLong()))
                            if (!StringUtils.isEmpty(msg)){
                                ToastUtils.showString(msg)
                            }
                        }
                    }
                }
            }
            5004005,5004006->{
                // The clear-task flag drops the current activity stack as the login screen opens,
                // and the event then tells listeners the user is logged out.
                ARouter.getInstance().build("/uc/LoginActivity").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
                EventBusHolder.postEvent(LogoutEvent(true));
            }

            UNAUTHORIZED_CODE->{
                ARouter.getInstance().build("/uc/LoginActivity").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
                EventBusHolder.postEvent(LogoutEvent(true));
            }
        }


        // Null is returned for every code, handled or not.
        return null
    }

}
