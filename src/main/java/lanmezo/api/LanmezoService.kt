package lanmezo.api

import app.profile.model.DeviceInfo
import lanmezo.api.response.UpdateDeviceResponse
import lanmezo.api.model.DeviceInfoRequest
import lanmezo.api.model.UpdateDeviceRequest
import j.a.o0
import k.a0
import n.t
import n.z.a
import n.z.o
import n.z.p
import n.z.s

/**
 * LanmeZo web service
 */
interface LanmezoService {


    /**
     * Register device.
     */
    @o("/api/1/devices")
    fun registerDevice(@a body : DeviceInfoRequest): o0<DeviceInfo>;


    /**
     * Update device.
     */
    @p("/api/1/devices/{id}")
    fun updateDevice(@s("id") deviceId: String, @a request: UpdateDeviceRequest): o0<UpdateDeviceResponse>

    
    
    /**
     * Service factory.
     */
    companion object ServiceFactory {

        // Every call builds a new client and service. Nothing is cached here, so callers should
        // keep and reuse the returned instance.
        fun create(): LanmezoService {

            val client = a0.a().a()

            val retrofit = t.b().run {

                c("https://api.example")
                g(client)
                b(n.y.a.a.f())
                a(f.d.a.a.a.a.a.a())

                e()
            }
            return retrofit.b(LanmezoService::class.java)
        }
    }
}
