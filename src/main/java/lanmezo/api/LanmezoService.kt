/*
 * Declares the device registration and update endpoints of a REST API as a Retrofit interface and
 * builds an implementation of it. Each call returns a Deferred that a coroutine awaits for the
 * body parsed by Gson. Registration POSTs a DeviceInfoRequest, and an update PUTs an
 * UpdateDeviceRequest to the path of the given device id.
 */
package lanmezo.api

import app.profile.model.DeviceInfo
import lanmezo.api.response.UpdateDeviceResponse
import lanmezo.api.model.DeviceInfoRequest
import lanmezo.api.model.UpdateDeviceRequest
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import kotlinx.coroutines.Deferred
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * LanmeZo web service
 */
interface LanmezoService {


    /**
     * Register device.
     */
    @POST("/api/1/devices")
    fun registerDevice(@Body body : DeviceInfoRequest): Deferred<DeviceInfo>;


    /**
     * Update device.
     */
    @PUT("/api/1/devices/{id}")
    fun updateDevice(@Path("id") deviceId: String, @Body request: UpdateDeviceRequest): Deferred<UpdateDeviceResponse>

    
    
    /**
     * Service factory.
     */
    companion object ServiceFactory {

        // Each call builds a new OkHttpClient with default settings and a new Retrofit instance.
        fun create(): LanmezoService {

            val client = OkHttpClient.Builder().build()

            val retrofit = Retrofit.Builder().run {

                // The setting lanmezo.api.url points the app at another server, e.g. one run locally.
                baseUrl(System.getProperty("lanmezo.api.url") ?: "https://api.example")
                client(client)
                addConverterFactory(GsonConverterFactory.create())
                // This adapter lets the interface methods return Deferred.
                addCallAdapterFactory(CoroutineCallAdapterFactory())

                build()
            }
            return retrofit.create(LanmezoService::class.java)
        }
    }
}
