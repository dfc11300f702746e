/*
 * Offers function-call forms of the Context extensions, plus a lookup of the system navigation bar
 * height.
 */
package f.e.a.b.n.ui

import android.content.Context
import android.content.res.Resources
import androidx.annotation.DimenRes
import androidx.annotation.StringRes

@Suppress("NOTHING_TO_INLINE")
inline fun dimen(context: Context, @DimenRes resId: Int) = context.dimen(resId)

fun Resources.navigationBarHeight(): Int {
    // The lookup is by name in the "android" package. getIdentifier returns 0 when the name is
    // unknown, so the height falls back to 0.
    val resourceId = getIdentifier("navigation_bar_height", "dimen", "android")
    return if (resourceId > 0) getDimensionPixelSize(resourceId) else 0
}

@Suppress("NOTHING_TO_INLINE")
inline fun string(context: Context, @StringRes stringRes: Int, vararg formatArgs: Any?): String =
    context.string(stringRes, *formatArgs)
