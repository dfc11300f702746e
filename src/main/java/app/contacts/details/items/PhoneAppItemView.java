/*
 * Row for a mobile phone number shown with the app-row layout: a phone icon, a type-and-number
 * title, and only the message and audio-call actions. The video action is hidden and unhooked when
 * the inherited sub-views are set up, and taps send an SMS or place a call to the stored number
 * instead of launching the group's items.
 */
package app.contacts.details.items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.contact.model.ContactGroup;
import app.contact.model.DataItem;
import app.contact.model.PhoneNumber;
import app.resources2.AppDrawables;
import app.util.ApplicationLauncher;
import app.util.DeviceUtils;

public class PhoneAppItemView extends ExternalAppItemView {


    public PhoneNumber phoneNumber;

    public PhoneAppItemView(Context context) {
        super(context);
    }

    @Override
    public void bindContact(ContactGroup item) {
        DataItem dataItem = item.getFirstItem();

        if (dataItem != null) {
            // Groups routed here are expected to carry a PhoneNumber; any other kind fails the
            // cast.
            this.phoneNumber = (PhoneNumber) dataItem.getInformation();
            logoImage.setImageResource(AppDrawables.common_phone_icon);
            String label = phoneNumber.getTypeLabel(getContext());
            if (label==null) {
                // A missing type label becomes empty, so the title then starts with the separator,
                // as in " - 555 0100".
                label = "";
            }
            nameText.setText(label + " - " + phoneNumber.getDisplayNumber());
        }
    }

    @Override
    public void bindSubItems(){
        super.bindSubItems();
        // Runs during ExternalAppItemView construction, after videoSeparator and videoCallView are
        // assigned there.
        videoSeparator.setVisibility(GONE);
        videoCallView.setVisibility(GONE);

        messagingView.setOnClickListener(this);
        audioCallView.setOnClickListener(this);
        // The hidden video view gets no listener, so it cannot trigger a launch.
        videoCallView.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        // phoneNumber stays null until a bind with a first item, and taps before then do nothing.
        if (phoneNumber != null) {
            if (v == messagingView) {
                // The SMS uses the display form of the number, while the call below uses
                // getPhoneNumber.
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phoneNumber.getDisplayNumber(), null));
                DeviceUtils.launchActivityInNewTask(getContext(), smsIntent);
            } else if (v == audioCallView){
                ApplicationLauncher.Companion.callNumber(getContext(), phoneNumber.getPhoneNumber());
            }
        }
    }

}
