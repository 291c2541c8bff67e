/*
 * Changes a password in two chained server calls. checkPassword sends the encrypted new password
 * for a check, and when the reply allows it, it calls changePassword with the same raw arguments.
 * Replies arrive on the main thread and go to the attached PasswordView through nullable calls.
 * Every end of the chain turns the view's loading state off, while nothing here turns it on.
 */
package app.account.password

import com.evvelio.common.entity.PassWordEntity
import com.evvelio.common.entity.PassWordResEntity
import com.evvelio.networklib.YDHttp
import com.evvelio.networklib.callback.SimpleCallBack
import com.evvelio.networklib.exception.ApiException
import com.evvelio.usercenter.R
import com.evvelio.usercenter.modify.ModifyPwdReqEntity
import com.google.gson.Gson

import app.constants.AppConstants
import app.core.EnvironmentConfig
import app.prefs.RSAUtil
import app.lifecycle.BasePresenter
import app.ui.ToastUtils
import app.device.DeviceInfo

class PasswordPresenter : BasePresenter<PasswordView>() {
    /**
     * Both raw passwords are encrypted with RSAUtil using the same embedded string before
     * serializing, so the JSON body carries the account as given plus two ciphertexts.
     */
    fun changePassword(account: String?, oldPassword: String?, newPassword: String?) {
        val modifyPwdReqEntity = ModifyPwdReqEntity(
            account,
            RSAUtil.encrypt(
                oldPassword,
                "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALRX7XgD1QFfvHKc6/8yjKYI3Ec5dNHu3DXsGThxapsodH/0wtGB4WUzTWmlOp+Bkyg2IIBpITeBN6oBtrp567MCAwEAAQ=="
            ),
            RSAUtil.encrypt(
                newPassword,
                "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALRX7XgD1QFfvHKc6/8yjKYI3Ec5dNHu3DXsGThxapsodH/0wtGB4WUzTWmlOp+Bkyg2IIBpITeBN6oBtrp567MCAwEAAQ=="
            )
        )
        val json = Gson().toJson(modifyPwdReqEntity)
        // On success a resource toast comes before the view is told. On failure, loading is
        // cleared and onChangeFailed is called before the server message is toasted.
        YDHttp.post("/service/api/cas/account/changePassword")
            .syncRequest(false)
            .upJson(json)
            .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().getBaseUrl())
            .headers("X-Api-Client-Unit-Id", AppConstants.USER_UNIT_ID)
            .headers("X-Api-Client-Terminal", DeviceInfo.getTerminal())
            .onMainThread(true)
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(s: String?) {
                    ToastUtils.showResource(R.string.uc_modify_suc)
                    view?.setPasswordLoading(false)
                    view?.onChangeSucceeded()
                }

                override fun onError(e: ApiException) {
                    view?.setPasswordLoading(false)
                    view?.onChangeFailed()
                    ToastUtils.showString(e.message!!)
                }
            })
    }

    /**
     * Only the new password is sent, encrypted as in changePassword together with the literal "1".
     * Account and oldPassword stay in the callback and are used only if the check passes.
     */
    fun checkPassword(account: String?, oldPassword: String?, newPassword: String?) {
        val passwordEntity = PassWordEntity(
            RSAUtil.encrypt(
                newPassword,
                "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALRX7XgD1QFfvHKc6/8yjKYI3Ec5dNHu3DXsGThxapsodH/0wtGB4WUzTWmlOp+Bkyg2IIBpITeBN6oBtrp567MCAwEAAQ=="
            ),
            "1"
        )
        val passwordCheckJson = Gson().toJson(passwordEntity)
        YDHttp.post("/service/api/cas/password/check")
            .upJson(passwordCheckJson)
            .headers("X-Api-Client-Origin", EnvironmentConfig.getInstance().getBaseUrl())
            .headers("X-Api-Client-Language", "zh_CN")
            .syncRequest(false)
            .onMainThread(true)
            .execute(object : SimpleCallBack<PassWordResEntity>() {
                // A failed check request ends the chain without calling onChangeFailed, so the
                // view sees only loading switched off and a toast.
                override fun onError(e: ApiException?) {
                    view?.setPasswordLoading(false)
                    ToastUtils.showString(e?.message.toString())
                }

                public override fun onSuccess(response: PassWordResEntity) {
                    // a missing or non-zero result goes on with the change; zero shows the returned message
                    if (response.result != 0) {
                        changePassword(account, oldPassword, newPassword)
                    } else {
                        view?.setPasswordLoading(false)
                        ToastUtils.showString(response.msg)
                    }
                }
            })
    }
}
