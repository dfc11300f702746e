/*
 * Hosts the LANMEZO account create or edit screen. The launcher starts it from any Context with
 * newTask set, and onCreate sets a layout that must add a fragment tagged "editAccountFragment". A
 * back press first goes back through that fragment's WebView history. Only when the WebView has no
 * earlier page does the activity call LanmezoManager.delayLanmezo and close as usual.
 */
package com.briledor.android.modules.lanmezo.creation

import android.content.Context
import android.os.Bundle

import app.ui.keyboard.KeyboardAwareActivity
import app.util.ApplicationLauncher
import app.platform.android.modules.lanmezo.LanmezoLayouts

import com.briledor.android.modules.idssimo.managers.LanmezoManager

//======================================================================================
//  Créer ou éditer un compte LANMEZO
//======================================================================================

class CreateOrEditLanmezoAccountActivity : KeyboardAwareActivity() {

    //==================================================================================
    //  Les données
    //==================================================================================

    companion object Launcher {

        //==========================================================================
        //  Lancement
        //==========================================================================

        fun start(context: Context) {
            // Callers need only a Context, not an activity.
            ApplicationLauncher.startActivityClass(context, CreateOrEditLanmezoAccountActivity::class.java, newTask = true)
        }
    }

    /* Les vues */
    val editFragment: CreateOrEditLanmezoAccountFragment
        get() = supportFragmentManager.findFragmentByTag("editAccountFragment") as CreateOrEditLanmezoAccountFragment

    //==================================================================================
    //  Methods
    //==================================================================================

    override fun onBackPressed() {
        // The fragment is looked up again on each press, and the non-null cast throws if no
        // fragment has the tag. Example: after two in-page navigations, the first two presses step
        // back in the WebView and the third delays LANMEZO and closes.
        if (!editFragment.handleBackInWebView()) {
            // Runs only when back actually leaves the screen.
            LanmezoManager.delayLanmezo()
            super.onBackPressed()
        }
    }

    //==================================================================================
    //  Life cycle
    //==================================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This layout must add the tagged fragment that onBackPressed looks up.
        setContentView(LanmezoLayouts.lanmezo_mod_activity_create_edit_account)
    }

//==================================================================================
//  FIN DE LA CLASSE
//==================================================================================

}
