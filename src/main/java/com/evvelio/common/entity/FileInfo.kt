/*
 * Carries one file name, which may be null; equality compares only that name.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class FileInfo(
    var fileName: String?
)
