/*
 * Checks the in-app web page screen. The onboarding terms link starts WebViewActivity, whose
 * WebView loads a bundled asset page. A running instance loads a new URL that a new intent
 * delivers. The custom user-agent suffix is added only when the page's host belongs to the vendor.
 * The tests run under DialerTestRunner rather than the plain Robolectric runner.
 */
package com.briledor.android.library.components.activities

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import app.dialer.tabs.ViewIds
import app.resources.DialogViewIds
import com.briledor.android.modules.dialer.DialerTestRunner
import dialer.onboarding.OnBoardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(DialerTestRunner::class)
class WebViewActivityTest {

    @Test
    fun onboardingOpensThePrivacyPolicyPage() {
        val onboarding = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        onboarding.findViewById<TextView>(ViewIds.onBoardingCGUTextView).performClick()

        // launch(ctx, url) hands the page on in "urlExtra"; the activity loads it.
        val intent = shadowOf(onboarding).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // The asset ends in _en, the page for the English locale that the test environment uses by
        // default.
        assertEquals("file:///android_asset/privacy_policy/privacy_policy_en.html",
            shadowOf(web.findViewById<WebView>(DialogViewIds.webView)).lastLoadedUrl)
    }

    /**
     * Calls the same launch helper the app uses, from the application context, and returns the
     * intent it started, so each test builds the activity exactly as a real launch would.
     */
    private fun page(url: String): Intent {
        val app = RuntimeEnvironment.getApplication()
        WebViewActivity.launch(app, url)
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun theOpenPageLoadsANewLinkAndOnlyTheVendorsHostsGetTheUserAgent() {
        val vendor = Robolectric.buildActivity(WebViewActivity::class.java, page("https://www.examplevendor/guide")).setup()
        val web = vendor.get().findViewById<WebView>(DialogViewIds.webView)
        // The suffix is matched with spaces on both sides, so it must stand as its own token in
        // the user agent string.
        assertTrue(web.settings.userAgentString.contains(" android-examplevendor/v1 "))
        // newIntent on the same controller delivers the intent to the running activity; the
        // WebView found earlier must now show the help URL, so the new page loads in the existing
        // view.
        vendor.newIntent(page("https://www.examplevendor/help"))
        assertEquals("https://www.examplevendor/help", shadowOf(web).lastLoadedUrl)

        // A host that merely contains the vendor's name is someone else's.
        val other = Robolectric.buildActivity(WebViewActivity::class.java, page("https://examplevendor.other.test/")).setup().get()
        // The whole user agent is searched, so not even part of the suffix may show up for that
        // host.
        assertFalse(other.findViewById<WebView>(DialogViewIds.webView).settings.userAgentString.contains("examplevendor"))
    }
}
