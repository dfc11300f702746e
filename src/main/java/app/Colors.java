package app;

import com.briledor.android.launcher.R;

/** Color resources read through this holder; each equals the R field of its name. */
public final class Colors {
    public static final int colorOrdissinaute = R.color.colorOrdissinaute;
    public static final int littleGrey = R.color.littleGrey;
    public static final int textDark = R.color.textDark;
    public static final int textLight = R.color.textLight;
}
