package app.resources2;

import com.briledor.android.launcher.R;

/** Dimen resources read through this holder; each equals the R field of its name. */
public final class AppDimens {
    public static final int default_padding_x0_25 = R.dimen.default_padding_x0_25;
    public static final int default_padding_x0_5 = R.dimen.default_padding_x0_5;
    public static final int lib_briledor_scroll_bar_width = R.dimen.lib_briledor_scroll_bar_width;
    public static final int lib_launcher_list_item_paddingBottom = R.dimen.lib_launcher_list_item_paddingBottom;
    public static final int lib_launcher_list_item_paddingTop = R.dimen.lib_launcher_list_item_paddingTop;
}
