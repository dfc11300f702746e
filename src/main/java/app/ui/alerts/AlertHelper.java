/*
 * Shows a yes/no alert dialog built from a title, a message, an optional icon and one click
 * listener.
 */
package app.ui.alerts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import app.resources.AppStrings;

public class AlertHelper {
    //不需要图标的地方应该传递0
    public static void showAlert(Context context, String title, String msg, int icon, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog is created from a bare builder, and its title, message, icon and buttons are
        // set on the dialog itself.
        AlertDialog dialog = builder.create();
        if(!TextUtils.isEmpty(title)){
            dialog.setTitle(title);
        }
        dialog.setMessage(msg);
        // Any non-positive id skips the icon.
        if(icon > 0) {
            dialog.setIcon(icon);
        }
        // One listener serves both buttons and tells them apart by the button constant it
        // receives.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(AppStrings.common_yes), listener);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(AppStrings.common_no), listener);
        dialog.show();
    }
}
