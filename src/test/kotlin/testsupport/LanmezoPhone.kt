package testsupport

import android.Manifest
import android.os.Build
import android.telephony.TelephonyManager
import com.briledor.android.modules.idssimo.managers.LanmezoManager
import host.lanmezo.LanmezoServer
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * Test rule: a phone as the account jobs find it (Android 9, an IMEI it may read, network) and the
 * account service's stand-in on a loopback port, which the app's URL settings point at.
 */
class LanmezoPhone : ExternalResource() {

    lateinit var server: LanmezoServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val sdk = Build.VERSION.SDK_INT

    override fun before() {
        server = LanmezoServer.start(0)
        System.setProperty("lanmezo.api.url", server.url)
        System.setProperty("lanmezo.profile.url", "${server.url}/profile")
        // From Android 10 on the launcher reads no IMEI (and the stand-in ads id client gives no id).
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        setImei(IMEI)
        internet()
    }

    override fun after() {
        server.stop()
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        setImei(null)
        System.clearProperty("lanmezo.api.url")
        System.clearProperty("lanmezo.profile.url")
    }

    fun setImei(imei: String?) {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setImei(0, imei)
    }

    /** Registers the phone as the manager does it and returns the stored device id. */
    fun register(): String {
        var result: Result<*>? = null
        LanmezoManager.fetchDeviceInfoAndSave(app) { result = it }
        await { result }.getOrThrow()
        return LanmezoManager.deviceId!!
    }

    companion object {
        const val IMEI = "356938035643809"
    }
}
