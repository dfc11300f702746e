/*
 * Maps each dialer tab to the view, icon and title resources of its dock button and to the
 * separator views on either side of it, and finds the dock entry for a given tab. Neighbouring
 * entries share one separator id: the right separator of one is the left separator of the next. So
 * the first entry has no left separator and the last has no right separator.
 */
package dialer.dock

import app.dialer.tabs.DialerIconRes
import app.dialer.tabs.DialerStringRes
import app.dialer.tabs.ViewIds
import com.briledor.android.modules.dialer.common.AbstractDialerFragment

enum class DockItem(
    val fragmentType: AbstractDialerFragment.DialerTab,
    val viewRes: Int,
    val iconRes: Int,
    val titleRes: Int,
    val leftSeparatorRes: Int? = null,
    val rightSeparatorRes: Int? = null
) {

    FAVORITE_CONTACTS(AbstractDialerFragment.DialerTab.FAVORITE_CONTACTS,
        ViewIds.dialer_dock_fragment_item_favorite_contacts,
        DialerIconRes.dialer_mod_ic_dock_favorite_contacts,
        DialerStringRes.dialer_dock_item_favorite_contacts,
        rightSeparatorRes = ViewIds.dialer_dock_fragment_item_separator_1),

    COMPOSE(AbstractDialerFragment.DialerTab.COMPOSE,
        ViewIds.dialer_dock_fragment_item_compose,
        DialerIconRes.dialer_mod_ic_dock_compose,
        DialerStringRes.dialer_dock_item_compose,
        leftSeparatorRes = ViewIds.dialer_dock_fragment_item_separator_1,
        rightSeparatorRes = ViewIds.dialer_dock_fragment_item_separator_2),

    CONTACTS(AbstractDialerFragment.DialerTab.CONTACTS,
        ViewIds.dialer_dock_fragment_item_contacts,
        DialerIconRes.dialer_mod_ic_dock_contacts,
        DialerStringRes.dialer_dock_item_contacts,
        leftSeparatorRes = ViewIds.dialer_dock_fragment_item_separator_2,
        rightSeparatorRes = ViewIds.dialer_dock_fragment_item_separator_3),

    CALL_LOGS(AbstractDialerFragment.DialerTab.CALL_LOGS,
        ViewIds.dialer_dock_fragment_item_call_logs,
        DialerIconRes.dialer_mod_ic_dock_call_logs,
        DialerStringRes.dialer_dock_item_call_logs,
        leftSeparatorRes = ViewIds.dialer_dock_fragment_item_separator_3);

    companion object {

        /**
         * Scans values() in declaration order and returns the first entry whose tab matches, or
         * null when no entry maps to that tab; values() builds a new array on each call.
         */
        fun findByFragmentType(fragmentType: AbstractDialerFragment.DialerTab): DockItem? {
            return values().firstOrNull { it.fragmentType == fragmentType }
        }
    }
}
