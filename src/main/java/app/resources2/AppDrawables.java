/*
 * Gathers drawable resource ids as static ints, each copied from the R.drawable field of the same
 * name when the class initializes; the class only passes ids on.
 */
package app.resources2;

import com.briledor.android.launcher.R;

/** Drawable resources read through this holder; each equals the R field of its name. */
public final class AppDrawables {
    public static final int common_phone_icon = R.drawable.common_phone_icon;
    public static final int common_warning_icon = R.drawable.common_warning_icon;
    public static final int contact_details_dialer = R.drawable.contact_details_dialer;
    public static final int contact_details_sms = R.drawable.contact_details_sms;
    public static final int contact_details_video_call = R.drawable.contact_details_video_call;
    public static final int contacts_mod_ic_contact_accounts_validation = R.drawable.contacts_mod_ic_contact_accounts_validation;
    public static final int ic_heart_grey = R.drawable.ic_heart_grey;
    public static final int ic_heart_pink = R.drawable.ic_heart_pink;
    public static final int selectable_item_background = R.drawable.selectable_item_background;
    /**
     * Same value as DrawableRes.selectable_item_background_circle, because both read the same R
     * field, so either holder can be used for it.
     */
    public static final int selectable_item_background_circle = R.drawable.selectable_item_background_circle;
}
