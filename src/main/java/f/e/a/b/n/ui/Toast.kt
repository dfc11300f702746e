package f.e.a.b.n.ui

import android.content.Context
import android.widget.Toast
import app.util.UiUtils

/**
 * Forwards unchanged, including the null, null and LENGTH_SHORT defaults.
 */
inline fun showToast(context: Context?, text: String? = null, textRes: Int? = null, duration: Int = Toast.LENGTH_SHORT) {
    UiUtils.showToast(context, text = text, textRes = textRes, duration = duration)
}
