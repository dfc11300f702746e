package app.shared.library.core;

import com.briledor.android.launcher.R;

/** Color resources read through this holder; each equals the R field of its name. */
public final class ColorIds {
    public static final int backgroundDark = R.color.backgroundDark;
    public static final int colorOrdissinaute = R.color.colorOrdissinaute;
    public static final int darkPrimaryColor = R.color.darkPrimaryColor;
}
