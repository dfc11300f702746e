/*
 * Static permission helpers. hasPermission, checkPermissions and requestPermissions forward to
 * PermissionUtils unchanged, with checkPermissions covering several permissions in one call.
 * getPermissionRationale maps a permission name to the string resource explaining why it is
 * needed.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.resources.AppStrings;

@Deprecated
public final class PermissionUtils2 {

    public static boolean hasPermission(Context context, String permission) {
        return PermissionUtils.Companion.isPermissionGranted(context, permission);
    }

    public static String getPermissionRationale(Context context, String permission) {
        // A null or empty permission name has no rationale.
        if (TextUtils.isEmpty(permission)) {
            return null;
        }

        String rationale = null;

        // Read and write permissions for the same data share one message, so WRITE_CALL_LOG gets
        // the call-log text.
        if (permission.equals(Manifest.permission.READ_CALL_LOG) || permission.equals(Manifest.permission.WRITE_CALL_LOG)) {
            rationale = context.getString(AppStrings.ask_permissions_call_logs_permission);

        } else if (permission.equals(Manifest.permission.READ_CONTACTS) || permission.equals(Manifest.permission.WRITE_CONTACTS)) {
            rationale = context.getString(AppStrings.ask_permissions_contact_permission);

        } else if (permission.equals(Manifest.permission.CALL_PHONE)) {
            // CALL_PHONE is explained with the device-information message.
            rationale = context.getString(AppStrings.ask_permissions_device_info_permission);

        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            rationale = context.getString(AppStrings.ask_permissions_position_permission);

        } else if (permission.equals(Manifest.permission.READ_SMS)) {
            rationale = context.getString(AppStrings.ask_permissions_sms_permission);

        } else if (permission.equals(Manifest.permission.CAMERA)) {
            rationale = context.getString(AppStrings.ask_permissions_camera_permission);

        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            rationale = context.getString(AppStrings.ask_permissions_storage_permission);

        } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            rationale = context.getString(AppStrings.ask_permissions_audio_record_permission);
        }

        // Any permission not listed, such as READ_PHONE_STATE, gives null, so callers must cope
        // with a missing text.
        return rationale;
    }

    public static boolean checkPermissions(Context context, String... permissions) {
        return PermissionUtils.Companion.hasPermissions(context, permissions);
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        PermissionUtils.Companion.requestPermissions(activity, requestCode, permissions);
    }

}
