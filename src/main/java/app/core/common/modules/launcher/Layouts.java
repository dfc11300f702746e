package app.core.common.modules.launcher;

import com.briledor.android.launcher.R;

/** Layout resources read through this holder; each equals the R field of its name. */
public final class Layouts {
    public static final int launcher_mod_fragment_action_list = R.layout.launcher_mod_fragment_action_list;
}
