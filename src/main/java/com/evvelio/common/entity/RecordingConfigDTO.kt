/*
 * Wraps one nullable automaticRecording flag, so null stays distinct from false.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class RecordingConfigDTO(
    var automaticRecording: Boolean?
)
