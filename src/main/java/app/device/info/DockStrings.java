package app.device.info;

import com.briledor.android.launcher.R;

/** String resources read through this holder; each equals the R field of its name. */
public final class DockStrings {
    public static final int dock_tablet_action_contacts = R.string.dock_tablet_action_contacts;
    public static final int dock_tablet_action_home = R.string.dock_tablet_action_home;
    public static final int dock_tablet_action_internet = R.string.dock_tablet_action_internet;
    public static final int dock_tablet_action_mails = R.string.dock_tablet_action_mails;
    public static final int dock_tablet_action_photos = R.string.dock_tablet_action_photos;
}
