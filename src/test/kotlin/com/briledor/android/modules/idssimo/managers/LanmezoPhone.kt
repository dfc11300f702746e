package com.briledor.android.modules.idssimo.managers

import android.Manifest
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Looper
import android.telephony.TelephonyManager
import host.lanmezo.LanmezoServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers

/**
 * Test helper: a phone as the account jobs find it (Android 9, an IMEI it may read, network) and
 * the account service's stand-in on a loopback port, which the app's URL settings point at.
 */
object LanmezoPhone {

    const val IMEI = "356938035643809"

    private val sdk = Build.VERSION.SDK_INT

    fun start(app: Application): LanmezoServer {
        val server = LanmezoServer.start(0)
        System.setProperty("lanmezo.api.url", server.url)
        System.setProperty("lanmezo.profile.url", "${server.url}/profile")
        // From Android 10 on the launcher reads no IMEI; the stand-in ads id client gives no id.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        setImei(app, IMEI)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        return server
    }

    fun stop(app: Application, server: LanmezoServer) {
        server.stop()
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        setImei(app, null)
        System.clearProperty("lanmezo.api.url")
        System.clearProperty("lanmezo.profile.url")
    }

    fun setImei(app: Application, imei: String?) {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setImei(0, imei)
    }

    /** Registers the phone as the manager does it and returns the stored device id. */
    fun register(app: Application): String {
        var result: Result<*>? = null
        LanmezoManager.fetchDeviceInfoAndSave(app) { result = it }
        await { result }.getOrThrow()
        return LanmezoManager.deviceId!!
    }

    /** Runs the main looper until the value is there (the jobs run on real IO threads). */
    fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
