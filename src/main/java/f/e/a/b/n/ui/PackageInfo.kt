package f.e.a.b.n.ui

import android.content.pm.PackageInfo
import android.os.Build

/**
 * The version code is widened to Long on every API level.
 */
val PackageInfo.versionCodeCompat: Long
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) longVersionCode else versionCode.toLong()
