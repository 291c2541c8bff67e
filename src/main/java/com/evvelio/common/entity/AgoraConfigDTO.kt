/*
 * Carries the Agora appId, held by AppConfigEntity as the nullable agoraConfigDTO.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class AgoraConfigDTO(
        var appId: String
)
