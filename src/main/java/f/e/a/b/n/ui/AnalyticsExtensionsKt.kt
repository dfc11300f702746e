package f.e.a.b.n.ui

import android.content.Context
import app.util.UiUtils

/**
 * Forwards unchanged, including the null, null and 0 defaults.
 */
inline fun logAnalyticsEvent(context: Context?, event: String? = null, number: Int? = null, value: Int = 0) {
    UiUtils.showToast(context, text = event, textRes = number, duration = value)
}
