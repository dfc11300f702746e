/*
 * Reads the orientation from a Configuration.
 */
package f.e.a.b.n.ui

import android.content.res.Configuration

/**
 * Any orientation other than portrait counts as landscape, including undefined.
 */
fun Configuration.isLandscape() = !isPortrait()

fun Configuration.isPortrait() = orientation == Configuration.ORIENTATION_PORTRAIT
