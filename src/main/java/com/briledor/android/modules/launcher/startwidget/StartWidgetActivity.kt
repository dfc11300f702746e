/*
 * Exists only to pass on a launcher-default change and restart the app. onCreate sends the
 * UPDATE_BRILEDOR_LAUNCHER_DEFAULT broadcast, then finishes this activity and starts this
 * package's ACTION_MAIN/CATEGORY_LAUNCHER entry in a new task.
 */
package com.briledor.android.modules.launcher.startwidget

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity

class StartWidgetActivity : AppCompatActivity() {

    fun updateLauncherDefault() {
        Log.d("BRILEDOR", "SET default my app")
        val broadcastIntent = Intent("UPDATE_BRILEDOR_LAUNCHER_DEFAULT")
        sendBroadcast(broadcastIntent)
    }

    fun relaunchLauncher() {
        val startIntent = Intent(Intent.ACTION_MAIN)
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        startIntent.setPackage(packageName)
        // NEW_TASK together with CLEAR_TASK clears any task the launcher activity already has, so
        // it restarts on an empty back stack.
        startIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        finish()
        startActivity(startIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateLauncherDefault()
        relaunchLauncher()
    }
}
