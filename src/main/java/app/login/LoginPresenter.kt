/*
 * Drives password login in a chain. checkLogin pre-checks the account, performLogin requests an
 * OAuth token, and loadUserInfo fetches the profile and then tells the view that login succeeded.
 * The pre-check and token responses may carry a redirect, which is parsed into a unit id and a
 * base-URL override before the token request is sent. Results go into shared state in
 * AppConstants, EnvironmentConfig, AppPrefs and UserSession, which later requests read for their
 * headers. A request error in any of the three steps reloads the captcha through loadCaptcha.
 */
package app.login

import app.constants.AppConstants
import app.core.EnvironmentConfig
import app.lifecycle.BasePresenter
import app.prefs.AppPrefs
import app.prefs.DeviceIdEncoder
import app.prefs.LocalStorage
import app.prefs.RSAUtil
import app.ui.ToastUtils
import app.user.UserSession
import com.evvelio.common.entity.CheckLoginEntity
import com.evvelio.common.entity.CheckLoginResEntity
import com.evvelio.common.entity.ImageCodeEntity
import com.evvelio.common.entity.LoginReqEntity
import com.evvelio.common.entity.LoginResEntity
import com.evvelio.common.entity.UserBean
import com.evvelio.common.entity.UserBeanStorage
import com.evvelio.networklib.YDHttp
import com.evvelio.networklib.YDHttpSDK
import com.evvelio.networklib.callback.SimpleCallBack
import com.evvelio.networklib.exception.ApiException
import com.evvelio.usercenter.modify.ModifyPwdEvent
import com.google.gson.Gson
import com.tencent.bugly.crashreport.CrashReport
import app.device.DeviceInfo
import io.agora.rtc.internal.DeviceUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginPresenter : BasePresenter<LoginView>() {

    /**
     * 提交登录信息到服务器检查登陆状态
     */
    fun checkLogin(account: String, pwd: String, imageCode: String) {
        // Pre-check request. The password is RSA-encrypted with the embedded public key, and the
        // device id is encoded the same way loadCaptcha encodes it for the captcha URL, so both
        // requests carry the same encoded id.
        YDHttp.post("/service/api/cas/account/loginCheck")
            .upJson(
                Gson().toJson(
                    CheckLoginEntity(
                        account = account,
                        password = RSAUtil.encrypt(
                            pwd,
                            "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALRX7XgD1QFfvHKc6/8yjKYI3Ec5dNHu3DXsGThxapsodH/0wtGB4WUzTWmlOp+Bkyg2IIBpITeBN6oBtrp567MCAwEAAQ=="
                        ),
                        accountType = 2,
                        clientId = "1",
                        passSafeMode = "1",
                        deviceId = DeviceIdEncoder.encode(DeviceUtils.getDeviceId()),
                        imageCode = imageCode
                    )
                )
            )
            .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().baseUrl)
            .headers("X-Api-Client-Language", "zh_CN")
            .syncRequest(false)
            .onMainThread(true)
            .execute(object : SimpleCallBack<CheckLoginResEntity>() {
                // Submit is re-enabled on every success. Loading is cleared only on the two early
                // exits; otherwise it stays on until performLogin's onCompleted.
                override fun onSuccess(response: CheckLoginResEntity) {
                    view?.setSubmitEnabled(true)
                    // An errorCode of 2000201 stops the flow and shows the server's errorMessage
                    // instead of going on to the token request.
                    if (response.errorCode == 2000201) {
                        view?.setLoading(false)
                        view?.showError(response.errorMessage)
                        return
                    }
                    // existLoginUser == 1 hands control to the view through onAlreadyLoggedIn, and
                    // performLogin is not called.
                    if (response.existLoginUser == 1) {
                        // 已登录过
                        view?.setLoading(false)
                        view?.onAlreadyLoggedIn()
                        return
                    }
                    // A redirect switches the target server before the token request; without one
                    // the current base URL is kept.
                    response.redirect?.let {
                        if (it.contains("/saas/")) {
                            // Worked example: redirect "/a/b/saas/u7/home" gives redirectPath
                            // "/a/b/saas/u7", USER_UNIT_ID "u7" and the override "/a/b". The
                            // override is everything before the segment that precedes the unit id.
                            val redirectPath = it.subSequence(0, it.lastIndexOf('/'))
                            val index = redirectPath.lastIndexOf('/')
                            AppConstants.USER_UNIT_ID =
                                redirectPath.subSequence(index + 1, redirectPath.length).toString()
                            EnvironmentConfig.getInstance().baseUrlOverride =
                                redirectPath.subSequence(0, index).toString()
                                    .substring(0, redirectPath.subSequence(0, index).toString().lastIndexOf('/'))
                        } else {
                            EnvironmentConfig.getInstance().baseUrlOverride = it
                        }
                        // EnvironmentConfig's baseUrl is read after the override is set and handed
                        // to YDHttpSDK before performLogin issues its request.
                        YDHttpSDK.setBaseUrl(EnvironmentConfig.getInstance().baseUrl)
                    }
                    performLogin(account, pwd, imageCode)
                }

                override fun onStart() {
                    view?.setLoading(true)
                }

                // The used image code is replaced by reloading the captcha. Submit and loading are
                // both reset, since no later step will run.
                override fun onError(e: ApiException) {
                    loadCaptcha()
                    view?.setSubmitEnabled(true)
                    view?.setLoading(false)
                    ToastUtils.showString(e.message)
                }
            })
    }

    /**
     * 登录信息提交到服务器并加载到登录成功信息。
     * @param account 用户编码
     * @param pwd 密码
     * @param imageCode 验证码
     */
    fun performLogin(account: String, pwd: String, imageCode: String) {
        // 请求参数，密码使用 RSA 加密
        val encodedDeviceId = DeviceIdEncoder.encode(DeviceUtils.getDeviceId())
        // Token request body for grant_type password_image. The password and client_secret are
        // each RSA-encrypted with the same public key, and the device id and image code match the
        // pre-check.
        val params = LoginReqEntity(
            accountType = "2", areaCode = "", phone = "", vercode = "",
            verificationCode = "", grant_type = "password_image",
            username = account,
            password = RSAUtil.encrypt(
                pwd,
                "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALRX7XgD1QFfvHKc6/8yjKYI3Ec5dNHu3DXsGThxapsodH/0wtGB4WUzTWmlOp+Bkyg2IIBpITeBN6oBtrp567MCAwEAAQ=="
            ),
            client_id = 1,
            client_secret = RSAUtil.encrypt(
                "12345",
                "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALRX7XgD1QFfvHKc6/8yjKYI3Ec5dNHu3DXsGThxapsodH/0wtGB4WUzTWmlOp+Bkyg2IIBpITeBN6oBtrp567MCAwEAAQ=="
            ),
            passSafeMode = "1", deviceId = encodedDeviceId, imageCode = imageCode
        )
        // X-Api-Client-Unit-Id uses USER_UNIT_ID, which a redirect parsed in checkLogin may just
        // have set; otherwise it keeps its earlier value.
        YDHttp.post("/cas/oauth/token")
            .syncRequest(false)
            .upJson(Gson().toJson(params))
            .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().baseUrl)
            .headers("X-Api-Client-Unit-Id", AppConstants.USER_UNIT_ID)
            .headers("X-Api-Client-Terminal", DeviceInfo.getTerminal())
            .onMainThread(true)
            .execute(object : SimpleCallBack<LoginResEntity>() {
                override fun onSuccess(response: LoginResEntity) {
                    view?.setSubmitEnabled(true)
                    // On errorCode 2000201 the message is shown and nothing is stored.
                    if (response.errorCode == 2000201) {
                        view?.showError(response.errorMessage)
                        return
                    }
                    // A redirect gets the same unit-id and base-URL parsing as in checkLogin, and
                    // the token request is then resent with the same arguments. Because of the
                    // return, remembering, token storage and the user-info load happen only for a
                    // response without a redirect.
                    response.redirect?.let {
                        if (it.contains("/saas/")) {
                            val redirectPath = it.subSequence(0, it.lastIndexOf('/'))
                            val index = redirectPath.lastIndexOf('/')
                            AppConstants.USER_UNIT_ID =
                                redirectPath.subSequence(index + 1, redirectPath.length).toString()
                            EnvironmentConfig.getInstance().baseUrlOverride =
                                redirectPath.subSequence(0, index).toString()
                                    .substring(0, redirectPath.subSequence(0, index).toString().lastIndexOf('/'))
                        } else {
                            EnvironmentConfig.getInstance().baseUrlOverride = it
                        }
                        YDHttpSDK.setBaseUrl(EnvironmentConfig.getInstance().baseUrl)
                        performLogin(account, pwd, imageCode)
                        return
                    }
                    // login_remember counts as true when unset. The key is "login_info" when isPro
                    // is true; otherwise the environment's name is added as a suffix, so each
                    // environment keeps its own entry.
                    if (AppPrefs.getBoolean("login_remember", true)) {
                        // 保存登陆信息
                        val key =
                            if (EnvironmentConfig.getInstance().isPro) "login_info"
                            else "login_info_${EnvironmentConfig.getInstance().environment.name}"
                        val rememberedLogin = LoginReqEntity(
                            accountType = "2", areaCode = "", phone = "", vercode = "",
                            verificationCode = "", grant_type = "password_image",
                            username = account, password = pwd, client_id = 1,
                            client_secret = "12345", passSafeMode = "1",
                            deviceId = DeviceIdEncoder.encode(DeviceUtils.getDeviceId()),
                            imageCode = imageCode
                        )
                        AppPrefs.putString(key, Gson().toJson(rememberedLogin))
                    }
                    // The token and user id go into AppConstants before loadUserInfo, because its
                    // Authorization header reads USER_TOKEN. A null field leaves the previous
                    // value in place.
                    response.accessToken?.let {
                        AppConstants.USER_TOKEN = it
                        AppPrefs.putString("Login_token", it)
                    }
                    response.userId?.let {
                        AppConstants.USER_ID = it
                        AppPrefs.putString("Login_uid", it)
                    }
                    // The LocalStorage save below is outside loadUserInfo's callbacks, so it
                    // happens whatever the user-info request returns.
                    loadUserInfo(response)
                    // 保存用户数据到本地
                    LocalStorage.getInstance().save(UserBeanStorage(account, pwd, response.mainRoleType))
                }

                override fun onCompleted() {
                    view?.setLoading(false)
                }

                override fun onError(e: ApiException) {
                    loadCaptcha()
                    view?.setSubmitEnabled(true)
                    view?.setLoading(false)
                    ToastUtils.showString(e.message!!)
                }
            })
    }

    /**
     * 加载用户信息
     */
    fun loadUserInfo(item: LoginResEntity) {
        // 到这里一定是登陆成功了，所以加载用户信息到本地
        YDHttp.post("/service/api/cas/user/info")
            .upJson("")
            .headers("Authorization", "Bearer ${AppConstants.USER_TOKEN}")
            .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().baseUrl)
            .headers("X-Api-Client-Language", "zh_CN")
            .syncRequest(false)
            .onMainThread(true)
            .execute(object : SimpleCallBack<UserBean>() {
                // A profile failure reloads the captcha but keeps the stored token and user id,
                // and onLoginSuccess is not called.
                override fun onError(e: ApiException) {
                    loadCaptcha()
                    ToastUtils.showString(e.message)
                }

                // USER_UNIT_ID is overwritten with the profile's unitId, replacing any redirect
                // value. The view then gets the token response, not the profile.
                override fun onSuccess(response: UserBean) {
                    AppConstants.USER_UNIT_ID = "${response.unitId}"
                    UserSession.getInstance().userBean = response
                    CrashReport.setUserId(response.id)
                    view?.onLoginSuccess(item)
                }
            })
    }

    /**
     * 加载验证码内容
     */
    fun loadCaptcha() {
        // 切换验证码
        val encodedDeviceId = DeviceIdEncoder.encode(DeviceUtils.getDeviceId())
        // The encoded device id becomes the last path segment; for an encoded id X the path ends
        // in /code/X.
        YDHttp.get(String.format("/service/api/cas/validata/code/%s", encodedDeviceId))
            .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().baseUrl)
            .headers("X-Api-Client-Language", "zh_CN")
            .syncRequest(false)
            .onMainThread(true)
            .execute(object : SimpleCallBack<ImageCodeEntity>() {
                override fun onSuccess(response: ImageCodeEntity) {
                    view?.showCaptcha(response.imageBase64)
                }

                override fun onError(e: ApiException?) {
                    ToastUtils.showString(e?.message.toString())
                }
            })
    }

    // 订阅事件

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModifyPwdEvent(event: ModifyPwdEvent) {
        // EventBus delivers ModifyPwdEvent on the main thread, and only its isSuccess flag reaches
        // the view.
        view?.onPasswordModified(event.isSuccess)
    }

}
