/*
 * Shows one WebView that loads the URL passed in the intent extra, both when the activity is
 * created and whenever a new intent reaches the running activity. onCreate inflates the layout and
 * turns on JavaScript before the first load, and onNewIntent swaps the stored intent and loads
 * again. Callers start it through the companion launch, which puts the URL under the private extra
 * key.
 */
package com.briledor.android.library.components.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import app.resources.DialogLayoutIds
import app.resources.DialogViewIds
import app.util.ApplicationLauncher
import app.util.UserAgentUtils

class WebViewActivity : AppCompatActivity() {
    fun loadUrlFromIntent() {
        val url = intent?.getStringExtra(EXTRA_URL)
        // A null, empty or whitespace-only URL is ignored, so a missing extra leaves the current
        // page as it is.
        if (!url.isNullOrBlank()) {
            val isAllowed = UserAgentUtils.isAllowedHost(url)
            if (isAllowed) {
                findViewById<WebView>(DialogViewIds.webView).settings.apply {
                    val suffix = UserAgentUtils.buildUserAgent(this@WebViewActivity)
                    // Append the suffix only once, even when several intents are received
                    if (!userAgentString.endsWith(" $suffix")) {
                        userAgentString = "$userAgentString $suffix"
                    }
                }
            }
            // This runs after the settings change, so the request for this URL already carries the
            // appended user agent.
            findViewById<WebView>(DialogViewIds.webView).loadUrl(url)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(DialogLayoutIds.common_activity_web)
        findViewById<WebView>(DialogViewIds.webView).settings.apply {
            javaScriptEnabled = true
        }
        loadUrlFromIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets loadUrlFromIntent read the new extra; without it, the
        // first intent's URL would be loaded again.
        setIntent(intent)
        loadUrlFromIntent()
    }

    companion object {
        fun launch(context: Context, url: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            ApplicationLauncher.startIntent(
                context = context,
                intent = intent,
            )
        }

        private const val EXTRA_URL = "urlExtra"
    }
}
