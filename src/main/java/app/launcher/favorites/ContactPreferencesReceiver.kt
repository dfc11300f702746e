package app.launcher.favorites

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import app.util.LoggingUtils

/**
 * Pour intercepter une demande de Contacts
 */
class ContactPreferencesReceiver() : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        var actionToAnswer = intent?.extras?.getString("actionToAnswer")
        LoggingUtils.logDebug("TestReceiver", "COR89 onReceive: actionToAnswer=$actionToAnswer")
        if (actionToAnswer != null) {
            var answerIntent = Intent(actionToAnswer)
            var preferencesHelper = PreferencesHelper.getInstance(context)
            answerIntent.putExtras(preferencesHelper.preferencesBundle)
            answerIntent.putExtra("coucouList", arrayListOf("Paris", "Londres"))
            LoggingUtils.logDebug("TestReceiver", "COR89 onReceive: SEND $answerIntent")
            LoggingUtils.logDebug("TestReceiver", "COR89 onReceive: SEND -> ${LoggingUtils.bundleToString(answerIntent.extras)}")
            LoggingUtils.logDebug("TestReceiver", "COR89 onReceive: ----")
            // Only an app holding the permission (the launcher and the dialer) receives the answer
            context?.sendBroadcast(answerIntent, PERMISSION)
        }
    }

    companion object {
        const val PERMISSION = "com.briledor.android.launcher.permission.CONTACT_PREFERENCES"

        fun register(context: Context): ContactPreferencesReceiver {
            val receiver = ContactPreferencesReceiver()
            val filter = IntentFilter()
            filter.addAction("com.briledor.android.launcher.ASK_CONTACT_PREFERENCES")
            // The requests come from the apps holding the permission, the dialer among them: from
            // Android 13 the receiver says it is exported
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, PERMISSION, null, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter, PERMISSION, null)
            }
            return receiver
        }
    }
}
