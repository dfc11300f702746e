package app.launcher.base.modules.contacts;

import com.briledor.android.launcher.R;

/** Animation resources read through this holder; each equals the R field of its name. */
public final class AppAnimations {
    public static final int no_change = R.anim.no_change;
    public static final int slide_down = R.anim.slide_down;
}
