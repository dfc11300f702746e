package f.e.a.b.n.ui

import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * Both checks compare the root view height with the bottom of the visible window frame, and the
 * keyboard counts as up only when the gap is larger than the nav-bar allowance. For example, a
 * 100px nav bar gives an allowance of 100 + 15 = 115. A gap of 115 reads as down and a gap of 116
 * as up. Integer division rounds down, so a 50px bar gives 57.
 */
fun Activity.isKeyboardDownMeasured(): Boolean {
    val contentView = window.decorView.findViewById<View>(android.R.id.content)
    val visibleFrame = Rect()
    val rootView: View = contentView.rootView
    contentView.getWindowVisibleDisplayFrame(visibleFrame)
    var offsetForNavBar = 0
    val targetHeight: Int = rootView.getHeight()
    val navBarHeight = resources.navigationBarHeight()
    if (navBarHeight > 0) {
        // Allow a 15% margin above the navigation bar height
        offsetForNavBar = navBarHeight + (navBarHeight * 15 / 100)
    }
    val diff: Int = targetHeight - visibleFrame.bottom
    // Because the allowance is never negative, this result is always the opposite of
    // isKeyboardUpMeasured.
    return diff == 0 || diff <= offsetForNavBar
}

fun Activity.isKeyboardUpMeasured(): Boolean {
    val contentView = window.decorView.findViewById<View>(android.R.id.content)
    val visibleFrame = Rect()
    val rootView: View = contentView.rootView
    contentView.getWindowVisibleDisplayFrame(visibleFrame)
    var offsetForNavBar = 0
    val targetHeight: Int = rootView.getHeight()
    val navBarHeight = resources.navigationBarHeight()
    if (navBarHeight > 0) {
        // Allow a 15% margin above the navigation bar height
        offsetForNavBar = navBarHeight + (navBarHeight * 15 / 100)
    }
    val diff: Int = targetHeight - visibleFrame.bottom
    return diff > offsetForNavBar
}
