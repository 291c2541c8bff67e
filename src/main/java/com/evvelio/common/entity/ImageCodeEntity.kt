/*
 * Holds an image code as a Base64 string, which may be null.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class ImageCodeEntity(
    var imageBase64: String?,
)
