/*
 * Row showing a contact note, taken as the label of the group's first item.
 */
package app.contacts.details.items;

import android.content.Context;
import android.widget.TextView;

import app.contact.model.ContactGroup;
import app.contact.model.DataItem;
import app.resources2.AppIds;
import app.resources2.AppLayouts;

public class NoteItemView extends DetailItemView{

    public TextView noteText;


    public NoteItemView(Context context) {
        super(context);
    }

    @Override
    public void inflateViews(){
        inflate(getContext(), AppLayouts.contacts_details_activity_details_note_item, this);

        noteText = findViewById(AppIds.contacts_details_activity_details_note_item_note_text);
    }

    @Override
    public void bindContact(ContactGroup item) {
        DataItem dataItem = item.getFirstItem();
        // With no first item, the text from the view's previous binding stays in place.
        if (dataItem != null) {
            noteText.setText(dataItem.getLabel());
        }
    }
}
