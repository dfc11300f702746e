/*
 * Listens for packages being added, fully removed or changed, and sends every such broadcast to
 * ActionsManager.handleAppChanged. register builds the matching filter, creates and registers a
 * receiver in code, marks it as created there, and returns it to the caller; that instance is what
 * a later unregisterReceiver call needs.
 */
package com.briledor.android.modules.launcher.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import app.camera.torch.ActionsManager

class AppsChangedReceiver: BroadcastReceiver() {
    /**
     * Used only in the debug log: it is false unless the instance came from register.
     */
    private var isInstanceFromActivity: Boolean? = false

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent==null) return
        Log.d("AppsChangedReceiver", "onReceive: action=${intent.action} isInstanceFromActivity=$isInstanceFromActivity")
        ActionsManager.handleAppChanged(context, intent)
    }

    companion object {
        fun register(context: Context): AppsChangedReceiver {
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
            intentFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)
            intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED)
            // Package broadcasts carry a package: URI as their data, and a filter with no data
            // scheme would match none of them.
            intentFilter.addDataScheme("package")
            val receiver = AppsChangedReceiver()
            receiver.isInstanceFromActivity = true
            context.registerReceiver(receiver, intentFilter)
            return receiver
        }
    }
}
