/*
 * Screen that asks the user for the runtime permissions passed in the "askedPermissions" extra and
 * reports RESULT_GRANTED or RESULT_DENIED to its caller. onCreate loads the stored set of blocked
 * permissions, works out which requested ones are still missing, and shows a dialog. The dialog's
 * positive button either requests the missing permissions or, when none can be requested, opens
 * the app's page in system Settings. onRequestPermissionsResult adds permissions denied without a
 * rationale to the blocked set and shows the dialog again. onResume finishes with success once
 * every requested permission is held, and onPause saves the blocked set to SharedPreferences so it
 * lasts across launches.
 */
package com.briledor.android.library.components.permissions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.AppStrings;
import app.resources.PermissionIds;
import app.ui.dialog.BasicDialog2;
import app.util.PermissionUtils2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Deprecated
public class AskPermissionsActivity extends AppCompatActivity implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public static int RESULT_GRANTED = 123;
    public static int RESULT_DENIED = 124;

    /**
     * requestedPermissions comes from the intent. missingPermissions is the subset that is neither
     * held nor blocked, rebuilt by computeMissingPermissions. blockedPermissions holds the
     * permissions denied with no rationale.
     */
    public List<String> requestedPermissions = null;
    public List<String> missingPermissions = null;
    public Set<String> blockedPermissions = null;
    public SharedPreferences preferences;

    public BasicDialog2 permissionsDialog = null;

// ---------------------------------------------------------------------------------------------------- *
//      Cycle de vie de l'activite
// ---------------------------------------------------------------------------------------------------- *

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fenêtre sans titre
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // SharedPreferences (persistance)
        preferences = getSharedPreferences("com.briledor.android.library.askpermissions", MODE_PRIVATE);
        // Copied into a new HashSet because the set returned by getStringSet must not be modified,
        // and this one is added to later.
        blockedPermissions = new HashSet<String>(preferences.getStringSet("blockedPermissions", new HashSet<String>()));

        // Parametres
        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("askedPermissions")) {
            // The extra is required, because showPermissionsDialog and onResume call methods on
            // this list without a null check.
            requestedPermissions = getIntent().getExtras().getStringArrayList("askedPermissions");
        }
        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("requestCode")) {
            final int requestCode = getIntent().getExtras().getInt("requestCode");
        }

        // Affichage
        computeMissingPermissions();
        showPermissionsDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the app's page in Settings, where the permissions may have been granted.
        if(PermissionUtils2.checkPermissions(this, requestedPermissions.toArray(new String[0]))) {
            setResult(RESULT_GRANTED);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        blockedPermissions = null;
        missingPermissions = null;
        requestedPermissions = null;
        preferences = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Saved on each pause, before onDestroy clears the fields, so blocks recorded on this
        // screen persist; commit writes synchronously.
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("blockedPermissions", blockedPermissions);
        editor.commit();
        super.onPause();
    }

// ---------------------------------------------------------------------------------------------------- *
//      Permissions
// ---------------------------------------------------------------------------------------------------- *

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean allGranted = true;
        // permissions and grantResults are parallel arrays. A denial for which the system says no
        // rationale should be shown is treated as blocked, so that permission leaves the missing
        // list.
        for(int i=0, size = permissions.length; i<size; i++) {
            final String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (!shouldShowRequestPermissionRationale(permission)) {
                    blockedPermissions.add(permission);
                }
                allGranted = false;
            }
        }

        if(allGranted) {
            setResult(RESULT_GRANTED);
            finish();
        } else {
            // Recomputing after the blocked set grows can empty the missing list, which switches
            // the dialog to its go-to-settings texts.
            computeMissingPermissions();
            showPermissionsDialog();
        }
    }

    public final void computeMissingPermissions() {
        missingPermissions = new ArrayList<String>();
        if(requestedPermissions != null) {
            for(final String permission : requestedPermissions) {
                if(permission != null) {
                    // Both held and blocked permissions are excluded, and null entries are
                    // skipped.
                    if(!PermissionUtils2.hasPermission(this, permission) && !blockedPermissions.contains(permission)) {
                        missingPermissions.add(permission);
                    }
                }
            }
        }
    }

    public final void requestMissingPermissions() {
        if(missingPermissions.size() > 0) {
            PermissionUtils2.requestPermissions(this, 89, missingPermissions.toArray(new String[missingPermissions.size()]));
        } else {
            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            final Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }

// ---------------------------------------------------------------------------------------------------- *
//      BasicDialog
// ---------------------------------------------------------------------------------------------------- *

    public final void showPermissionsDialog() {
        // qty selects the plural form of each string. With exactly one permission, its rationale
        // text is the format argument; otherwise the argument is null.
        final int qty = requestedPermissions.size();
        String requiredPermissionName = null;
        if(requestedPermissions.size() == 1) {
            requiredPermissionName = PermissionUtils2.getPermissionRationale(this, requestedPermissions.get(0));
        }
        final String title = this.getResources().getQuantityString(PermissionIds.ask_permissions_title, qty, requiredPermissionName);
        final String message;
        final String validStr;
        // The texts match what requestMissingPermissions will do: ask through the system while
        // something is missing, otherwise send the user to Settings.
        if(missingPermissions.size() > 0) {
            message = this.getResources().getQuantityString(PermissionIds.ask_permissions_ask_permissions_description, qty, requiredPermissionName);
            validStr = this.getResources().getQuantityString(PermissionIds.ask_permissions_ask_permissions_button, qty, requiredPermissionName);
        } else {
            message = this.getResources().getQuantityString(PermissionIds.ask_permissions_go_settings_description, qty, requiredPermissionName);
            validStr = this.getResources().getQuantityString(PermissionIds.ask_permissions_go_settings_button, qty, requiredPermissionName);
        }
        final String cancelStr = getString(AppStrings.ask_permissions_not_now_button);
        permissionsDialog = BasicDialog2.showBasicDialog(this, title, message, validStr, cancelStr, this);
        // A cancelled dialog reports RESULT_DENIED, the same as the negative button.
        permissionsDialog.setOnCancelListener(this);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Any other button, such as neutral, does nothing.
        if(which == DialogInterface.BUTTON_POSITIVE) {
            requestMissingPermissions();
        } else if(which == DialogInterface.BUTTON_NEGATIVE) {
            setResult(RESULT_DENIED);
            finish();
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        setResult(RESULT_DENIED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The dialog is dismissed before the default back handling finishes the activity.
        final Dialog dialog = permissionsDialog;
        if(dialog != null) {
            dialog.dismiss();
        }
        super.onBackPressed();
    }
}
