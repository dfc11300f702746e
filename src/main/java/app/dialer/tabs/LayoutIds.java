/*
 * Layout ids for the dialer screens, each copied from R.layout and turned into a view tree by
 * calls such as setContentView or LayoutInflater.inflate. A layout removed or renamed in the
 * resources breaks compilation of this class.
 */
package app.dialer.tabs;

import com.briledor.android.launcher.R;

/** Layout resources read through this holder; each equals the R field of its name. */
public final class LayoutIds {
    public static final int dialer_mod_activity_main = R.layout.dialer_mod_activity_main;
    public static final int dialer_mod_activity_onboarding = R.layout.dialer_mod_activity_onboarding;
    /**
     * Call logs have three layouts, plain, compat and launcher, each a distinct id; nothing in
     * this holder picks among them.
     */
    public static final int dialer_mod_fragment_call_logs = R.layout.dialer_mod_fragment_call_logs;
    public static final int dialer_mod_fragment_call_logs_compat = R.layout.dialer_mod_fragment_call_logs_compat;
    public static final int dialer_mod_fragment_call_logs_launcher = R.layout.dialer_mod_fragment_call_logs_launcher;
    public static final int dialer_mod_fragment_compose = R.layout.dialer_mod_fragment_compose;
    public static final int dialer_mod_fragment_contacts = R.layout.dialer_mod_fragment_contacts;
    public static final int dialer_mod_fragment_dock = R.layout.dialer_mod_fragment_dock;
    public static final int dialer_mod_fragment_favorite_contacts = R.layout.dialer_mod_fragment_favorite_contacts;
    public static final int dialer_mod_view_compose_number_item = R.layout.dialer_mod_view_compose_number_item;
}
