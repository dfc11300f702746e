package com.briledor.android.modules.dialer

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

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
        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        Robolectric.setupContentProvider(CallLogProvider::class.java, CallLog.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)

        // Android starts the dialer for the MAIN/LAUNCHER intent.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, DialerActivity::class.java)
        var activity: android.app.Activity = Robolectric.buildActivity(DialerActivity::class.java, intent).setup().get()
        var next = shadowOf(app).nextStartedActivity
        if (next != null) {
            println("Started next: $next")
            // The onboarding: its accept button validates it and starts the dialer again.
            val onBoarding = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<out android.app.Activity>, next).setup().get()
            show(onBoarding, "dialer-onboarding")
            onBoarding.findViewById<View>(app.resources.getIdentifier("onBoardingAcceptButton", "id", app.packageName)).performClick()
            next = shadowOf(app).nextStartedActivity
            println("Started next: $next")
            activity = Robolectric.buildActivity(DialerActivity::class.java, next).setup().get()
        }
        show(activity, "dialer-start")
    }

    private fun show(activity: android.app.Activity, name: String) {
        val end = System.currentTimeMillis() + 2000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val decor = activity.window.decorView
        println("Texts on screen (${activity.javaClass.simpleName}):")
        printTexts(decor)

        val metrics = activity.resources.displayMetrics
        decor.measure(
            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
        )
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/$name.png")
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath} (${metrics.widthPixels}x${metrics.heightPixels})")
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
