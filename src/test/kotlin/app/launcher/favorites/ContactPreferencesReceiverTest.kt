/*
 * Registers a receiver for the "answer" action, then sends the ask-contact-preferences broadcast
 * once from another installed package's context and once from the app itself. The actionToAnswer
 * extra names the action the reply should come back on. The test expects no reply to the foreign
 * sender and exactly one reply, carrying a coucouList extra, to the app's own request.
 */
package app.launcher.favorites

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.idle
import testsupport.installPackage

@RunWith(RobolectricTestRunner::class)
class ContactPreferencesReceiverTest {

    @Test
    fun onlyAnAppHoldingThePermissionGetsTheContactPreferences() {
        val app = RuntimeEnvironment.getApplication()
        val answers = mutableListOf<Intent>()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { answers += intent }
        }, IntentFilter("answer"), Context.RECEIVER_EXPORTED)
        // The same intent object is sent by both senders, so only the sender's identity differs
        // between the two cases.
        val ask = Intent("com.briledor.android.launcher.ASK_CONTACT_PREFERENCES").putExtra("actionToAnswer", "answer")

        // An app without the permission asks: no answer.
        installPackage("org.other.app")
        app.createPackageContext("org.other.app", 0).sendBroadcast(ask)
        // idle runs pending main-looper work so that any reply has been delivered before the count
        // is checked.
        idle()
        assertEquals(0, answers.size)

        // The launcher's own programs hold it.
        app.sendBroadcast(ask)
        idle()
        // single fails unless exactly one answer arrived, which also proves the first send added
        // nothing.
        assertEquals(listOf("Paris", "Londres"), answers.single().getStringArrayListExtra("coucouList"))
    }
}
