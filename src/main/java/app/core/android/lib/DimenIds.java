package app.core.android.lib;

import com.briledor.android.launcher.R;

/** Dimen resources read through this holder; each equals the R field of its name. */
public final class DimenIds {
    public static final int default_padding_x0_375 = R.dimen.default_padding_x0_375;
}
