/*
 * Reads screen orientation and shows toasts from any thread. showToast drops the call when the
 * context is null. On the context's main looper thread it shows the toast directly. On any other
 * thread it hands the work to the main dispatcher through launchMain. internalShowToast then picks
 * which text to use.
 */
package app.util

import android.content.Context
import android.content.res.Configuration
import android.os.Looper
import android.widget.Toast

public class UiUtils {
  public companion object {
    public fun isLandscape(context: Context): Boolean {
      return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    public fun isPortrait(context: Context): Boolean {
      // Any orientation other than landscape, including undefined, counts as portrait.
      return !isLandscape(context)
    }

    public fun showToast(
      context: Context?,
      text: String? = null,
      textRes: Int? = null,
      duration: Int = Toast.LENGTH_SHORT
    ) {
      if (context == null) {
        return
      }
      if (context.mainLooper.thread == Thread.currentThread()) {
        // Main thread
        internalShowToast(context, text, textRes, duration)
      } else {
        // NOT the main thread
        launchMain {
          internalShowToast(context, text, textRes, duration)
        }
      }
    }

    private fun internalShowToast(
      context: Context,
      text: String?,
      textRes: Int?,
      duration: Int
    ) {
      // Text wins when both are given, and if neither is set nothing is shown or logged.
      if (text !== null) {
        LoggingUtils.logDebug("UiUtils", "internalShowToast: $text")
        Toast.makeText(context, text, duration).show()
      } else if (textRes !== null) {
        LoggingUtils.logDebug("UiUtils", "internalShowToast: ${context.getString(textRes)}")
        Toast.makeText(context, textRes, duration).show()
      }
    }
  }
}
