/*
 * Wraps a payload of type T with signing metadata, and each default-constructed instance builds
 * its own HttpClientParams.
 */
package com.evvelio.common.common

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class HttpCommonParams<T>
constructor(
    // 业务版本
    var secret: String? = "3.14",
    // 事务唯一 ID
    var requestId: String? = "",
    // 签名
    var sign: String? = "",
    // 加密类型：md5
    var encrypt: String? = "md5",
    // 参数
    var data: T? = null,
    // 客户端信息
    var client: HttpClientParams = HttpClientParams()
)
