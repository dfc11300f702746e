package app.resources2;

import com.briledor.android.launcher.R;

/** Color resources read through this holder; each equals the R field of its name. */
public final class AppColors {
    public static final int veryLittleGrey = R.color.veryLittleGrey;
}
