/*
 * Groups the configuration blocks; only systemConfigDTO is non-null, so every other block may be
 * absent.
 */
package com.evvelio.common.entity

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class AppConfigEntity(
        var demotionConfigDTO: DemotionConfigDTO?,

        var recordingConfigDTO: RecordingConfigDTO?,

        var roomConfigDTO: RoomConfigDTO?,

        var agoraConfigDTO: AgoraConfigDTO?,

        var systemConfigDTO: SystemConfigDTO
)
