/*
 * Shorthand extensions on Context for resources and device class.
 */
package f.e.a.b.n.ui

import android.content.Context
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import app.util.DeviceUtils2

/**
 * Returns whole pixels, as getDimensionPixelSize does.
 */
fun Context.dimen(@DimenRes resId: Int) = resources.getDimensionPixelSize(resId)

fun Context.isPhone() = DeviceUtils2.isPhone(this)

fun Context.isTablet() = DeviceUtils2.isTablet(this)

/**
 * The spread operator passes the varargs on unchanged as format arguments.
 */
fun Context.string(@StringRes stringRes: Int, vararg formatArgs: Any?): String = getString(stringRes, *formatArgs)
