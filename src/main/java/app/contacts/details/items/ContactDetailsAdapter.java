/*
 * Backs a RecyclerView of contact details in which position 0 is a header with the contact's name
 * and avatar, and every later position shows one ContactGroup from the inherited list, shifted
 * down by one. getItemCount adds the header row, getItemViewType maps each group's flags to a view
 * type, onCreateViewHolder builds the matching DetailItemView subclass, and onBindItem either
 * updates the header from the contact field or hands the group to bindContact. The contact and the
 * surname-first flag are read at header bind time, so they should be set before the list binds;
 * release drops the contact, header holder and listener.
 */
package app.contacts.details.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.briledor.android.library.ui.contact_icon.ContactIconView;

import app.contact.model.AndroidContact;
import app.contact.model.ContactGroup;
import app.contacts.details.base.ListAdapter;
import app.resources2.AppIds;
import app.resources2.AppLayouts;

public class ContactDetailsAdapter extends ListAdapter<ContactGroup> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; the two
     * must stay in step, because any other value throws there.
     */
    private static final int ITEM_TYPE_HEADER = 0;
    private static final int ITEM_TYPE_PHONE_NUMBER_MOBILE = 1;
    private static final int ITEM_TYPE_PHONE_NUMBER_OTHER = 2;
    private static final int ITEM_TYPE_EMAIL = 3;
    private static final int ITEM_TYPE_EXT_APP = 4;
    private static final int ITEM_TYPE_NOTE = 5;


    public AndroidContact contact;
    public boolean nameFormattedBySurName = false;
    /**
     * Only clearHeaderImage reads this, and it does nothing while this is null.
     */
    public ItemHolder headerHolder;
    public View.OnClickListener clickListener;

    public ContactDetailsAdapter(Context context, View.OnClickListener clickListener) {
        super(AppLayouts.contacts_details_activity_details_item);
        this.clickListener = clickListener;
        onAttach(context);
    }

    @Override
    public long getItemKey(ContactGroup item) {
        return 0;
    }

    @Override
    public void onBindItem(ItemHolder holder, int position) {
        DetailItemView itemView = (DetailItemView) holder.itemView;
        // Position 0 is always the header, matching getItemViewType.
        if (position == 0 ) {
            // A tap on the header reaches the listener as the contact item at position 0.
            itemView.setId(AppIds.launcher_contact_details_activity_contact_item);
            itemView.setTag(0);
            itemView.setOnClickListener(clickListener);
            // With no contact set, the header keeps whatever text and avatar its view already had.
            if (contact != null) {
                HeaderItemView headerItemView = (HeaderItemView) itemView;
                headerItemView.update(contact, nameFormattedBySurName);
            }
        } else {
            // Shifted by one for the header, so position 3 binds the group at list index 2.
            ContactGroup contactGroup = getItem(position - 1);
            itemView.bindContact(contactGroup);
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType) {
            case ITEM_TYPE_HEADER:
                itemView = new HeaderItemView(parent.getContext());
                break;
            case ITEM_TYPE_PHONE_NUMBER_MOBILE:
                itemView = new PhoneAppItemView(parent.getContext());
                break;
            case ITEM_TYPE_PHONE_NUMBER_OTHER:
                itemView = new PhoneNumberItemView(parent.getContext());
                break;
            case ITEM_TYPE_EMAIL:
                itemView = new EmailItemView(parent.getContext());
                break;
            case ITEM_TYPE_EXT_APP:
                itemView = new ExternalAppItemView(parent.getContext());
                break;
            case ITEM_TYPE_NOTE:
                itemView = new NoteItemView(parent.getContext());
                break;
            default:
                throw new IllegalStateException("Incorrect viewType");
        }
        // Each row fills the list's width and takes the height its content needs.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(layoutParams);
        return new ItemHolder(itemView);
    }

    public void clearHeaderImage(){
        if (headerHolder != null && headerHolder.itemView != null){
            ContactIconView contactImageView = headerHolder.itemView.findViewById(AppIds.launcher_contact_details_activity_contact_photo);
            // Clears only the avatar, leaving the name text as bound.
            contactImageView.clearImage();
        }
    }

    public void release() {
        contact = null;
        headerHolder = null;
        clickListener = null;
    }

    public void setContact(AndroidContact contact) {
        this.contact = contact;
    }

    public void setNameFormattedBySurName(boolean nameFormattedBySurName) {
        this.nameFormattedBySurName = nameFormattedBySurName;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty group list still shows one row.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(final int position) {
        int viewType;
        if (position == 0) {
            viewType = ITEM_TYPE_HEADER;
        } else {
            // The checks run in order and the first match wins, so a group that is both a mobile
            // number and a multi item gets the phone app row.
            ContactGroup contactGroup = getItem(position - 1);
            if (contactGroup.isMobilePhoneNumber()) {
                viewType = ITEM_TYPE_PHONE_NUMBER_MOBILE;
            } else if (contactGroup.isMultiItem()) {
                viewType = ITEM_TYPE_EXT_APP;
            } else if (contactGroup.isEmail()) {
                viewType = ITEM_TYPE_EMAIL;
            } else if (contactGroup.isOtherPhoneNumber()) {
                viewType = ITEM_TYPE_PHONE_NUMBER_OTHER;
            } else if (contactGroup.isNote()) {
                viewType = ITEM_TYPE_NOTE;
            } else {
                // A group of one app row (e.g. a WhatsApp profile alone) is shown as an app row.
                viewType = ITEM_TYPE_EXT_APP;
            }
        }
        return viewType;
    }
}
