/*
 * Groups bucket, region, temporary key fields, a start and expiry time, and storage paths into one
 * mutable record.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * Every field has a default, so CosInfo() builds a record with appId -1, both times 0 and the text
 * fields blank.
 */
@DontProguardClass
data class CosInfo(
    var appId: Int = -1,
    var bucketName: String? = "",
    var tmpSecretId: String? = "",
    var tmpSecretKey: String? = "",
    var sessionToke: String? = "",
    var fileName: String? = "",
    var startTime: Long? = 0,
    var expiredTime: Long? = 0,
    var region: String? = "",
    var vodSignature: String? = "",
    var sourceStorePath: String? = "",// 文件源存储路径
    var resType: String? = "",
    var vodSubAppId: String? = "",
    var resolver:String? = "",// 存储分区配置 传参请结合对象存储商定方案“区间存储”使用。
)
