/*
 * Builds a user agent from the device type, locale, app package and app version, and checks URL
 * hosts against AllowedHosts.domains.
 */
package app.util

import android.content.Context
import android.net.Uri
import java.util.Locale

public class UserAgentUtils {
  public companion object {
    public fun buildUserAgent(context: Context?): String {
      // TODO careful about different presentation types
      var type = if (DeviceUtils2.isLeNumero1Device()) {
        "sa1"
      } else if (DeviceUtils2.isLeNumeroMiniDevice()) {
        "sb1"
      } else if (DeviceUtils2.isLeNumero2Device()){
        "sc1"
      } else if (DeviceUtils2.isCeliaDevice()) {
        "ta1"
      } else {
        "??"
      }

      // lang
      val language: String = Locale.getDefault().language + "_" + Locale.getDefault().country
      // Language "fr" and country "FR" give "fr_fr". With no country set, the result ends in an
      // underscore.
      val lang: String = language.lowercase(Locale.getDefault())
      // Uses name package as default
      val applicationId = context?.packageName ?: "webview"
      // Without a context, the package falls back to "webview" and the version to 0.
      val appVersionCode = if (context == null) { 0L } else {
        ApplicationLauncher.getVersionCode(context, context.packageName)
      }
      return "android-examplevendor/v1 $type/$lang $applicationId/$appVersionCode"
    }

    public fun isAllowedHost(url: String): Boolean {
      // A URL that fails to parse or has no host is rejected.
      val host: String = try { Uri.parse(url).host!! } catch (_: Exception) { return false }
      AllowedHosts.domains.forEach {
        // The suffix match needs a dot, so "a.examplesite" passes but "badexamplesite" does not.
        if (host == it || host.endsWith(".$it")) {
          return true
        }
      }
      return false
    }
  }
}
