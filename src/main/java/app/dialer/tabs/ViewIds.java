/*
 * View ids declared in the dialer layouts, each copied from R.id and used with findViewById or as
 * the container of a fragment. An id finds a view only inside a hierarchy whose layout declares
 * it; elsewhere findViewById returns null, so an id must be used with the layout that holds it.
 */
package app.dialer.tabs;

import com.briledor.android.launcher.R;

/** Id resources read through this holder; each equals the R field of its name. */
public final class ViewIds {
    public static final int callComposeCardView = R.id.callComposeCardView;
    public static final int callLogsLauncherInstallButton = R.id.callLogsLauncherInstallButton;
    public static final int callLogsLoadingErrorView = R.id.callLogsLoadingErrorView;
    public static final int callLogsRecyclerView = R.id.callLogsRecyclerView;
    public static final int contactsFragEmbeddedContactListFragment = R.id.contactsFragEmbeddedContactListFragment;
    /**
     * This container id and dockMainDialerFragmentContainerView are distinct ids, so a fragment
     * placed into one never lands in the other.
     */
    public static final int containerMainDialerFragmentContainerView = R.id.containerMainDialerFragmentContainerView;
    public static final int dialer_compose_fragment_number_item_text = R.id.dialer_compose_fragment_number_item_text;
    /**
     * The dialer_dock_fragment_item_ ids are of two kinds: four entry ids (call_logs, compose,
     * contacts, favorite_contacts), matching by name the four dialer_dock_item_ strings and
     * dialer_mod_ic_dock_ drawables, and part ids (card, card_overlay, icon, label, separators).
     */
    public static final int dialer_dock_fragment_item_call_logs = R.id.dialer_dock_fragment_item_call_logs;
    public static final int dialer_dock_fragment_item_card = R.id.dialer_dock_fragment_item_card;
    public static final int dialer_dock_fragment_item_card_overlay = R.id.dialer_dock_fragment_item_card_overlay;
    public static final int dialer_dock_fragment_item_compose = R.id.dialer_dock_fragment_item_compose;
    public static final int dialer_dock_fragment_item_contacts = R.id.dialer_dock_fragment_item_contacts;
    public static final int dialer_dock_fragment_item_favorite_contacts = R.id.dialer_dock_fragment_item_favorite_contacts;
    public static final int dialer_dock_fragment_item_icon = R.id.dialer_dock_fragment_item_icon;
    public static final int dialer_dock_fragment_item_label = R.id.dialer_dock_fragment_item_label;
    /**
     * There are three separator ids, one fewer than the four dock entry ids.
     */
    public static final int dialer_dock_fragment_item_separator_1 = R.id.dialer_dock_fragment_item_separator_1;
    public static final int dialer_dock_fragment_item_separator_2 = R.id.dialer_dock_fragment_item_separator_2;
    public static final int dialer_dock_fragment_item_separator_3 = R.id.dialer_dock_fragment_item_separator_3;
    public static final int dockMainDialerFragmentContainerView = R.id.dockMainDialerFragmentContainerView;
    public static final int favoriteContactsLoadingErrorView = R.id.favoriteContactsLoadingErrorView;
    /**
     * numbersComposeGridLayout, phoneNumberComposeDigitsEditText and
     * phoneNumberEraseComposeLinearLayout carry Compose in their names, while
     * dialer_compose_fragment_number_item_text follows the prefix of the
     * dialer_mod_view_compose_number_item layout.
     */
    public static final int numbersComposeGridLayout = R.id.numbersComposeGridLayout;
    public static final int onBoardingAcceptButton = R.id.onBoardingAcceptButton;
    public static final int onBoardingCGUTextView = R.id.onBoardingCGUTextView;
    public static final int phoneNumberComposeDigitsEditText = R.id.phoneNumberComposeDigitsEditText;
    public static final int phoneNumberEraseComposeLinearLayout = R.id.phoneNumberEraseComposeLinearLayout;
    public static final int recyclerViewFavoriteContacts = R.id.recyclerViewFavoriteContacts;
    public static final int voiceMailComposeCardView = R.id.voiceMailComposeCardView;
}
