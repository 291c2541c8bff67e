package com.evvelio.usercenter.modify

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * 修改密码
 */
@DontProguardClass
data class ModifyPwdReqEntity(
    var account: String?,
    var password: String?,
    var newPassword: String?,
    var passSafeMode: Int = 1
)
