/*
 * Static helpers for questions about the device and its installed apps: a tile color for a name,
 * the package behind the home screen or a view intent, a string hash, platform level, memory class
 * and a random long. No method keeps state, and each takes what it needs from the Context passed
 * in.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.resources.ColorPrefIds;

import java.util.List;

public class AndroidUtils {

    /**
     * Maps a name to an entry of letter_tile_colors, so the same name always gets the same color.
     * An empty or null name gets the entry at index 6, so the array needs at least seven colors.
     */
    public static int getLetterTileColor(Context context, String displayName) {
        int[] colors = context.getResources().getIntArray(ColorPrefIds.letter_tile_colors);
        int color;
        if(TextUtils.isEmpty(displayName)) {
            color = colors[6];

        } else {

            int colorHashCode = Math.abs(displayName.hashCode());
            // The remainder picks the slot; for example, a hash of 23 with 8 colors gives index 7.
            int colorIndex = colorHashCode % colors.length;
            color = colors[colorIndex];
        }

        return color;
    }

    public static String getDefaultLauncherPackage(Context context) {
        final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);

        String currentHomePackage = null;
        if(resolveInfo != null && resolveInfo.activityInfo != null) {
            currentHomePackage = resolveInfo.activityInfo.packageName;
        }

        // When no single home app is set as default, resolution lands on the system chooser in
        // package "android". That case and an empty result both report "no default".
        return TextUtils.isEmpty(currentHomePackage) || currentHomePackage.equals("android") ? "no default" : currentHomePackage;
    }

    public static String getViewIntentPackage(Context context, Uri data, String mimeType) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setDataAndType(data, mimeType);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(viewIntent, PackageManager.GET_META_DATA);

        String packageName = null;
        if(resolveInfos != null && resolveInfos.size() >= 1) {
            // Only the first matching activity counts; the result is null when nothing can view
            // this data and type.
            packageName = resolveInfos.get(0).activityInfo.packageName;
        }
        return packageName;
    }

    public static long getStringHash(String s) {
        if(TextUtils.isEmpty(s)) {
            return 0;
        }
        long h = 0;
        char[] chars = s.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            // Each character is added to three times the running value, so "ab" gives 3*97 + 98 =
            // 389; long strings wrap around.
            h = 3 * h + Long.valueOf(chars[i]);
        }
        return h;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isLowMemoryDevice(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Log.d("AndroidUtils", "isLowMemory: " + activityManager.isLowRamDevice() + " memoryClass=" + activityManager.getMemoryClass());

        // A device is low-memory if it flags itself low-RAM (checked from KitKat on) or its
        // per-app memory class is 64 MB or less.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && activityManager.isLowRamDevice()) || activityManager.getMemoryClass() <= 64;
    }

    public static Long getRandomLong() {
        // The upper bound is exclusive, so Long.MAX_VALUE itself is never returned.
        return kotlin.random.Random.Default.nextLong(Long.MIN_VALUE, Long.MAX_VALUE);
    }
}
