/*
 * Shows the LANMEZO profile page in a WebView and gives its scripts native calls. onViewCreated
 * turns on JavaScript, appends the app's user agent, and adds JsInterface as "interop". It also
 * keeps links whose scheme and host match profileUrl inside the WebView and sends all others to
 * ACTION_VIEW. loadAccountPage then checks the network and reads the ids off the main thread. It
 * closes when there is no device id, loads the bare profile in CREATION mode when there is no
 * account id, and otherwise loads an EDITION query. Scripts read and write the account id through
 * JsInterface, and the activity calls handleBackInWebView before handling back itself.
 */
package com.briledor.android.modules.lanmezo.creation

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import app.util.CoroutinesUtils
import app.util.DeviceUtils2
import app.util.KeyboardUtils
import app.util.LoggingUtils
import app.util.NetworkUtil
import app.util.UserAgentUtils
import f.e.a.b.n.ui.hide
import f.e.a.b.n.ui.isTablet
import f.e.a.b.n.ui.showToast
import f.e.a.b.n.ui.show
import app.platform.android.modules.lanmezo.LanmezoIds
import app.platform.android.modules.lanmezo.LanmezoLayouts
import app.platform.android.modules.lanmezo.LanmezoStrings
import app.state.helper.StateHelper

import com.briledor.android.library.components.fragments.BriledorFragment
import com.briledor.android.modules.idssimo.managers.LanmezoManager

import java.util.Locale

//======================================================================================
//  Créer ou éditer un compte LANMEZO
//======================================================================================

class CreateOrEditLanmezoAccountFragment : BriledorFragment() {

    //==================================================================================
    //  Les données
    //==================================================================================

    enum class Mode {
        /**
         * loadAccountPage sets mode before it builds the url, so mode stays null until a load has
         * been chosen.
         */
        CREATION,
        EDITION
    }

    /* Le mode en cours : création ou édition ? */
    var mode: Mode? = null

    //==================================================================================
    //  Les méthodes propres à cette entité
    //==================================================================================

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //.................................................................
        //  Prépare le WebView
        //.................................................................
        val webView = requireView().findViewById<WebView>(LanmezoIds.createEditAccountWebView)
        // Both the page and the interop bridge need JavaScript.
        webView.settings.javaScriptEnabled = true
        // The platform default is kept, and the app's string is added after a space.
        webView.settings.userAgentString = webView.settings.userAgentString + " " + UserAgentUtils.buildUserAgent(context)
        // Bound only while attached; the interface keeps the activity so that closeApp can finish
        // it.
        activity?.let {
            requireView().findViewById<WebView>(LanmezoIds.createEditAccountWebView).addJavascriptInterface(JsInterface(it), "interop")
        }

        webView.webViewClient = object : WebViewClient() {
            // Returning false lets the WebView load a matching page itself; returning true means
            // the WebView never loads the link.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (isLanmezoUrl(url)) {
                    return false
                }

                try {
                    view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    // If no app can open the link, it is only logged and dropped.
                    LoggingUtils.logDebug("CreateOrEditLanmezoAccountFragment", "no activity for url=$url")
                }
                return true
            }
        }

        //.................................................................
        //  Charge l'url
        //.................................................................
        loadAccountPage()
    }

    /** The profile page; the setting lanmezo.profile.url points it at another server. */
    private val profileUrl: String
        get() = System.getProperty("lanmezo.profile.url") ?: "https://lanmezo.briledor.com/profile"

    private fun isLanmezoUrl(url: String): Boolean {
        // Case is ignored in both checks. A null scheme or host compares false, so such links open
        // outside. Another scheme (plain http for the https page) or another subdomain also opens
        // outside.
        val uri = Uri.parse(url)
        val profileUri = Uri.parse(profileUrl)
        return uri.scheme.equals(profileUri.scheme, ignoreCase = true) &&
            uri.host.equals(profileUri.host, ignoreCase = true)
    }

    /**
     * Runs on the main coroutine, so views are touched on the main thread while the id reads
     * switch to IO.
     */
    fun loadAccountPage() = CoroutinesUtils.launchMain {
        //.................................................................
        //  Vérifications au départ
        //.................................................................
        if (context==null) {
            // A detached fragment loads nothing and closes its host if one is still reachable.
            activity?.finish()
            return@launchMain
        }

        when (NetworkUtil.isNetworkAvailable(requireContext())) {
            false -> {
                // Without a network, the user sees a toast and the screen closes instead of
                // showing a blank page.
                showToast(context, textRes = LanmezoStrings.common_no_connection)
                activity?.finish()
            }

            true -> {
                //.................................................................
                //  Vérifications LANMEZO
                //.................................................................
                val accountId = CoroutinesUtils.withContextIo { LanmezoManager.accountId }
                // The device id is required; the account id only chooses the mode.
                val deviceId = CoroutinesUtils.withContextIo { LanmezoManager.deviceId }

                if (deviceId == null) {
                    activity?.finish()
                    return@launchMain
                }

                //.................................................................
                //  Prépare le comportement
                //.................................................................
                val url = if (accountId==null) {
                    //.................................................................
                    //  Mode création, accountId absent
                    //.................................................................
                    mode = Mode.CREATION
                    // Creation uses the profile url with no query added.
                    profileUrl

                } else {
                    //.................................................................
                    //  Mode édition, accountId présent
                    //.................................................................
                    mode = Mode.EDITION
                    "$profileUrl?deviceId={deviceId}&accountId={accountId}&client={client}"
                        .replace("{accountId}", accountId)
                        .replace("{deviceId}", deviceId)
                        .replace("{client}", if(isTablet){"tablet"}else{"smartphone"})
                }

                // Example, edit mode: with accountId "a1" and deviceId "d9" on a phone, the url is
                // profileUrl followed by "?deviceId=d9&accountId=a1&client=smartphone".
                LoggingUtils.logDebug("CreateOrEditLanmezoAccountFragment", "load: mode=$mode url=$url")

                //.................................................................
                //  Charge l'url si elle est valide
                //.................................................................
                if (url.isNotBlank() && url.isNotEmpty()) {
                    // The view may be gone after the IO suspensions, so these calls are null-safe;
                    // the progress bar is hidden and the WebView shown before loading.
                    view?.findViewById<ProgressBar>(LanmezoIds.createEditAccountProgressBar)?.hide()
                    view?.findViewById<WebView>(LanmezoIds.createEditAccountWebView)?.show()
                    view?.findViewById<WebView>(LanmezoIds.createEditAccountWebView)?.loadUrl(url)

                    // The state is recorded through StateHelper only after a load has started.
                    StateHelper.setState(this@CreateOrEditLanmezoAccountFragment, 1056)
                } else {
                    // A blank url closes the screen.
                    activity?.finish()
                }
            }
        }
    }

    //==================================================================================
    //  Handle back button
    //==================================================================================

    fun handleBackInWebView(): Boolean {
        var wentBack = false

        // Returns true only when the WebView had history to go back through; requireView throws if
        // the view is already destroyed.
        if (requireView().findViewById<WebView>(LanmezoIds.createEditAccountWebView).canGoBack()) {
            requireView().findViewById<WebView>(LanmezoIds.createEditAccountWebView).goBack()
            wentBack = true
        }

        return wentBack
    }

    //==================================================================================
    //  Life cycle
    //==================================================================================

    override val config: Config
        get() = Config(LanmezoLayouts.lanmezo_mod_fragment_create_edit_account)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //==================================================================================
    //  Class: JsInterface
    //==================================================================================

    /**
     * Class which appears in the page javascript, and which allows to call native methods
     */

    class JsInterface(
        private val hostActivity: Activity
    ) {

        //==================================================================================
        //  JsInterface methods
        //==================================================================================

        @JavascriptInterface
        fun closeApp() {
            // Closing from the page without a stored account id delays LANMEZO, as the activity's
            // back path does; the keyboard is hidden before finish.
            if (LanmezoManager.accountId.isNullOrBlank()) {
                LanmezoManager.delayLanmezo()
            }

            hostActivity.let {
                KeyboardUtils.hideKeyboard(it)
                it.finish()
            }
        }

        @SuppressLint("HardwareIds")
        @JavascriptInterface
        fun getAndroidId(): String? {
            // Passed straight from DeviceUtils2 and may be null.
            return hostActivity.let { DeviceUtils2.getAndroidId(it) }
        }

        @JavascriptInterface
        fun getAndroidMacAddress(): String {
            // Never null for the page; a fixed fallback string is returned when DeviceUtils2 gives
            // null.
            return DeviceUtils2.getMacAddress() ?: "00:00:00:00:00:00"
        }

        @JavascriptInterface
        fun getClient(): String {
            return "android"
        }

        @JavascriptInterface
        fun getDeviceCountry(): String {
            // The default locale's country code, which is empty when that locale has none.
            return Locale.getDefault().country
        }

        @JavascriptInterface
        fun getHardDriveSerialNumber(): String? {
            // Always returns null.
            return null
        }

        @JavascriptInterface
        fun getLanmezoAccountId(): String? {
            // Read directly on the calling thread, unlike the IO reads in loadAccountPage.
            return LanmezoManager.accountId
        }

        @JavascriptInterface
        fun getLanmezoDeviceId(): String? {
            return LanmezoManager.deviceId
        }

        @JavascriptInterface
        fun killAllFirefoxes() {
            //NO OP
        }

        @JavascriptInterface
        fun removeLanmezoAccountId() {
            // After clearing, the next loadAccountPage picks CREATION, and closeApp delays LANMEZO
            // again.
            LanmezoManager.clearAccountId()
        }

        @JavascriptInterface
        fun setLanmezoAccountId(accountId: String) {
            // Once the page saves an id, the next loadAccountPage picks EDITION, and closeApp no
            // longer delays LANMEZO.
            LanmezoManager.saveAccountId(accountId)
        }
    }

//==================================================================================
//  FIN DE LA CLASSE
//==================================================================================

}
