package app.device.info;

import com.briledor.android.launcher.R;

/** Drawable resources read through this holder; each equals the R field of its name. */
public final class DockIcons {
    public static final int dock_tablet_ic_camera_48dp = R.drawable.dock_tablet_ic_camera_48dp;
    public static final int dock_tablet_ic_contacts_48dp = R.drawable.dock_tablet_ic_contacts_48dp;
    public static final int dock_tablet_ic_home = R.drawable.dock_tablet_ic_home;
    public static final int dock_tablet_ic_internet_48dp = R.drawable.dock_tablet_ic_internet_48dp;
    public static final int dock_tablet_ic_mail_48dp = R.drawable.dock_tablet_ic_mail_48dp;
}
