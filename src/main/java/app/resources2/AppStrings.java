/*
 * Gathers string resource ids as static ints, each copied from the R.string field of the same name
 * when the class initializes. A caller resolves the text itself, for example through
 * Context.getString.
 */
package app.resources2;

import com.briledor.android.launcher.R;

/** String resources read through this holder; each equals the R field of its name. */
public final class AppStrings {
    /**
     * Fields run in alphabetical order by name, so common_valid sits after the phone number types
     * rather than next to common_cancel.
     */
    public static final int common_cancel = R.string.common_cancel;
    public static final int common_contacts_details_call_action = R.string.common_contacts_details_call_action;
    /**
     * Twenty phone number type labels follow, from assistant to work_pager. The holder only names
     * them; any mapping from a number's type to one of these ids is made by the caller.
     */
    public static final int common_phone_number_type_assistant = R.string.common_phone_number_type_assistant;
    public static final int common_phone_number_type_callback = R.string.common_phone_number_type_callback;
    public static final int common_phone_number_type_car = R.string.common_phone_number_type_car;
    public static final int common_phone_number_type_company_name = R.string.common_phone_number_type_company_name;
    public static final int common_phone_number_type_fax_home = R.string.common_phone_number_type_fax_home;
    public static final int common_phone_number_type_fax_work = R.string.common_phone_number_type_fax_work;
    public static final int common_phone_number_type_home = R.string.common_phone_number_type_home;
    public static final int common_phone_number_type_isdn = R.string.common_phone_number_type_isdn;
    public static final int common_phone_number_type_main = R.string.common_phone_number_type_main;
    public static final int common_phone_number_type_mms = R.string.common_phone_number_type_mms;
    public static final int common_phone_number_type_mobile = R.string.common_phone_number_type_mobile;
    public static final int common_phone_number_type_other = R.string.common_phone_number_type_other;
    /**
     * other and other_fax are two distinct labels, as are work, work_mobile and work_pager, so a
     * caller mapping types must keep them apart.
     */
    public static final int common_phone_number_type_other_fax = R.string.common_phone_number_type_other_fax;
    public static final int common_phone_number_type_pager = R.string.common_phone_number_type_pager;
    public static final int common_phone_number_type_radio = R.string.common_phone_number_type_radio;
    public static final int common_phone_number_type_telex = R.string.common_phone_number_type_telex;
    public static final int common_phone_number_type_tty_tdd = R.string.common_phone_number_type_tty_tdd;
    public static final int common_phone_number_type_work = R.string.common_phone_number_type_work;
    public static final int common_phone_number_type_work_mobile = R.string.common_phone_number_type_work_mobile;
    public static final int common_phone_number_type_work_pager = R.string.common_phone_number_type_work_pager;
    public static final int common_valid = R.string.common_valid;
    /**
     * The deletion confirmation has a title string and a description string, read through two
     * separate ids.
     */
    public static final int contacts_confirmation_deletion_description = R.string.contacts_confirmation_deletion_description;
    public static final int contacts_confirmation_deletion_title = R.string.contacts_confirmation_deletion_title;
    /**
     * Message, video call and vocal call strings form a trio of contact details actions, separate
     * from common_contacts_details_call_action above.
     */
    public static final int contacts_details_send_message = R.string.contacts_details_send_message;
    public static final int contacts_details_video_call = R.string.contacts_details_video_call;
    public static final int contacts_details_vocal_call = R.string.contacts_details_vocal_call;
    public static final int contacts_mod_displayed_contact_accounts_title = R.string.contacts_mod_displayed_contact_accounts_title;
    public static final int contacts_module_no_favorite_contacts = R.string.contacts_module_no_favorite_contacts;
    /**
     * The name keeps the spelling unknow as it stands in R.string, and any reference must use it
     * exactly.
     */
    public static final int contacts_unknow_name = R.string.contacts_unknow_name;
}
