/*
 * Supplies the home screen's view pager with three fragments built on demand by position, with
 * position 1 as the default page. Because of BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page
 * in view is resumed; the others are held back at the started state.
 */
package launcher.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.briledor.android.launcher.apps.AppsFragment3
import com.briledor.android.launcher.contacts.HomeContactsFragment
import com.briledor.android.launcher.home.HomeFragment2

/**
 * The three pages of HomeActivity: 0 contacts, 1 home (the default page), 2 apps.
 */
class HomePagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = 3

    /**
     * Only 0 and 2 are matched by value, so 1 and any out-of-range position fall through to the
     * home fragment instead of throwing.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> HomeContactsFragment()
        2 -> AppsFragment3()
        else -> HomeFragment2()
    }

    companion object {
        /**
         * Must stay inside 0 until getCount(), or the pager starts on a page that the else branch
         * silently turns into home.
         */
        const val defaultPosition = 1
    }
}
