package com.briledor.android.modules.dialer

import android.Manifest
import android.content.Intent
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testsupport.phoneProviders
import testsupport.runFor
import testsupport.showScreen

/**
 * Start example of the dialer program (not a test): does the host's part, as a phone would, and
 * starts DialerActivity from the home screen. Run with `mvn -B test -Dtest=DialerStart`; it prints
 * the texts on screen and writes target/dialer-start.png. The first start shows the onboarding
 * (an unsupported device), whose accept button leads to the dialer's tabs.
 */
@RunWith(DialerTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DialerStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The phone's contacts and call-log providers, and the permissions the user grants.
        phoneProviders(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)

        // Android starts the dialer for the MAIN/LAUNCHER intent.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, DialerActivity::class.java)
        var activity: android.app.Activity = Robolectric.buildActivity(DialerActivity::class.java, intent).setup().get()
        var next = shadowOf(app).nextStartedActivity
        if (next != null) {
            println("Started next: $next")
            // The onboarding: its accept button validates it and starts the dialer again.
            val onBoarding = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<out android.app.Activity>, next).setup().get()
            runFor(2000)
            showScreen(onBoarding, "dialer-onboarding")
            onBoarding.findViewById<View>(app.resources.getIdentifier("onBoardingAcceptButton", "id", app.packageName)).performClick()
            next = shadowOf(app).nextStartedActivity
            println("Started next: $next")
            activity = Robolectric.buildActivity(DialerActivity::class.java, next).setup().get()
        }
        runFor(2000)
        showScreen(activity, "dialer-start")
    }
}
