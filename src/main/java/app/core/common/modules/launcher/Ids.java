package app.core.common.modules.launcher;

import com.briledor.android.launcher.R;

/** Id resources read through this holder; each equals the R field of its name. */
public final class Ids {
    public static final int appsMainBriledorScrollBar = R.id.appsMainBriledorScrollBar;
    public static final int appsMainRecyclerView = R.id.appsMainRecyclerView;
    public static final int errorAppsMainErrorView = R.id.errorAppsMainErrorView;
    public static final int progressAppsMainProgressBar = R.id.progressAppsMainProgressBar;
}
