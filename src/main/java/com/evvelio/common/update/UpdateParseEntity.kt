package com.evvelio.common.update

/**
 * The update check's data: version is "name-code", packageSize in bytes.
 */
class UpdateParseEntity(
    val isLatest: Boolean = true,
    val isForceUpgrade: Boolean = false,
    val version: String = "",
    val description: String? = null,
    val downloadUrl: String? = null,
    val packageSize: Long = 0L
)
