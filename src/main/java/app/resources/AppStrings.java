/*
 * String ids for permission requests, demo mode, video playback errors and common buttons, each
 * copied from R.string. Another AppStrings lives in app.res.ids; the shared common_no and
 * common_yes are equal ints in both, but common_cancel and the other entries exist only here.
 */
package app.resources;

import com.briledor.android.launcher.R;

/** String resources read through this holder; each equals the R field of its name. */
public final class AppStrings {
    /**
     * Each permission kind has its own ask_permissions_ entry; ask_permissions_not_now_button is
     * the one entry of that prefix without _permission at its end.
     */
    public static final int ask_permissions_audio_record_permission = R.string.ask_permissions_audio_record_permission;
    public static final int ask_permissions_call_logs_permission = R.string.ask_permissions_call_logs_permission;
    public static final int ask_permissions_camera_permission = R.string.ask_permissions_camera_permission;
    public static final int ask_permissions_contact_permission = R.string.ask_permissions_contact_permission;
    public static final int ask_permissions_device_info_permission = R.string.ask_permissions_device_info_permission;
    public static final int ask_permissions_not_now_button = R.string.ask_permissions_not_now_button;
    public static final int ask_permissions_position_permission = R.string.ask_permissions_position_permission;
    public static final int ask_permissions_sms_permission = R.string.ask_permissions_sms_permission;
    public static final int ask_permissions_storage_permission = R.string.ask_permissions_storage_permission;
    public static final int common_cancel = R.string.common_cancel;
    public static final int common_no = R.string.common_no;
    public static final int common_yes = R.string.common_yes;
    /**
     * The four demo_mode_ strings cover title, main message, error message and a no network
     * warning.
     */
    public static final int demo_mode_error_message = R.string.demo_mode_error_message;
    public static final int demo_mode_main_message = R.string.demo_mode_main_message;
    public static final int demo_mode_no_network_warning = R.string.demo_mode_no_network_warning;
    public static final int demo_mode_title = R.string.demo_mode_title;
    public static final int video_view_activity_cannot_play_video_error = R.string.video_view_activity_cannot_play_video_error;
}
