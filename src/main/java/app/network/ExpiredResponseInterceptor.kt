package app.network

import android.annotation.SuppressLint
import android.content.Intent
import app.event.LogoutEvent
import app.prefs.AppPrefs
import app.prefs.StringUtils
import base.bus.RxBus
import base.util.ToastUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.evvelio.networklib.interceptor.BaseExpiredInterceptor
import com.evvelio.networklib.model.ExpiredInfo
import okhttp3.Interceptor
import okhttp3.Response

class ExpiredResponseInterceptor : BaseExpiredInterceptor() {

    companion object {
        const val UNAUTHORIZED_CODE = 401;
    }

    /**
     * The body is lowercased before lookup, so keys are matched in lowercase; the expired type is
     * the numeric state code, 0 when absent.
     */
    override fun isResponseExpired(response: Response?, bodyString: String): ExpiredInfo {

        val bodyStr = bodyString.toLowerCase()
        val state = g.s.b.e.a.d(bodyStr,"state","")
        val state2 = state.toLowerCase()
        val errorCode: Int = g.s.b.e.a.a(state2,"code",0)

        return ExpiredInfo(errorCode).also {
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
                val bodyStr = expiredInfo.bodyString.toLowerCase()
                // These keys contain capitals but are looked up in a lowercased body.
                var pass_word_warn_time = g.s.b.e.a.d(bodyStr,"passwordWarnInterval","");
                val bodyStr2 = expiredInfo.bodyString.toLowerCase()
                var uid = g.s.b.e.a.d(bodyStr2,"id","");
                val bodyStr3 = expiredInfo.bodyString.toLowerCase()
                var msg = g.s.b.e.a.d(bodyStr3,"msg","");
                // With no warn interval, the next warning is scheduled one hour ahead: 1000 * 60 *
                // 60 = 3,600,000 ms.
                if (StringUtils.isEmpty(pass_word_warn_time)){
                    // The warn time is stored per user id, so each account keeps its own schedule.
                    AppPrefs.putLong("pass_word_warn"+uid,
                        System.currentTimeMillis() + 1000 * 60 * 60)
                    if (!StringUtils.isEmpty(msg)){
                        ToastUtils.show(msg)
                    }
                }else{
                    // Zero means no warning was stored yet for this user, so the toast shows and
                    // the interval, in seconds, is saved.
                    if (AppPrefs.getLong("pass_word_warn"+uid)==0L){
                        AppPrefs.putLong("pass_word_warn"+uid,
                            (System.currentTimeMillis() + 1000 * pass_word_warn_time.toLong()))
                        if (!StringUtils.isEmpty(msg)){
                            ToastUtils.show(msg)
                        }
                    }else{
                        // This branch runs only while the stored time is still in the future.
                        if (System.currentTimeMillis() - AppPrefs.getLong("pass_word_warn"+uid)<0){
                            AppPrefs.putLong("pass_word_warn"+uid,(System.currentTimeMillis() + 1000 * pass_word_warn_time.toLong()))
                            if (!StringUtils.isEmpty(msg)){
                                ToastUtils.show(msg)
                            }
                        }
                    }
                }
            }
            // These codes force re-login: the task is cleared, then a logout event is broadcast.
            5004005,5004006->{
                ARouter.getInstance().build("/uc/LoginActivity").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
                RxBus.send(LogoutEvent(true));
            }

            UNAUTHORIZED_CODE->{
                ARouter.getInstance().build("/uc/LoginActivity").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
                RxBus.send(LogoutEvent(true));
            }
        }


        // Returning null leaves the original response in place for every case.
        return null
    }

}
