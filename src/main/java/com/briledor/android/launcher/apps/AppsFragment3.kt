/*
 * Shows a home-screen action list and hands item actions to a dispatcher that receives the
 * fragment's context during creation.
 */
package com.briledor.android.launcher.apps

import android.os.Bundle
import com.briledor.android.launcher.R
import com.briledor.android.library.components.fragments.BriledorFragment
import com.briledor.android.modules.launcher.actionlist.ActionListFragment
import app.action.dispatch.ActionStartDispatcher

class AppsFragment3 : ActionListFragment() {

    /**
     * Reuses the shared action-list layout with a home-screen flag, a dark status bar and
     * translucent navigation.
     */
    override val config = BriledorFragment.Config(
        layoutRes = R.layout.launcher_mod_fragment_action_list,
        isHomeScreen = true,
        statusBarColorRes = R.color.darkPrimaryColor,
        translucentNavigation = true
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requireContext is usable here because onCreate runs after the fragment is attached. The
        // context is set before the dispatcher is passed on.
        val dispatcher = ActionStartDispatcher()
        dispatcher.setContext(requireContext())
        dispatchItemAction(dispatcher)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
