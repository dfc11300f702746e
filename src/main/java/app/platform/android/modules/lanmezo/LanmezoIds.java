package app.platform.android.modules.lanmezo;

import com.briledor.android.launcher.R;

/** Id resources read through this holder; each equals the R field of its name. */
public final class LanmezoIds {
    public static final int createEditAccountProgressBar = R.id.createEditAccountProgressBar;
    public static final int createEditAccountWebView = R.id.createEditAccountWebView;
}
