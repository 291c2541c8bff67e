/*
 * Assembles shared request parameters and headers from the user session, environment config and
 * device info, and can send the user to the login screen while ending the current process.
 * buildRequestParams embeds buildHeaders' map as a JSON string under "headers".
 */
package app.prefs

import android.content.Context
import android.content.Intent
import android.os.Process
import app.constants.AppConstants
import app.core.AppConfigHolder
import app.core.AppContext
import app.core.EnvironmentConfig
import app.device.DeviceInfo
import app.user.UserSession
import com.evvelio.usercenter.login.LoginActivity
import com.google.gson.Gson
import com.xuexiang.xupdate.utils.UpdateUtils
import io.agora.rtc.internal.DeviceUtils
import java.util.HashMap

/**
 * 会话状态工具
 */
object SessionHelper {

    /**
     * 构建公共请求参数
     */
    fun buildRequestParams(): HashMap<String, Any?> {
        // Values are Any?, so null session fields such as id or photo are stored as null entries
        // rather than skipped.
        val params = HashMap<String, Any?>()
        params["headers"] = Gson().toJson(buildHeaders())
        params["userId"] = UserSession.getInstance().userBean.id
        params["accessToken"] = AppConstants.USER_TOKEN
        params["host"] = EnvironmentConfig.getInstance().baseUrl
        params["course_report"] = EnvironmentConfig.getInstance().reportUrl
        params["language"] = "zh_CN"

        val photo = UserSession.getInstance().userBean.photo

        // Photo paths containing "img" are prefixed with baseUrl and "/", so "img/a.png" with base
        // "B" becomes "B/img/a.png"; other values, including null, pass through unchanged.
        params["photo"] = if (photo != null && photo.contains("img")) {
            EnvironmentConfig.getInstance().baseUrl + "/" + UserSession.getInstance().userBean.photo
        } else {
            UserSession.getInstance().userBean.photo
        }

        params["name"] = UserSession.getInstance().userBean.realName

        // Version reads as name-code, e.g. "2.1-21".
        params["version"] = UpdateUtils.getVersionName(AppContext.application) + "-" + UpdateUtils.getVersionCode(AppContext.application)
        params["platform"] = "android"
        params["env"] = EnvironmentConfig.getInstance().environment.name
        params["csTel"] = AppConfigHolder.getInstance().appConfig.systemConfigDTO.csTel

        return params
    }

    /**
     * 构建请求头
     */
    fun buildHeaders(): MutableMap<String, Any?> {
        val headers: MutableMap<String, Any?> = HashMap()
        headers["X-Api-Client-Terminal"] = DeviceInfo.getTerminal()
        headers["X-Api-Client-App-Version"] = "3.3.0"
        headers["X-Api-Client-system"] = "pclive"
        headers["X-Api-Client-Uid"] = UserSession.getInstance().userBean.id
        headers["X-Api-Client-Origin"] = EnvironmentConfig.getInstance().baseUrl
        headers["X-Api-Client-Unit-Id"] = AppConstants.USER_UNIT_ID
        headers["X-Api-Client-Language"] = "zh_CN"
        headers["X-Api-Client-Device-Id"] = DeviceUtils.getDeviceId()
        return headers
    }

    /**
     * 重定向到登录页
     */
    fun redirectToLogin(context: Context) {
        val intent = Intent(context, LoginActivity::class.java)
        // NEW_TASK lets this start from a non-Activity context such as the application.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The activity start is requested before the process kill below, and nothing after this
        // call runs usefully, so callers should treat it as final.
        context.startActivity(intent)
        // 杀掉当前进程
        Process.killProcess(Process.myPid())
    }
}
