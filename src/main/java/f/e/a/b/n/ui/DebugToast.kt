package f.e.a.b.n.ui

import android.content.Context
import android.content.pm.ApplicationInfo
import app.util.UiUtils

/**
 * Shows the text as a toast, only in a debuggable build.
 */
fun showDebugToast(context: Context?, text: String) {
    if (context != null && context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
        UiUtils.showToast(context, text = text)
    }
}
