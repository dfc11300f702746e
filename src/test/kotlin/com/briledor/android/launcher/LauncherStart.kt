package com.briledor.android.launcher

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.provider.CallLog
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import host.phone.CallLogProvider
import host.phone.ContactsProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Start example of the launcher (not a test): does the host's part, as a phone would, and starts
 * the home screen. Run with `mvn -B test -Dtest=LauncherStart`; it prints the texts on screen and
 * writes target/launcher-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class LauncherStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Launchable apps of a phone: one MAIN/LAUNCHER activity each, with its label.
        listOf(
            "com.android.dialer" to "Phone", "com.google.android.apps.messaging" to "Messages",
            "com.android.camera2" to "Camera", "com.google.android.gm" to "Gmail",
            "com.android.chrome" to "Chrome", "com.google.android.apps.maps" to "Maps",
            "com.android.vending" to "Play Store", "com.android.deskclock" to "Clock",
            "com.google.android.youtube" to "YouTube", "com.android.calculator2" to "Calculator"
        ).forEach { (pkg, label) ->
            val component = ComponentName(pkg, "$pkg.MainActivity")
            val appInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; flags = ApplicationInfo.FLAG_INSTALLED }
            val activity = ActivityInfo().apply {
                packageName = pkg; name = component.className; nonLocalizedLabel = label
                applicationInfo = appInfo; exported = true; enabled = true
            }
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg; applicationInfo = appInfo
            })
            shadowOf(app.packageManager).addOrUpdateActivity(activity)
            shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
                addCategory(Intent.CATEGORY_DEFAULT)
            })
        }
        // The phone's contacts and call-log providers.
        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        Robolectric.setupContentProvider(CallLogProvider::class.java, CallLog.AUTHORITY)

        // Android starts the home screen for the HOME intent.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, HomeActivity::class.java)
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        // Actions load on a background thread: let them arrive.
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val next = shadowOf(app).peekNextStartedActivity()
        if (next != null) println("Activity started by the launcher: $next")

        val decor = activity.window.decorView
        println("Texts on screen:")
        printTexts(decor)

        val metrics = app.resources.displayMetrics
        decor.measure(
            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
        )
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/launcher-start.png")
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath} (${metrics.widthPixels}x${metrics.heightPixels})")
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        // Only what is on screen: the pages beside the current one are laid out off screen.
        if (view is TextView && view.text.isNotBlank() && view.getGlobalVisibleRect(Rect())) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
