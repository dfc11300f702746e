/*
 * Tests how LanmezoManager registers the phone with the Lanmezo service. The LanmezoPhone rule
 * supplies the phone's identity and a server that holds devices and accounts. The tests cover the
 * device fields posted on registration, and that a pending registration keeps a second check from
 * sending another. They also cover ids moved from a legacy external-storage file into the app's
 * config. Last come the launch-count and network gates that decide whether HomeActivity opens the
 * account page.
 */
package com.briledor.android.modules.idssimo.managers

import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import app.launcher.favorites.PreferencesHelper
import app.util.ApplicationLauncher
import com.briledor.android.launcher.HomeActivity
import com.briledor.android.modules.lanmezo.creation.CreateOrEditLanmezoAccountActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.LanmezoPhone
import testsupport.await
import testsupport.waitUntil
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class LanmezoManagerTest {

    @get:Rule
    val phone = LanmezoPhone()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Turns the callback form of check into a blocking call. The callback stores its answer, and
     * await waits until answer is no longer null.
     */
    private fun check(): Boolean {
        var answer: Boolean? = null
        LanmezoManager.check(app) { answer = it }
        return await { answer }
    }

    @Test
    fun registrationPostsThePhoneAndStoresTheDeviceAndItsFirstAccount() {
        val deviceId = phone.register()

        val device = phone.server.getDevice(deviceId)
        assertEquals(LanmezoPhone.IMEI, device["deviceId"].asString)
        assertEquals("??", device["model"].asString)
        assertEquals(2, device["type"].asInt)
        assertEquals(Build.MANUFACTURER, device["phoneHardwareManufacturer"].asString)
        assertEquals(Build.MODEL, device["phoneHardwareModel"].asString)
        assertEquals(ApplicationLauncher.getLauncherVersion(app), device["phoneLauncherVersion"].asString)
        // The service knows no account for the phone yet, so the first registration leaves
        // accountId null.
        assertNull(LanmezoManager.accountId)

        // Once the service knows an account for the phone, the next registration stores it.
        val accountId = phone.server.addAccount(deviceId)
        // Registering again returns the same device id.
        assertEquals(deviceId, phone.register())
        assertEquals(accountId, LanmezoManager.accountId)
    }

    @Test
    fun aSecondCheckSendsNoRegistrationWhileTheFirstWaitsForTheService() {
        // A service that takes each registration and answers none until it goes away.
        val slow = ServerSocket(0, 10, InetAddress.getLoopbackAddress())
        // Each accepted socket counts as one registration request, and none is ever answered.
        val requests = CopyOnWriteArrayList<Socket>()
        // Once slow.close() makes accept throw, runCatching ends the accept loop and the thread.
        thread { runCatching { while (true) requests += slow.accept() } }
        // Points the manager at the silent socket through the lanmezo.api.url property.
        System.setProperty("lanmezo.api.url", "http://127.0.0.1:${slow.localPort}")
        var first: Boolean? = null
        LanmezoManager.check(app) { first = it }
        waitUntil("first registration sent") { requests.size == 1 }

        LanmezoManager.check(app) { }
        // runCatching swallows the wait's timeout, so the count can still be asserted after the 2
        // s.
        runCatching { waitUntil(millis = 2000) { requests.size > 1 } }
        assertEquals(1, requests.size)
        // Closing the server and the open sockets fails the pending request, so the first check
        // answers false.
        slow.close()
        requests.forEach { it.close() }
        assertFalse(await { first })
    }

    @Test
    fun idsOfTheOldPreferencesAreMovedAndTheDeviceUpdatedWithThePut() {
        val deviceId = phone.register()
        val accountId = phone.server.addAccount(deviceId)
        // An earlier version kept the ids in the legacy file only; the phone has a new IMEI since.
        File(app.filesDir, "lanmezo/config").delete()
        val legacy = File(Environment.getExternalStorageDirectory(), ".Lanmezo/preferences")
        legacy.parentFile!!.mkdirs()
        // The legacy file holds the two ids as a JSON object.
        legacy.writeText("""{"deviceId":"$deviceId","accountId":"$accountId"}""")
        phone.setImei("356938035643817")

        // This check answers false, yet it still brings both ids back from the legacy file.
        assertFalse(check())
        assertEquals(deviceId, LanmezoManager.deviceId)
        assertEquals(accountId, LanmezoManager.accountId)
        // The legacy file goes once the service has the update.
        waitUntil("legacy file gone") { !legacy.exists() }
        // The device record keeps its id but now carries the new IMEI.
        assertEquals("356938035643817", phone.server.getDevice(deviceId)["deviceId"].asString)
    }

    @Test
    fun fromTheEighthLaunchHomeOpensTheAccountPageUntilItIsPutOff() {
        // The onboarding is marked as passed so that HomeActivity goes on past it.
        app.getSharedPreferences("onboarding", 0).edit().putBoolean("passed", true).commit()
        val launches = PreferencesHelper.getInstance(app)
        // Six recorded launches; HomeActivity's setup then records the seventh.
        repeat(6) { launches.recordLaunch() }
        // The seventh launch: no check, so nothing is written to the account config.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        waitUntil("seventh launch recorded") { launches.getLaunchedCount() == 7 }
        // This short pause would give a check that had started time to write its config before the
        // file is tested.
        Thread.sleep(300)
        assertFalse(File(app.filesDir, "lanmezo/config").exists())

        // No network: no check answers true.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // While the default network is inactive, check answers false.
        shadowOf(connectivity).setDefaultNetworkActive(false)
        assertFalse(check())
        shadowOf(connectivity).setDefaultNetworkActive(true)

        // From the eighth launch on the check runs; the phone is registered with no account: the account page opens.
        launches.recordLaunch()
        // On the eighth launch the check runs. The device is registered with no account, so the
        // account page is started.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val page = CreateOrEditLanmezoAccountActivity::class.java.name
        // Started intents for other screens are taken off the queue and skipped until the account
        // page's intent appears.
        await { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == page } }
        assertEquals(LanmezoPhone.IMEI, phone.server.getDevice(LanmezoManager.deviceId)["deviceId"].asString)

        // Put off: the next checks answer false.
        runBlocking { LanmezoManager.delayLanmezo().join() }
        // Once put off, check answers false.
        assertFalse(check())
    }
}
