/*
 * Hands the dialer screens their string resource ids from one class, each field an int copied from
 * the launcher's generated R.string. A field holds only an id, not text: the words for the current
 * locale are looked up when the id is passed to a call such as Context.getString or
 * TextView.setText. Deleting or renaming a string in the resources makes the matching line here
 * fail to compile, which is how a stale entry shows up.
 */
package app.dialer.tabs;

import com.briledor.android.launcher.R;

/** String resources read through this holder; each equals the R field of its name. */
public final class DialerStringRes {
    /**
     * The common_ entries copy the same R.string fields as other holders, so for example common_no
     * here and in app.resources.AppStrings would be the same int.
     */
    public static final int common_add = R.string.common_add;
    public static final int common_loading = R.string.common_loading;
    public static final int common_next = R.string.common_next;
    public static final int common_not_now = R.string.common_not_now;
    public static final int dialer_call_logs_empty_list_text = R.string.dialer_call_logs_empty_list_text;
    public static final int dialer_compose_fragment_error_no_permissions_message = R.string.dialer_compose_fragment_error_no_permissions_message;
    public static final int dialer_compose_fragment_no_voicemail_popup_message = R.string.dialer_compose_fragment_no_voicemail_popup_message;
    public static final int dialer_compose_fragment_no_voicemail_popup_title = R.string.dialer_compose_fragment_no_voicemail_popup_title;
    public static final int dialer_dock_item_call_logs = R.string.dialer_dock_item_call_logs;
    public static final int dialer_dock_item_compose = R.string.dialer_dock_item_compose;
    public static final int dialer_dock_item_contacts = R.string.dialer_dock_item_contacts;
    public static final int dialer_dock_item_favorite_contacts = R.string.dialer_dock_item_favorite_contacts;
    /**
     * The three no_permissions_message strings are separate entries, one each for compose, call
     * logs and favorite contacts.
     */
    public static final int dialer_mod_call_logs_error_no_permissions_message = R.string.dialer_mod_call_logs_error_no_permissions_message;
    public static final int dialer_mod_error_permissions_needed = R.string.dialer_mod_error_permissions_needed;
    public static final int dialer_mod_favorite_contacts_error_generic = R.string.dialer_mod_favorite_contacts_error_generic;
    public static final int dialer_mod_favorite_contacts_error_no_favorite_contacts = R.string.dialer_mod_favorite_contacts_error_no_favorite_contacts;
    public static final int dialer_mod_favorite_contacts_error_no_permissions_message = R.string.dialer_mod_favorite_contacts_error_no_permissions_message;
    public static final int dialer_no_phone_number = R.string.dialer_no_phone_number;
}
