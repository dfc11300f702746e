/*
 * Groups one app type with the LauncherApp instances that can launch it, plus flags, a favorite
 * mark, a state and an intent, and parcels the group. The package name comes from the first
 * non-null app in the list, and equality compares the type's enum name and that package name.
 * LauncherAppType pairs each kind of app with icon and label ids, a default state and a package
 * string. Parcelling stores enum names, so renaming a constant makes parcels written under the old
 * name fail to read.
 */
package app.launcher.apps;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import app.res.ids.AppStrings;
import app.res.ids.DrawableIds;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class LauncherEntry implements Parcelable
{
    /**
     * May hold null elements, because the constructor adds pLaunchApp even when it is null;
     * readers use getFirstApp to skip them.
     */
    public List<LauncherApp> apps = new ArrayList<>();
    public int flags = 0;
    public boolean favorite = false;
    public LauncherAppType app;
    public AppState state;
    public Intent intent;

    public LauncherEntry(LauncherAppType pApp, LauncherApp pLaunchApp)
    {
        setApp(pApp);
        addApp(pLaunchApp);
    }

    /**
     * Returns an entry with the given type and a single null app. The switch has only a default
     * branch, so every type is handled alike, and pContext is not read.
     */
    public static LauncherEntry createEntry(Context pContext, LauncherAppType pApp)
    {
        LauncherEntry entry = new LauncherEntry(pApp, null);
        switch (pApp)
        {
            default:
                break;
        }
        return entry;
    }

    public void addApp(LauncherApp pApp)
    {
        apps.add(pApp);
    }

    /**
     * Returns the field itself, so changes a caller makes to the list change this entry.
     */
    public List<LauncherApp> getApps()
    {
        return apps;
    }

    /**
     * Example: apps of [null, A, B] gives A, and an empty or all-null list gives null.
     */
    public LauncherApp getFirstApp()
    {
        for (LauncherApp app : apps)
        {
            if (app != null)
            {
                return app;
            }
        }
        return null;
    }

    public Intent getIntent()
    {
        return intent;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean equals = o!=null && o instanceof LauncherEntry;
        if (equals)
        {
            LauncherEntry entry = (LauncherEntry) o;
            // Two null types match; otherwise both must be non-null with the same enum name. The
            // package name is then matched the same way, so two entries of one type that have no
            // non-null apps compare equal.
            equals = getApp() == null && entry.getApp() == null || (getApp() != null && entry.getApp() != null && getApp().name().equals(entry.getApp().name()));
            equals &= getPackageName() == null && entry.getPackageName() == null || (getPackageName() != null && entry.getPackageName() != null && getPackageName().equals(entry.getPackageName()));
        }
        return equals;
    }

    /**
     * Delegates to the first non-null app, which may itself fall back to its stored package name
     * or return null.
     */
    public String getPackageName()
    {
        if(getFirstApp() != null)
        {
            return getFirstApp().getPackageName();
        }
        return null;
    }

    public LauncherAppType getApp()
    {
        return app;
    }

    public void readFromParcel(Parcel pIn)
    {
        // valueOf throws IllegalArgumentException for a name no constant has and
        // NullPointerException for null.
        app = LauncherAppType.valueOf(pIn.readString());
        flags = pIn.readInt();
        // the app name is written twice
        pIn.readString();
        // Boolean.valueOf gives true only for the text "true" in any case; anything else, null
        // included, gives false.
        favorite = Boolean.valueOf(pIn.readString());
        state = AppState.valueOf(pIn.readString());
        // readList appends to the existing list, which is still empty when called from the parcel
        // constructor. The class loader lets it rebuild each LauncherApp through its CREATOR.
        pIn.readList(apps, LauncherApp.class.getClassLoader());
    }

    public void setState(AppState pState)
    {
        state = pState;
    }

    public void setApp(LauncherAppType pApp)
    {
        app = pApp;
    }

    @Override
    public String toString()
    {
        // Example: a DIAL entry with no usable package prints "DIAL null".
        return this.app + " " +this.getPackageName();
    }

    @Override
    public void writeToParcel(Parcel pOut, int pFlags)
    {
        // app and state must both be non-null here or name() throws. The order matches
        // readFromParcel: type, flags, type again, favorite as text, state, then the list. intent
        // is never written.
        pOut.writeString(app.name());
        pOut.writeInt(flags);
        pOut.writeString(app.name());
        pOut.writeString(String.valueOf(favorite));
        pOut.writeString(state.name());
        // Each LauncherApp goes through its own writeToParcel, so icons do not survive the round
        // trip.
        pOut.writeList(apps);
    }
    public static final Parcelable.Creator<LauncherEntry> CREATOR = new Creator<LauncherEntry>()
    {

        @Override
        public LauncherEntry createFromParcel(Parcel pSource)
        {
            return new LauncherEntry(pSource);
        }

        @Override
        public LauncherEntry[] newArray(int pSize)
        {
            return new LauncherEntry[pSize];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Used by CREATOR. intent stays null because it is not parcelled.
     */
    public LauncherEntry(Parcel pIn)
    {
        readFromParcel(pIn);
    }

    /**
     * Leaves app and state null, so writeToParcel throws until both are set.
     */
    public LauncherEntry()
    {
    }


    /**
     * Favorite placement for an app type, held as a default in LauncherAppType.appState and per
     * entry in state.
     */
    public static enum AppState
    {
        FIXED_FAVORITE, OPTIONAL_FAVORITE, OPTIONAL_NO_FAVORITE;
    }

    public static enum LauncherAppType
    {
        /**
         * ANDROID_APP passes 0 for both icon and label, and PLAY_STORE and YOUTUBE pass 0 for the
         * label only. Constants given a null package string have no analytics package name.
         */
        ANDROID_APP(0, 0, AppState.OPTIONAL_NO_FAVORITE, null),
        DIAL(DrawableIds.icon_dialer, AppStrings.app_name_dial, AppState.FIXED_FAVORITE, "com.briledor.android.launcher.DIALER"),
        MESSAGING(DrawableIds.icon_sms, AppStrings.app_name_sms, AppState.FIXED_FAVORITE, "com.briledor.android.launcher.SMS"),
        EMAIL(DrawableIds.icon_email, AppStrings.app_name_email, AppState.FIXED_FAVORITE, null),
        CONTACTS(DrawableIds.icon_contacts, AppStrings.app_name_contacts, AppState.FIXED_FAVORITE, "com.briledor.android.launcher.CONTACTS"),
        BROWSER(DrawableIds.icon_browser, AppStrings.app_name_browser, AppState.FIXED_FAVORITE, null),
        CAMERA(DrawableIds.icon_photo_camera, AppStrings.app_name_photo_camera, AppState.FIXED_FAVORITE, "com.briledor.android.launcher.PHOTO_CAMERA"),
        VIDEO_CAMERA(DrawableIds.icon_video_camera, AppStrings.app_name_video_camera, AppState.FIXED_FAVORITE, "com.briledor.android.launcher.VIDEO_CAMERA"),
        CALENDAR(DrawableIds.icon_calendar, AppStrings.app_name_calendar, AppState.FIXED_FAVORITE, null),
        CALCULATOR(DrawableIds.icon_calculator, AppStrings.app_name_calculator, AppState.FIXED_FAVORITE, null),
        GALLERY(DrawableIds.icon_gallery, AppStrings.app_name_gallery, AppState.FIXED_FAVORITE, "com.briledor.android.launcher.GALLERY"),
        MUSIC(DrawableIds.icon_music, AppStrings.app_name_music, AppState.OPTIONAL_NO_FAVORITE, null),
        MAPS(DrawableIds.icon_maps, AppStrings.app_name_maps, AppState.FIXED_FAVORITE, null),
        WEATHER(DrawableIds.icon_weather, AppStrings.shortcut_weather, AppState.FIXED_FAVORITE, "com.briledor.android.launcher.WEATHER"),
        LAUNCHER_PREFERENCES(DrawableIds.icon_settings, AppStrings.shortcut_preferences, AppState.FIXED_FAVORITE, "com.briledor.android.launcher.PREFERENCES"),
        TORCH(DrawableIds.icon_torch_off, AppStrings.shortcut_torch, AppState.OPTIONAL_NO_FAVORITE, "com.briledor.android.launcher.TORCH"),
        WEB_SEARCH(DrawableIds.icon_web_search, AppStrings.shortcut_web_search, AppState.FIXED_FAVORITE, "com.briledor.android.launcher.WEB_SEARCH"),
        PLAY_STORE(DrawableIds.icon_play_store, 0, AppState.FIXED_FAVORITE, null),
        CLOCK(DrawableIds.icon_clock, AppStrings.app_name_alarm, AppState.OPTIONAL_NO_FAVORITE, "com.briledor.android.launcher.ALARM"),
        YOUTUBE(DrawableIds.icon_youtube, 0, AppState.OPTIONAL_NO_FAVORITE, null),
        HELP(DrawableIds.icon_help, AppStrings.app_name_help, AppState.OPTIONAL_NO_FAVORITE, "com.briledor.android.launcher.HELP");

        /**
         * Set once in the constructor but public and non-final, so any assignment changes it for
         * every user of that constant.
         */
        public String analyticsPackageName;
        public int iconId;
        public int labelId;
        public AppState appState;

        private LauncherAppType(int pIconId, int pLabelId, AppState pState, String pPackage)
        {
            this.iconId = pIconId;
            this.labelId = pLabelId;
            this.appState = pState;
            this.analyticsPackageName = pPackage;
        }
    }
}
