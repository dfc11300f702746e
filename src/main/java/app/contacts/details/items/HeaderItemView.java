/*
 * Header row showing the contact's name and avatar. It is filled through update with the contact
 * and a surname-first flag; bindContact throws, and the adapter routes position 0 to update so it
 * never calls bindContact on a header.
 */
package app.contacts.details.items;

import android.content.Context;
import android.widget.TextView;

import com.briledor.android.library.ui.contact_icon.ContactIconView;

import app.contact.model.AndroidContact;
import app.contact.model.ContactGroup;
import app.resources2.AppIds;
import app.resources2.AppLayouts;

public class HeaderItemView extends DetailItemView {

    public ContactIconView contactImage;
    public TextView contactText;

    public HeaderItemView(Context context) {
        super(context);
    }

    @Override
    public void inflateViews() {
        inflate(getContext(), AppLayouts.contacts_details_activity_details_header_item, this);

        contactText = findViewById(AppIds.contacts_details_activity_details_header_item_contact_text);
        contactImage = findViewById(AppIds.contacts_details_activity_details_header_item_contact_image);
    }

    @Override
    public void bindContact(ContactGroup item) {
        // Any call here throws, since a header has no single group to show.
        throw new RuntimeException("Don't use this function, use update(AndroidContact)");
    }

    public void update(AndroidContact contact, boolean nameFormattedBySurName) {
        // The flag is the screen's surname-first setting (nameFormattedBySurName), and
        // displayNameAlternative holds the surname-first name, so it is shown when set.
        if (nameFormattedBySurName) {
            contactText.setText(contact.getDisplayNameAlternative());
        } else {
            contactText.setText(contact.getDisplayName());
        }
        // The contact loads its own avatar into the icon view, using this view's context.
        contact.loadAvatar(getContext(), contactImage);
    }
}
