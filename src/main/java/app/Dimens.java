package app;

import com.briledor.android.launcher.R;

/** Dimen resources read through this holder; each equals the R field of its name. */
public final class Dimens {
    public static final int default_padding_x0_5 = R.dimen.default_padding_x0_5;
}
