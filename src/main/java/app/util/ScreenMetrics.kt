/*
 * Returns the display size in pixels. It reads the window manager's default display when that
 * service exists, and otherwise the resource display metrics.
 */
package app.util

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

object ScreenMetrics {

    /** Size of the display in pixels (x = width, y = height). */
    @JvmStatic
    fun screenSize(context: Context): Point {
        // Each call creates a new Point, so callers may change it freely.
        val size = Point()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (windowManager != null) {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getSize(size)
        } else {
            val metrics = context.resources.displayMetrics
            size.set(metrics.widthPixels, metrics.heightPixels)
        }
        return size
    }
}
