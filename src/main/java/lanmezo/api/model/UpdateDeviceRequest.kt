package lanmezo.api.model

import f.c.c.r.c

/**
 * Device update request.
 */

data class UpdateDeviceRequest (

    @c("type")
    val type: Int? = null,

    @c("model")
    val model: String? = null,

    @c("phoneHardwareManufacturer")
    val phoneHardwareManufacturer: String? = null,

    @c("phoneHardwareModel")
    val phoneHardwareModel: String? = null,

    @c("phoneLauncherVersion")
    val phoneLauncherVersion: String? = null,

    @c("phoneDialerVersion")
    val phoneDialerVersion: String? = null,

    @c("deviceId")
    val deviceId: String? = null,

    @c("deviceId2")
    val deviceId2: String? = null,

    @c("androidAdvertisingId")
    val androidAdvertisingId: String? = null
)
