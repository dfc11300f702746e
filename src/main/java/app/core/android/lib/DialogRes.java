package app.core.android.lib;

import com.briledor.android.launcher.R;

/** Drawable resources read through this holder; each equals the R field of its name. */
public final class DialogRes {
    public static final int ic_arrow_back_dark_24 = R.drawable.ic_arrow_back_dark_24;
    public static final int selectable_item_background_circle = R.drawable.selectable_item_background_circle;
}
