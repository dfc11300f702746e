/*
 * Shows the onboarding screen, whose single button asks for every permission in
 * requiredPermissions. When the result for that request code arrives, a passed flag is written to
 * the onboarding preferences. The activity then closes. The companion reads that flag together
 * with the current permission state to decide whether onboarding should appear, and it starts the
 * activity.
 */
package com.briledor.android.launcher.onboarding

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.widget.Button
import androidx.core.content.edit
import app.ui.keyboard.KeyboardAwareActivity
import app.util.ApplicationLauncher
import app.util.PermissionUtils
import com.briledor.android.launcher.R

class OnBoardingActivity : KeyboardAwareActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.launcher_pho_activity_onboarding)

        findViewById<Button>(R.id.nextOnBoardingButton)
                .setOnClickListener {
                    requestPermissions()
                }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A result with any other request code closes the screen without writing the flag.
        if (requestCode == OnBoardingHelper.ONBOARDING_PERMISSION_REQUEST) {
            markOnboardingPassed()
        }
        finish()            // finish whether or not the permissions were granted
    }

    private fun requestPermissions() {
        PermissionUtils.requestPermissions(this, OnBoardingHelper.ONBOARDING_PERMISSION_REQUEST,
                *OnBoardingHelper.requiredPermissions)
    }

    /**
     * Writes the same file and key that shouldShowOnboarding reads. Once this runs, onboarding is
     * not shown again.
     */
    private fun markOnboardingPassed() {
        this
                .getSharedPreferences("onboarding", Context.MODE_PRIVATE)
                .edit {
                    putBoolean("passed", true)
                }
    }

    companion object OnBoardingHelper {     // companion object
        /**
         * Must match the code passed to requestPermissions, or the result is not recognised as
         * onboarding's.
         */
        const val ONBOARDING_PERMISSION_REQUEST = 202
        /**
         * The same array serves both to request the permissions and to test them in
         * shouldShowOnboarding.
         */
        val requiredPermissions: Array<String> = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        /**
         * True only when onboarding was never passed, not every permission is granted, and at
         * least one can still be asked for (neither granted nor refused for good), as on a fresh
         * install.
         */
        fun shouldShowOnboarding(context: Context): Boolean {
            val passed = context
                .getSharedPreferences("onboarding", Context.MODE_PRIVATE)
                .getBoolean("passed", false)
            val allPermissionsGranted = PermissionUtils.areAllPermissionsGranted(context, *requiredPermissions)
            val anyPermissionsAllowed = PermissionUtils.isAnyPermissionAskable(context, *requiredPermissions)
            // For example, once every permission is granted, this returns false even if the flag
            // was never written.
            return (!allPermissionsGranted) && (!passed) && !passed && anyPermissionsAllowed
        }

        fun startOnboarding(context: Context) {
            // Callers are expected to check shouldShowOnboarding first. This method launches
            // unconditionally.
            ApplicationLauncher.startActivityClass(context, OnBoardingActivity::class.java)
        }
    }

}
