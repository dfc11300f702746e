package f.e.a.b.n.ui

import androidx.fragment.app.Fragment

/**
 * Null when the fragment has no activity.
 */
val Fragment.isKeyboardDownMeasured: Boolean?
    get() = activity?.isKeyboardDownMeasured()

val Fragment.isKeyboardUpMeasured: Boolean?
    get() = activity?.isKeyboardUpMeasured()

/**
 * Without a context the fragment is treated as a phone and as not a tablet.
 */
val Fragment.isPhone: Boolean
    get() = context?.isPhone() ?: true

val Fragment.isTablet: Boolean
    get() = context?.isTablet() ?: false
