/*
 * Home-screen fragment showing the contacts layout with no up arrow, a dark status bar and
 * translucent navigation. Its onDestroyView adds nothing to the base class.
 */
package com.briledor.android.launcher.contacts

import com.briledor.android.launcher.R
import com.briledor.android.library.components.fragments.BriledorFragment

class HomeContactsFragment : BriledorFragment() {

    override val config = Config(
        layoutRes = R.layout.launcher_pho_fragment_contacts,
        actionbarUp = false,
        isHomeScreen = true,
        statusBarColorRes = R.color.darkPrimaryColor,
        translucentNavigation = true
    )

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
