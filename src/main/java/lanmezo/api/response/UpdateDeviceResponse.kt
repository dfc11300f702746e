package lanmezo.api.response

import com.google.gson.annotations.SerializedName

/**
 * Body of the device update answer (PUT /api/1/devices/{id}); the code only logs it.
 */
data class UpdateDeviceResponse(
    @SerializedName("id")
    val id: String? = null
)
