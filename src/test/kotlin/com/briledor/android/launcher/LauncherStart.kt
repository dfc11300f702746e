package com.briledor.android.launcher

import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testsupport.installApp
import testsupport.phoneProviders
import testsupport.runFor
import testsupport.showScreen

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
        ).forEach { (pkg, label) -> installApp(pkg, label, "$pkg.MainActivity") }
        // The phone's contacts and call-log providers.
        phoneProviders()

        // Android starts the home screen for the HOME intent.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, HomeActivity::class.java)
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        // Actions load on a background thread: let them arrive.
        runFor(3000)
        val next = shadowOf(app).peekNextStartedActivity()
        if (next != null) println("Activity started by the launcher: $next")
        showScreen(activity, "launcher-start")
    }
}
