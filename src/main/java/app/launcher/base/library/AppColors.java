package app.launcher.base.library;

import com.briledor.android.launcher.R;

/** Color resources read through this holder; each equals the R field of its name. */
public final class AppColors {
    public static final int colorAccent = R.color.colorAccent;
}
