package lanmezo.api.model

import f.c.c.r.c

/**
 * Device information request.
 */

data class DeviceInfoRequest (

    @c("type")
    val type: Int,

    @c("model")
    val model: String,

    @c("purchaseCountry")
    val purchaseCountry: String? = null,

    @c("purchaseDate")
    val purchaseDate: String? = null,

    @c("osInstallationDate")
    val osInstallationDate: String? = null,

    @c("zipCode")
    val zipCode: String? = null,

    @c("city")
    val city: String? = null,

    @c("country")
    val country: String? = null,

    @c("phoneHardwareManufacturer")
    val phoneHardwareManufacturer: String,

    @c("phoneHardwareModel")
    val phoneHardwareModel: String,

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
