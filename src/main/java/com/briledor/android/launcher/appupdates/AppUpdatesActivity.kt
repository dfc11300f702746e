/*
 * Shows an updates-available dialog. Either button dismisses the dialog and finishes the activity,
 * and only the positive button then opens the store through ApplicationLauncher.
 */
package com.briledor.android.launcher.appupdates

import android.content.DialogInterface
import android.os.Bundle
import com.briledor.android.launcher.R
import app.ui.dialog.BasicDialog
import app.ui.keyboard.KeyboardAwareActivity
import app.util.ApplicationLauncher

class AppUpdatesActivity : KeyboardAwareActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        BasicDialog.buildWithListener(this, titleRes = R.string.launcher_pho_dialog_new_updates_available_title,
                message = getString(R.string.launcher_pho_dialog_new_updates_available_message),
                positiveRes = R.string.common_continue,
                negativeRes = R.string.common_cancel,
                clickListener = DialogInterface.OnClickListener{ dialog, which ->
                    dialog.dismiss()
                    // The activity finishes on either button, so the when below only decides
                    // whether the store opens afterwards; cancel simply leaves.
                    finish()
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            ApplicationLauncher.openStore(this)
                        }
                    }
                })
    }

}
