package lanmezo.api.model

import com.google.gson.annotations.SerializedName

/**
 * Device update request.
 */

data class UpdateDeviceRequest (

    @SerializedName("type")
    val type: Int? = null,

    @SerializedName("model")
    val model: String? = null,

    @SerializedName("phoneHardwareManufacturer")
    val phoneHardwareManufacturer: String? = null,

    @SerializedName("phoneHardwareModel")
    val phoneHardwareModel: String? = null,

    @SerializedName("phoneLauncherVersion")
    val phoneLauncherVersion: String? = null,

    @SerializedName("phoneDialerVersion")
    val phoneDialerVersion: String? = null,

    @SerializedName("deviceId")
    val deviceId: String? = null,

    @SerializedName("deviceId2")
    val deviceId2: String? = null,

    @SerializedName("androidAdvertisingId")
    val androidAdvertisingId: String? = null
)
