/*
 * Pairs a file's source URL with its compressed URL; neither may be null.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class CompressedEntity(
    var sourceUrl: String,
    var compressedUrl: String
)
