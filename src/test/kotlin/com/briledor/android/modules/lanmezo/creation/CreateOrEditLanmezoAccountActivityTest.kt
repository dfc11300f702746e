/*
 * Checks that the account page loads the service's profile URL with the stored device and account
 * ids and the smartphone client. It also checks that the page exposes the ids through the
 * "interop" JavaScript interface. Links on the service's host stay in the WebView, while other
 * links leave as an ACTION_VIEW intent. Back goes back in the page history before anything else,
 * and the interface's closeApp finishes the activity.
 */
package com.briledor.android.modules.lanmezo.creation

import android.content.Intent
import android.webkit.WebView
import com.briledor.android.launcher.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.LanmezoPhone
import testsupport.await
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CreateOrEditLanmezoAccountActivityTest {

    @get:Rule
    val phone = LanmezoPhone()
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theProfilePageOpensWithTheIdsAndTheInteropBridge() {
        val deviceId = phone.register()
        val accountId = phone.server.addAccount(deviceId)
        // The second registration stores the account id the service now has for the device.
        phone.register()

        val activity = Robolectric.buildActivity(CreateOrEditLanmezoAccountActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.createEditAccountWebView)
        val page = "${phone.server.url}/profile?deviceId=$deviceId&accountId=$accountId&client=smartphone"
        // await retries until the WebView has loaded a URL.
        assertEquals(page, await { shadowOf(webView).lastLoadedUrl })

        val interop = shadowOf(webView).getJavascriptInterface("interop") as CreateOrEditLanmezoAccountFragment.JsInterface
        assertEquals(deviceId, interop.getLanmezoDeviceId())
        assertEquals(accountId, interop.getLanmezoAccountId())
        assertEquals("android", interop.getClient())
        assertEquals(Locale.getDefault().country, interop.getDeviceCountry())

        // Pages of the service's host stay in the page; other links go to the phone's browser.
        val client = shadowOf(webView).webViewClient
        // Returning false lets the WebView load the link itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "${phone.server.url}/profile/address"))
        // Returning true means the page does not load the link; instead an ACTION_VIEW intent is
        // started.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.org/"))
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)

        // Back goes back in the page first; closeApp finishes.
        shadowOf(webView).pushEntryToHistory(page)
        shadowOf(webView).pushEntryToHistory("${phone.server.url}/profile/address")
        // With two history entries, back steps the page back once and leaves the activity open.
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        interop.closeApp()
        assertTrue(activity.isFinishing)
    }
}
