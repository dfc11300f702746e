/*
 * Describes one launchable app (its resolved activity, package info, label, icon, list position,
 * fallback package name and enabled flag) and carries it across a Parcel. The name getters prefer
 * the resolved activity and fall back to stored values when it is absent. writeToParcel and
 * readFromParcel must keep the same field order: two parcelables, the label string, a Rect,
 * position, fallback name and the enabled int. Changing either one alone misaligns every later
 * read.
 */
package app.launcher.apps;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class LauncherApp implements Parcelable
{
    public ResolveInfo resolveInfo;
    public PackageInfo packageInfo;
    public CharSequence label;
    public Drawable icon;
    public int position = 0;
    public String fallbackPackageName;
    public boolean enabled;

    /**
     * Returns null when resolveInfo or its activityInfo is missing, and unlike getPackageName it
     * has no fallback.
     */
    public String getActivityName()
    {
        if (this.resolveInfo != null && this.resolveInfo.activityInfo != null)
        {
            return this.resolveInfo.activityInfo.name;
        }
        return null;
    }

    /**
     * fallbackPackageName is used only when no activity info is present, so a resolved activity
     * wins even when the fallback is set.
     */
    public String getPackageName()
    {
        if (this.resolveInfo != null && this.resolveInfo.activityInfo != null)
        {
            return this.resolveInfo.activityInfo.packageName;
        }
        return fallbackPackageName;
    }

    public void readFromParcel(Parcel pIn)
    {
        resolveInfo = pIn.readParcelable(ResolveInfo.class.getClassLoader());
        packageInfo = pIn.readParcelable(PackageInfo.class.getClassLoader());
        label = pIn.readString();
        // icon bounds are written but not restored
        pIn.readParcelable(Rect.class.getClassLoader());
        position = pIn.readInt();
        fallbackPackageName = pIn.readString();
        // Any int other than 1 reads as false, and writeToParcel writes only 1 or 0.
        enabled = pIn.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel pOut, int pFlags)
    {
        pOut.writeParcelable(resolveInfo, pFlags);
        pOut.writeParcelable(packageInfo, pFlags);
        // label and icon may be null, as after unparcelling or the empty constructor. Only the
        // icon's bounds are written, never the Drawable itself.
        pOut.writeString(label != null ? label.toString() : null);
        pOut.writeParcelable(icon != null ? icon.getBounds() : null, pFlags);
        pOut.writeInt(position);
        pOut.writeString(fallbackPackageName);
        pOut.writeInt(enabled?1:0);
    }
    public static final Parcelable.Creator<LauncherApp> CREATOR = new Creator<LauncherApp>()
    {

        @Override
        public LauncherApp createFromParcel(Parcel pSource)
        {
            return new LauncherApp(pSource);
        }

        @Override
        public LauncherApp[] newArray(int pSize)
        {
            return new LauncherApp[pSize];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Used by CREATOR. icon stays null after unparcelling.
     */
    public LauncherApp(Parcel pIn)
    {
        readFromParcel(pIn);
    }

    /**
     * Leaves every reference null, position at 0 and enabled false.
     */
    public LauncherApp()
    {
    }
}
