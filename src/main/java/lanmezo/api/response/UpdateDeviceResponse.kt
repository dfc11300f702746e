package lanmezo.api.response

import com.google.gson.annotations.SerializedName

/**
 * Body of the device update answer (PUT /api/1/devices/{id}): the device as the server stores it.
 */
data class UpdateDeviceResponse(
    @SerializedName("id")
    val id: String? = null,

    @SerializedName("type")
    val type: Int? = null,

    @SerializedName("model")
    val model: String? = null,

    @SerializedName("phoneLauncherVersion")
    val phoneLauncherVersion: String? = null,

    @SerializedName("phoneDialerVersion")
    val phoneDialerVersion: String? = null
)
