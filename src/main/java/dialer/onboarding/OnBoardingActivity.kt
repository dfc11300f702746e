/*
 * Shows a one-time onboarding screen before the dialer, and a stored flag lets later launches skip
 * straight to DialerActivity. The accept button and the already-validated check both go through
 * acceptOnBoarding. That method saves the flag, finishes this activity and starts the dialer.
 * Tapping the terms text opens a bundled privacy-policy page in a web view, in French or English
 * depending on the locale.
 */
package dialer.onboarding

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import app.dialer.tabs.LayoutIds
import app.dialer.tabs.ViewIds
import app.util.ApplicationLauncher
import app.util.DeviceUtils2
import com.briledor.android.library.components.activities.WebViewActivity
import com.briledor.android.modules.dialer.DialerActivity
import dialer.preferences.OnBoardingPreferences
import androidx.appcompat.app.AppCompatActivity

/**
 * Activity used to show the OnBoarding.
 */
class OnBoardingActivity : AppCompatActivity() {

    companion object {

        fun launch(context: Context): Boolean {
            return ApplicationLauncher.startActivityClass(context, OnBoardingActivity::class.java);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Returns before setContentView, so a user who has already accepted never sees the layout.
        if (OnBoardingPreferences.isValidated(this)) {
            acceptOnBoarding()
            return;
        }

        setContentView(LayoutIds.dialer_mod_activity_onboarding)

        findViewById<Button>(ViewIds.onBoardingAcceptButton).setOnClickListener {
            acceptOnBoarding()
        }
        findViewById<TextView>(ViewIds.onBoardingCGUTextView).setOnClickListener {

            // Every locale that is not French gets the English page.
            val url = if(DeviceUtils2.isFrenchLocale()) "file:///android_asset/privacy_policy/privacy_policy_fr.html"
            else "file:///android_asset/privacy_policy/privacy_policy_en.html"
            WebViewActivity.launch(this, url);
        }
    }

    private fun acceptOnBoarding() {

        OnBoardingPreferences.setValidated(this)
        finish()

        ApplicationLauncher.startActivityClass(this, DialerActivity::class.java);
    }
}
