package f.e.a.b.n.ui

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.TransitionManager

/**
 * Small extensions on View for visibility, orientation, device class, layout params and padding.
 */
fun View.hide(visibility: Int = View.GONE) {
    // Pass View.INVISIBLE to keep the layout space. The property is written only when the value
    // changes.
    if (this.visibility != visibility) {
        this.visibility = visibility
    }
}

fun View.hideIfPortrait() {
    // Only hides, and never shows the view again in landscape.
    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
        visibility = View.GONE
    }
}

val View.isLandscape: Boolean
    get() = resources.configuration.isLandscape()

val View.isPhone: Boolean
    get() = context?.isPhone() ?: true

val View.isPortrait: Boolean
    get() = resources.configuration.isPortrait()

val View.isTablet: Boolean
    get() = context?.isTablet() ?: false

/**
 * Both this and newVerticalLayoutParams give match-parent width and wrap-content height.
 */
fun View.newHorizontalLayoutParams() = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

fun View.newVerticalLayoutParams() = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

fun View.setPadding(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) =
    setPadding(left ?: paddingLeft, top ?: paddingTop, right ?: paddingRight, bottom ?: paddingBottom)

fun View.show(focus: Boolean = false, transition: Transition? = null) {
    if (visibility != View.VISIBLE) {
        // animate the change through the parent when a transition is given
        if (transition != null && parent is ViewGroup) {
            // The transition must begin before the visibility change so it can capture the start
            // state. It runs only when the view was not already visible.
            TransitionManager.beginDelayedTransition(parent as ViewGroup, transition)
        }

        visibility = View.VISIBLE
    }

    // Focus is requested even when the view was already visible.
    if (focus) requestFocus()
}
