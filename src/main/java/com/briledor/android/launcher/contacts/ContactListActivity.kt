/*
 * Keyboard-aware activity whose only work is setting the contact list layout as its content view.
 */
package com.briledor.android.launcher.contacts

import android.os.Bundle
import com.briledor.android.launcher.R
import app.ui.keyboard.KeyboardAwareActivity

class ContactListActivity : KeyboardAwareActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.launcher_pho_activity_contact_list)

    }

}
