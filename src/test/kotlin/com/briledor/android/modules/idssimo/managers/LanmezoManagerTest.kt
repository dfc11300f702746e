package com.briledor.android.modules.idssimo.managers

import android.app.Application
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import app.launcher.favorites.PreferencesHelper
import app.util.ApplicationLauncher
import com.briledor.android.launcher.HomeActivity
import com.briledor.android.modules.idssimo.managers.LanmezoPhone.await
import com.briledor.android.modules.lanmezo.creation.CreateOrEditLanmezoAccountActivity
import host.lanmezo.LanmezoServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LanmezoManagerTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: LanmezoServer

    @Before
    fun setUp() {
        server = LanmezoPhone.start(app)
    }

    @After
    fun tearDown() {
        LanmezoPhone.stop(app, server)
    }

    private fun check(): Boolean {
        var answer: Boolean? = null
        LanmezoManager.check(app) { answer = it }
        return await { answer }
    }

    @Test
    fun registrationPostsThePhoneAndStoresTheDeviceAndItsFirstAccount() {
        val deviceId = LanmezoPhone.register(app)

        val device = server.getDevice(deviceId)
        assertEquals(LanmezoPhone.IMEI, device["deviceId"].asString)
        assertEquals("??", device["model"].asString)
        assertEquals(2, device["type"].asInt)
        assertEquals(Build.MANUFACTURER, device["phoneHardwareManufacturer"].asString)
        assertEquals(Build.MODEL, device["phoneHardwareModel"].asString)
        assertEquals(ApplicationLauncher.getLauncherVersion(app), device["phoneLauncherVersion"].asString)
        assertNull(LanmezoManager.accountId)

        // Once the service knows an account for the phone, the next registration stores it.
        val accountId = server.addAccount(deviceId)
        assertEquals(deviceId, LanmezoPhone.register(app))
        assertEquals(accountId, LanmezoManager.accountId)
    }

    @Test
    fun idsOfTheOldPreferencesAreMovedAndTheDeviceUpdatedWithThePut() {
        val deviceId = LanmezoPhone.register(app)
        val accountId = server.addAccount(deviceId)
        // An earlier version kept the ids in the legacy file only; the phone has a new IMEI since.
        File(app.filesDir, "lanmezo/config").delete()
        val legacy = File(Environment.getExternalStorageDirectory(), ".Lanmezo/preferences")
        legacy.parentFile!!.mkdirs()
        legacy.writeText("""{"deviceId":"$deviceId","accountId":"$accountId"}""")
        LanmezoPhone.setImei(app, "356938035643817")

        assertFalse(check())
        assertEquals(deviceId, LanmezoManager.deviceId)
        assertEquals(accountId, LanmezoManager.accountId)
        // The legacy file goes once the service has the update.
        await { if (legacy.exists()) null else true }
        assertEquals("356938035643817", server.getDevice(deviceId)["deviceId"].asString)
    }

    @Test
    fun fromTheEighthLaunchHomeOpensTheAccountPageUntilItIsPutOff() {
        // No network: no check answers true.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setDefaultNetworkActive(false)
        assertFalse(check())
        shadowOf(connectivity).setDefaultNetworkActive(true)

        app.getSharedPreferences("onboarding", 0).edit().putBoolean("passed", true).commit()
        repeat(8) { PreferencesHelper.getInstance(app).recordLaunch() }
        Robolectric.buildActivity(HomeActivity::class.java).setup()

        // The phone is registered with no account: the account page opens.
        val page = CreateOrEditLanmezoAccountActivity::class.java.name
        await { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == page } }
        assertEquals(LanmezoPhone.IMEI, server.getDevice(LanmezoManager.deviceId)["deviceId"].asString)

        // Put off: the next checks answer false.
        runBlocking { LanmezoManager.delayLanmezo().join() }
        assertFalse(check())
    }
}
