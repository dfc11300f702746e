/*
 * String ids for built-in app names, launcher shortcuts and launcher dialogs, each copied from
 * R.string. A class with the same simple name lives in app.resources; they share common_no and
 * common_yes, equal ints since both copy the same R fields, but the other fields exist in one
 * class only, so importing the wrong one fails to compile on them.
 */
package app.res.ids;

import com.briledor.android.launcher.R;

/** String resources read through this holder; each equals the R field of its name. */
public final class AppStrings {
    /**
     * The app_name_ names do not line up one to one with the icon_ drawables in DrawableIds, for
     * example app_name_dial beside icon_dialer and app_name_alarm beside icon_clock, so neither id
     * can be derived from the other's name.
     */
    public static final int app_name_alarm = R.string.app_name_alarm;
    public static final int app_name_browser = R.string.app_name_browser;
    public static final int app_name_calculator = R.string.app_name_calculator;
    public static final int app_name_calendar = R.string.app_name_calendar;
    public static final int app_name_contacts = R.string.app_name_contacts;
    public static final int app_name_dial = R.string.app_name_dial;
    public static final int app_name_email = R.string.app_name_email;
    public static final int app_name_gallery = R.string.app_name_gallery;
    public static final int app_name_help = R.string.app_name_help;
    public static final int app_name_maps = R.string.app_name_maps;
    public static final int app_name_music = R.string.app_name_music;
    public static final int app_name_photo_camera = R.string.app_name_photo_camera;
    public static final int app_name_sms = R.string.app_name_sms;
    public static final int app_name_video_camera = R.string.app_name_video_camera;
    public static final int app_name_youtube = R.string.app_name_youtube;
    public static final int common_no = R.string.common_no;
    /**
     * DialogStrings also copies R.string.common_return, so both fields hold the same id.
     */
    public static final int common_return = R.string.common_return;
    public static final int common_search = R.string.common_search;
    public static final int common_yes = R.string.common_yes;
    /**
     * The launcher_dialog_ strings come as title and message pairs; the notification listener one
     * adds a how_to_toast string.
     */
    public static final int launcher_dialog_cannot_add_fixed_app_as_favorite_message = R.string.launcher_dialog_cannot_add_fixed_app_as_favorite_message;
    public static final int launcher_dialog_cannot_add_fixed_app_as_favorite_title = R.string.launcher_dialog_cannot_add_fixed_app_as_favorite_title;
    public static final int launcher_dialog_start_notification_listener_activity_how_to_toast = R.string.launcher_dialog_start_notification_listener_activity_how_to_toast;
    public static final int launcher_dialog_start_notification_listener_activity_message = R.string.launcher_dialog_start_notification_listener_activity_message;
    public static final int launcher_dialog_start_notification_listener_activity_title = R.string.launcher_dialog_start_notification_listener_activity_title;
    /**
     * Four shortcut labels; by name their drawables in DrawableIds are icon_settings,
     * icon_torch_off, icon_weather and icon_web_search.
     */
    public static final int shortcut_preferences = R.string.shortcut_preferences;
    public static final int shortcut_torch = R.string.shortcut_torch;
    public static final int shortcut_weather = R.string.shortcut_weather;
    public static final int shortcut_web_search = R.string.shortcut_web_search;
}
