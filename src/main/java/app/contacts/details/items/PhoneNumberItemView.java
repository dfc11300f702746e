/*
 * Row offering to call one phone number: a title made from the call action text and the number's
 * type label, and the number in display form below it. A tap anywhere on the row dials the number
 * bound last.
 */
package app.contacts.details.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.contact.model.ContactGroup;
import app.contact.model.DataItem;
import app.contact.model.PhoneNumber;
import app.resources2.AppIds;
import app.resources2.AppLayouts;
import app.resources2.AppStrings;
import app.util.ApplicationLauncher;

public class PhoneNumberItemView extends DetailItemView implements View.OnClickListener {

    public TextView titleText;
    public TextView phoneText;
    public PhoneNumber phoneNumber;

    public PhoneNumberItemView(Context context) {
        super(context);
    }

    @Override
    public void inflateViews() {
        inflate(getContext(), AppLayouts.contacts_details_activity_details_phone_item, this);

        titleText = findViewById(AppIds.contacts_details_activity_details_phone_item_title_text);
        phoneText = findViewById(AppIds.contacts_details_activity_details_phone_item_phone_text);
        setOnClickListener(this);
    }

    @Override
    public void bindContact(ContactGroup item) {
        DataItem dataItem = item.getFirstItem();
        if (dataItem != null) {
            // Groups routed here are expected to carry a PhoneNumber; any other kind fails the
            // cast.
            phoneNumber = (PhoneNumber) dataItem.getInformation();
            String label = phoneNumber.getTypeLabel(getContext());
            if (label==null) {
                // A number with no type label is titled with the generic other-type text.
                label = getContext().getString(AppStrings.common_phone_number_type_other);
            }

            String formatTitle = getContext().getString(AppStrings.common_contacts_details_call_action);
            // Title is the call action text, a space, then the label.
            titleText.setText(formatTitle + " " + label);
            phoneText.setText(phoneNumber.getDisplayNumber());
        }
    }

    @Override
    public void onClick(View v) {
        // Dials getPhoneNumber, while the row itself shows getDisplayNumber.
        ApplicationLauncher.Companion.callNumber(getContext(), phoneNumber.getPhoneNumber());
    }
}
