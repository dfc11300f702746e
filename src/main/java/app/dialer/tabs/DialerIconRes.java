package app.dialer.tabs;

import com.briledor.android.launcher.R;

/** Drawable resources read through this holder; each equals the R field of its name. */
public final class DialerIconRes {
    public static final int dialer_mod_ic_dock_call_logs = R.drawable.dialer_mod_ic_dock_call_logs;
    public static final int dialer_mod_ic_dock_compose = R.drawable.dialer_mod_ic_dock_compose;
    public static final int dialer_mod_ic_dock_contacts = R.drawable.dialer_mod_ic_dock_contacts;
    public static final int dialer_mod_ic_dock_favorite_contacts = R.drawable.dialer_mod_ic_dock_favorite_contacts;
}
