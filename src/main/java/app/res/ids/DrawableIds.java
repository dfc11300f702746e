/*
 * Drawable ids for the launcher's built-in app and shortcut icons, each copied from R.drawable and
 * handed to calls such as ImageView.setImageResource or ContextCompat.getDrawable. A drawable
 * removed from the resources breaks compilation of this class.
 */
package app.res.ids;

import com.briledor.android.launcher.R;

/** Drawable resources read through this holder; each equals the R field of its name. */
public final class DrawableIds {
    /**
     * ic_close_blue_48dp and launcher_ic_folder are the only entries without the icon_ prefix.
     */
    public static final int ic_close_blue_48dp = R.drawable.ic_close_blue_48dp;
    public static final int icon_browser = R.drawable.icon_browser;
    public static final int icon_calculator = R.drawable.icon_calculator;
    public static final int icon_calendar = R.drawable.icon_calendar;
    public static final int icon_clock = R.drawable.icon_clock;
    public static final int icon_contacts = R.drawable.icon_contacts;
    public static final int icon_dialer = R.drawable.icon_dialer;
    public static final int icon_email = R.drawable.icon_email;
    public static final int icon_gallery = R.drawable.icon_gallery;
    public static final int icon_help = R.drawable.icon_help;
    public static final int icon_maps = R.drawable.icon_maps;
    public static final int icon_music = R.drawable.icon_music;
    public static final int icon_photo_camera = R.drawable.icon_photo_camera;
    public static final int icon_play_store = R.drawable.icon_play_store;
    public static final int icon_settings = R.drawable.icon_settings;
    public static final int icon_sms = R.drawable.icon_sms;
    /**
     * icon_torch_off is the only torch drawable in this holder.
     */
    public static final int icon_torch_off = R.drawable.icon_torch_off;
    public static final int icon_video_camera = R.drawable.icon_video_camera;
    public static final int icon_weather = R.drawable.icon_weather;
    public static final int icon_web_search = R.drawable.icon_web_search;
    public static final int icon_youtube = R.drawable.icon_youtube;
    public static final int launcher_ic_folder = R.drawable.launcher_ic_folder;
}
