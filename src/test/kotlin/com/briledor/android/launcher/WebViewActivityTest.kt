/*
 * Tests how WebViewActivity routes launcher actions and links; the shadow WebView reports which
 * URL was loaded. Weather goes through ActionStartDispatcher, whose started intent carries the
 * location into the weather URL. Links get a user-agent chosen by host, and non-web schemes finish
 * the activity. Soft keyboard visibility is read from the shadow InputMethodManager and follows
 * the reported network state.
 */
package com.briledor.android.launcher

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.ConnectivityManager
import android.net.Uri
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import app.action.dispatch.ActionStartDispatcher
import app.launcher.apps.Action
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.internet

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds and resumes the activity and returns its WebView, so callers can read what the shadow
     * recorded.
     */
    private fun open(intent: Intent): WebView =
        Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
            .findViewById(R.id.web_search_activity_webview)

    /** The launcher's shortcut action, routed by the manifest as Android would. */
    private fun openAction(action: String): WebView {
        val intent = Intent(action)
        // Asserting the resolution keeps the manifest's intent filter under test, not only the
        // activity itself.
        assertEquals(WebViewActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return open(intent)
    }

    private fun keyboardShown() =
        shadowOf(app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).isSoftInputVisible

    @Test
    fun opensSearchWeatherManualAndLinks() {
        internet()

        // The search page opens with the keyboard up.
        assertEquals("https://www.portal.example/search_smartphone",
            shadowOf(openAction("com.briledor.android.launcher.START_WEB_SEARCH")).lastLoadedUrl)
        assertTrue(keyboardShown())

        // Weather: the home page's dispatcher hands on the location it holds.
        val location = Location("gps").apply { latitude = 48.5; longitude = 2.25 }
        ActionStartDispatcher().apply { setContext(app) }
            .launch(Action.BriledorShortcut("com.briledor.android.launcher.START_WEATHER"), Pair("gps", location))
        // The dispatcher only starts an intent, which is then resolved and opened here like any
        // other.
        val weather = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, app.packageManager.resolveActivity(weather, 0)!!.activityInfo.name)
        assertEquals("https://www.portal.example/meteo?input_lat=48.5&input_lon=2.25", shadowOf(open(weather)).lastLoadedUrl)

        assertEquals("https://www.portal.example/link/portal/smartphone-tutorials",
            shadowOf(openAction("com.briledor.android.launcher.START_USER_MANUAL")).lastLoadedUrl)

        // A link: vendor hosts get the user-agent suffix, other hosts don't; other schemes close.
        val link = Intent(app, WebViewActivity::class.java)
        val vendor = open(link.setData(Uri.parse("https://www.examplevendor/guide")))
        assertEquals("https://www.examplevendor/guide", shadowOf(vendor).lastLoadedUrl)
        assertTrue(vendor.settings.userAgentString.contains(" android-examplevendor/v1 "))
        val other = open(link.setData(Uri.parse("http://other.example/")))
        assertEquals("http://other.example/", shadowOf(other).lastLoadedUrl)
        // The suffix check on the vendor page and its absence here together show that the
        // user-agent depends on the host.
        assertFalse(other.settings.userAgentString.contains("examplevendor"))
        val mail = Robolectric.buildActivity(WebViewActivity::class.java, link.setData(Uri.parse("mailto:a@b.c"))).setup().get()
        // A mailto URI is not loaded into the WebView; the activity finishes during setup instead.
        assertTrue(mail.isFinishing)
    }

    @Test
    fun withoutNetworkThePageLoadsWithoutKeyboard() {
        // With the default network reported inactive, the page still loads but the keyboard is not
        // raised.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setDefaultNetworkActive(false)

        assertEquals("https://www.portal.example/search_smartphone",
            shadowOf(openAction("com.briledor.android.launcher.START_WEB_SEARCH")).lastLoadedUrl)
        assertFalse(keyboardShown())
    }
}
