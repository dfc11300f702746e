package app.resources;

import com.briledor.android.launcher.R;

/** Style resources read through this holder; each equals the R field of its name. */
public final class DialogThemeIds {
    public static final int BasicDialogTheme = R.style.BasicDialogTheme;
}
