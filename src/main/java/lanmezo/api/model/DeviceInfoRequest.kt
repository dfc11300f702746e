package lanmezo.api.model

import com.google.gson.annotations.SerializedName

/**
 * Device information request.
 */

data class DeviceInfoRequest (

    @SerializedName("type")
    val type: Int,

    @SerializedName("model")
    val model: String,

    @SerializedName("purchaseCountry")
    val purchaseCountry: String? = null,

    @SerializedName("purchaseDate")
    val purchaseDate: String? = null,

    @SerializedName("osInstallationDate")
    val osInstallationDate: String? = null,

    @SerializedName("zipCode")
    val zipCode: String? = null,

    @SerializedName("city")
    val city: String? = null,

    @SerializedName("country")
    val country: String? = null,

    @SerializedName("phoneHardwareManufacturer")
    val phoneHardwareManufacturer: String,

    @SerializedName("phoneHardwareModel")
    val phoneHardwareModel: String,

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
