package app.platform.android.modules.lanmezo;

import com.briledor.android.launcher.R;

/** Layout resources read through this holder; each equals the R field of its name. */
public final class LanmezoLayouts {
    public static final int lanmezo_mod_activity_create_edit_account = R.layout.lanmezo_mod_activity_create_edit_account;
    public static final int lanmezo_mod_fragment_create_edit_account = R.layout.lanmezo_mod_fragment_create_edit_account;
}
