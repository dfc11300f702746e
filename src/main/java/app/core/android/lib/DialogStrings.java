package app.core.android.lib;

import com.briledor.android.launcher.R;

/** String resources read through this holder; each equals the R field of its name. */
public final class DialogStrings {
    public static final int common_return = R.string.common_return;
}
