/*
 * Row showing one email address, taken from the group's first item label; a tap on the whole row
 * opens a mailto compose screen in a new task.
 */
package app.contacts.details.items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.contact.model.ContactGroup;
import app.contact.model.DataItem;
import app.resources2.AppIds;
import app.resources2.AppLayouts;
import app.util.DeviceUtils;

public class EmailItemView extends DetailItemView implements View.OnClickListener {

    public TextView emailText;
    public String email;

    public EmailItemView(Context context) {
        super(context);
    }

    @Override
    public void inflateViews() {
        inflate(getContext(), AppLayouts.contacts_details_activity_details_email_item, this);

        emailText = findViewById(AppIds.contacts_details_activity_details_email_item_email_text);
        setOnClickListener(this);
    }

    @Override
    public void bindContact(ContactGroup item) {
        DataItem dataItem = item.getFirstItem();
        if (dataItem != null) {
            // The label is used as the address; with no first item, email keeps its previous
            // value, which is null on a fresh view.
            email = dataItem.getLabel();
            emailText.setText(email);
        }
    }

    @Override
    public void onClick(View v) {
        // The address becomes the scheme-specific part of a mailto URI, with no fragment.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        DeviceUtils.launchActivityInNewTask(getContext(), emailIntent);
    }
}
