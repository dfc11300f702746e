package app.platform.android.modules.lanmezo;

import com.briledor.android.launcher.R;

/** String resources read through this holder; each equals the R field of its name. */
public final class LanmezoStrings {
    public static final int common_no_connection = R.string.common_no_connection;
}
