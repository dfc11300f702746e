/*
 * Runs a full-screen themed dialog with a title, a message and up to two buttons, and sends the
 * button clicks to one DialogInterface listener. The static factory sets the layout, binds the
 * texts, attaches the listener and shows the dialog in that order.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.DialogLayoutIds;
import app.resources.DialogThemeIds;
import app.resources.DialogViewIds;

/**
 * The dialog itself handles clicks on its button views and turns them into positive or negative
 * callbacks.
 */
public class BasicDialog2 extends Dialog implements View.OnClickListener{
    /**
     * May stay null; clicks are then ignored.
     */
    public DialogInterface.OnClickListener listener;

    public BasicDialog2(Context context, int theme) {
        super(context, theme);
    }

    public void setButtonListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * The content view has to be set before bindViews, since the view lookups search that layout.
     */
    public static BasicDialog2 showBasicDialog(Context context, String title, String message, String yesButtonStr, String noButtonStr, DialogInterface.OnClickListener listener) {
        BasicDialog2 customDialog = new BasicDialog2(context, DialogThemeIds.BasicDialogTheme);
        customDialog.setContentView(DialogLayoutIds.common_basic_dialog);
        customDialog.bindViews(title, message, yesButtonStr, noButtonStr);
        customDialog.setButtonListener(listener);
        customDialog.show();
        return customDialog;
    }

    /**
     * An empty or null string hides that view, but its text is still set, so a hidden view keeps
     * the empty value.
     */
    public final void bindViews(String title, String message, String yesButtonStr, String noButtonStr) {
        TextView tvTitle = findViewById(DialogViewIds.common_basic_dialog_title_TextView);
        TextView tvMessage = findViewById(DialogViewIds.common_basic_dialog_message_TextView);
        TextView yesButton = findViewById(DialogViewIds.common_basic_dialog_yes_Button);
        TextView noButton = findViewById(DialogViewIds.common_basic_dialog_no_Button);
        TextView otherButton = findViewById(DialogViewIds.common_basic_dialog_other_Button);

        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(yesButtonStr)) {
            yesButton.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(noButtonStr)) {
            noButton.setVisibility(View.GONE);
        }

        // The third button is hidden in every case.
        otherButton.setVisibility(View.GONE);

        tvTitle.setText(title);
        tvMessage.setText(message);
        yesButton.setText(yesButtonStr);
        noButton.setText(noButtonStr);

        // Hidden buttons keep this handler too, though they cannot be tapped while gone.
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The dialog is not dismissed here; closing it is up to the listener.
        if (listener != null) {
            // Ids are compared one by one, and a view matching neither button id triggers no
            // callback.
            if (view.getId() == DialogViewIds.common_basic_dialog_yes_Button) {
                listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            if (view.getId() == DialogViewIds.common_basic_dialog_no_Button) {
                listener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the layout after super.onCreate makes the window fill the screen in both
        // directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
