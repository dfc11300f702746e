/*
 * Hides or shows the soft keyboard through InputMethodManager; each method does nothing when that
 * service cannot be obtained.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    @JvmStatic
    fun hideKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Hides the keyboard of the focused view, or of the window when nothing has focus. */
    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        hideKeyboard(activity, view)
    }

    @JvmStatic
    fun showKeyboard(context: Context, view: View) {
        // showSoftInput works on the focused view, so focus is requested before the call. If the
        // view cannot take focus, the keyboard may not appear.
        view.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
