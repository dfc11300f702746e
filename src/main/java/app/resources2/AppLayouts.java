/*
 * Gathers layout resource ids as static ints, each copied from the R.layout field of the same name
 * when the class initializes; a caller inflates them itself.
 */
package app.resources2;

import com.briledor.android.launcher.R;

/** Layout resources read through this holder; each equals the R field of its name. */
public final class AppLayouts {
    /**
     * This entry is followed by item layouts whose names extend it (email, ext_app, header, plain
     * details, note and phone items) plus a fullscreen contact layout. View ids with matching
     * prefixes are in AppIds.
     */
    public static final int contacts_details_activity = R.layout.contacts_details_activity;
    public static final int contacts_details_activity_details_email_item = R.layout.contacts_details_activity_details_email_item;
    public static final int contacts_details_activity_details_ext_app_item = R.layout.contacts_details_activity_details_ext_app_item;
    public static final int contacts_details_activity_details_header_item = R.layout.contacts_details_activity_details_header_item;
    public static final int contacts_details_activity_details_item = R.layout.contacts_details_activity_details_item;
    public static final int contacts_details_activity_details_note_item = R.layout.contacts_details_activity_details_note_item;
    public static final int contacts_details_activity_details_phone_item = R.layout.contacts_details_activity_details_phone_item;
    public static final int contacts_details_activity_fullscreen_contact = R.layout.contacts_details_activity_fullscreen_contact;
    /**
     * The two spellings contacts_mod_ and contacts_module_ below are distinct prefixes, and a
     * search on one misses the other.
     */
    public static final int contacts_mod_fragment_displayed_contact_accounts_2 = R.layout.contacts_mod_fragment_displayed_contact_accounts_2;
    public static final int contacts_mod_view_contact_account_line = R.layout.contacts_mod_view_contact_account_line;
    public static final int contacts_module_view_contact_line_item = R.layout.contacts_module_view_contact_line_item;
    public static final int contacts_module_view_favorite_contact_grid_item = R.layout.contacts_module_view_favorite_contact_grid_item;
    public static final int contacts_module_view_favorite_contacts_line_item = R.layout.contacts_module_view_favorite_contacts_line_item;
    public static final int view_add_remove_item = R.layout.view_add_remove_item;
    public static final int view_favorite_contact_item = R.layout.view_favorite_contact_item;
}
