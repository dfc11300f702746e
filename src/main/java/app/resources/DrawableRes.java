/*
 * Gathers drawable resource ids under one class so callers can name them as DrawableRes fields.
 * Each field is a static int copied from the R.drawable field of the same name when the class
 * initializes, and nothing here loads or draws a drawable.
 */
package app.resources;

import com.briledor.android.launcher.R;

/** Drawable resources read through this holder; each equals the R field of its name. */
public final class DrawableRes {
    public static final int common_contact_icon = R.drawable.common_contact_icon;
    /**
     * Battery icons exist only for the levels 20, 30, 50, 60, 80, 90 and full, each in a plain and
     * a charging form. No field exists for any other step.
     */
    public static final int ic_battery_20_white_48dp = R.drawable.ic_battery_20_white_48dp;
    public static final int ic_battery_30_white_48dp = R.drawable.ic_battery_30_white_48dp;
    public static final int ic_battery_50_white_48dp = R.drawable.ic_battery_50_white_48dp;
    public static final int ic_battery_60_white_48dp = R.drawable.ic_battery_60_white_48dp;
    public static final int ic_battery_80_white_48dp = R.drawable.ic_battery_80_white_48dp;
    public static final int ic_battery_90_white_48dp = R.drawable.ic_battery_90_white_48dp;
    public static final int ic_battery_charging_20_white_48dp = R.drawable.ic_battery_charging_20_white_48dp;
    public static final int ic_battery_charging_30_white_48dp = R.drawable.ic_battery_charging_30_white_48dp;
    public static final int ic_battery_charging_50_white_48dp = R.drawable.ic_battery_charging_50_white_48dp;
    public static final int ic_battery_charging_60_white_48dp = R.drawable.ic_battery_charging_60_white_48dp;
    public static final int ic_battery_charging_80_white_48dp = R.drawable.ic_battery_charging_80_white_48dp;
    public static final int ic_battery_charging_90_white_48dp = R.drawable.ic_battery_charging_90_white_48dp;
    public static final int ic_battery_charging_full_white_48dp = R.drawable.ic_battery_charging_full_white_48dp;
    public static final int ic_battery_full_white_48dp = R.drawable.ic_battery_full_white_48dp;
    public static final int ic_cancel_dark_24 = R.drawable.ic_cancel_dark_24;
    public static final int recycler_view_items_divider = R.drawable.recycler_view_items_divider;
    public static final int rounded_corners = R.drawable.rounded_corners;
    /**
     * Holds the same id as AppDrawables.selectable_item_background_circle, since both read
     * R.drawable.selectable_item_background_circle.
     */
    public static final int selectable_item_background_circle = R.drawable.selectable_item_background_circle;
}
