/*
 * Reacts to one broadcast action by starting AppUpdatesActivity. Any other action, a null intent
 * or a null context does nothing.
 */
package com.briledor.android.launcher.appupdates

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.util.ApplicationLauncher

class AppUpdatesReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "com.briledor.android.tablet.launcher.ACTION_ON_BRILEDOR_UPDATES") {
            context?.let {
                ApplicationLauncher.startActivityClass(it, AppUpdatesActivity::class.java)
            }
        }
    }

}
