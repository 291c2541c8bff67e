package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * existLoginUser is 1 when a login user already exists, else 0; redirect, resolver and error
 * fields may all be null.
 */
@DontProguardClass
data class CheckLoginResEntity(
     // 是否已存在登录用户 参数对应： 1-已存在，0-不存在
    var existLoginUser: Int,
     // 跳转到后台的URL地址
    var redirect: String?,
     // 冲突解决方案，参数对应：0-已存在登录用户，1-冲突解决
    var resolver:Int?,
     // 异常码
    var errorCode:Int?, // ErrorCodeEnum
     // 错误信息
    var errorMessage:String?,
)
