package com.briledor.android.library.components.activities

import android.webkit.WebView
import android.widget.TextView
import app.dialer.tabs.ViewIds
import app.resources.DialogViewIds
import com.briledor.android.modules.dialer.DialerTestRunner
import dialer.onboarding.OnBoardingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
        assertEquals("file:///android_asset/privacy_policy/privacy_policy_en.html",
            shadowOf(web.findViewById<WebView>(DialogViewIds.webView)).lastLoadedUrl)
    }
}
