/*
 * Reads device state and opens other apps' screens: app icons and labels, call state, contact
 * details and editor, the in-call screen, voicemail settings and a dialog of IMEIs. Launches go
 * through launchActivity, which turns a failure to start into a false return and a log line;
 * launchActivityInNewTask adds the new-task flag first. Lookups of unknown packages return null
 * instead of throwing.
 */
package app.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.resources.AppStrings;

import java.util.List;

public class DeviceUtils {

    public static final String TAG = "f.e.a.b.n.d";


    public static Drawable getPackageIcon(Context context, String packageName) {
        Drawable icon = null;
        try {
            // If the package is not installed, the error is logged and null is returned.
            icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getIconOfPackageName: ", e);
        }

        return icon;
    }


    public static CharSequence getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getApplicationContext().getPackageManager();

        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            ai = null;

            e.printStackTrace();
        }

        // Null when the package is unknown, since the lookup failure leaves ai null.
        return ai != null ? pm.getApplicationLabel(ai) : null;
    }

    public static boolean isPhoneInCall(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only the off-hook state counts, so a phone that is ringing but not answered gives false.
        return tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    public static boolean launchActivity(Context context, Intent intent) {
        boolean success = true;
        try {
            // Any exception, such as no activity matching the intent, is caught and reported as
            // false.
            context.startActivity(intent);

        } catch (Exception e) {

            success = false;
            Log.e(TAG + " Gelog", "launchActivity: ", e);
        }

        return success;
    }

    public static void openContactDetails(final Context context, final long contactId, boolean autoClose, boolean displayPhoneNumbersOnly, boolean displayEditionControls) {
        ApplicationLauncher.Companion.openContactDetails(context, contactId, autoClose, displayPhoneNumbersOnly, displayEditionControls);
    }

    public static void openContactEditor(Context context, long contactID, String contactLookUpKey) {
        // Builds the contact's lookup URI from its id and lookup key.
        Uri lookup = ContactsContract.Contacts.getLookupUri(contactID, contactLookUpKey);
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(lookup, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        // Asks the editor to close itself once the contact is saved.
        intent.putExtra("finishActivityOnSaveCompleted", true);
        // Starting an activity from a Context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, which this path adds.
        launchActivityInNewTask(context, intent);
    }

    public static boolean launchActivityInNewTask(Context context, Intent intent) {
        // The flag is set on the caller's own intent object, so it stays set if that intent is
        // reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launchActivity(context, intent);
    }

    public static void showInCallScreen(Context context) {
        final TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // Does nothing before Lollipop or without READ_PHONE_STATE; passing true asks for the
        // dialpad to be shown.
        if (AndroidUtils.isLollipopOrLater() && PermissionUtils2.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            tm.showInCallScreen(true);
        }
    }

    public static boolean launchIntent(Context context, Intent intent) {
        return launchActivity(context, intent);
    }

    public static void openVoicemailSettings(Context context) {
        final String VOICE_MAIL_SETTINGS_ACTION = "com.briledor.android.launcher"+".START_PREFERENCES_ON_VOICEMAIL";
        // Sends the app-specific voicemail settings action; a failed launch is only logged and not
        // reported to the caller.
        launchActivity(context, new Intent(VOICE_MAIL_SETTINGS_ACTION));
    }

    public static boolean showImeiDialog(Context context) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        List<String> imeis = TelephonyUtils.getImeis(context);
        StringBuilder sb = new StringBuilder();

        int i = 1;
        for (String imei: imeis) {
            // Lines are numbered from 1 in list order: "IMEI 1 : ...", then "IMEI 2 : ...".
            sb.append("IMEI ").append(i).append(" : ").append(imei).append("\n");
            ++i;
        }
        // With no IMEIs, no dialog is shown and the caller gets false.
        if(sb.length() == 0) {
            return false;
        }
        String message = sb.toString();
        alertDialogBuilder.setMessage(message);
        // The button has no listener, so it only dismisses the dialog.
        alertDialogBuilder.setPositiveButton(AppStrings.common_yes, null);

        alertDialogBuilder.show();
        return true;
    }


}
