package app.util

import android.content.Context
import android.util.TypedValue
import com.briledor.android.launcher.R
import kotlin.math.roundToInt

object DensityUtils {

    /** Density-independent pixels to pixels of this screen, rounded. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density).roundToInt()

    /** The colorPrimary of the context's theme. */
    @JvmStatic
    fun themeColor(context: Context): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(R.attr.colorPrimary, value, true)
        return value.data
    }
}
