/*
 * Base for every detail row: construction inflates the subclass's layout and sets a selectable
 * background, and bindContact then fills the row from one ContactGroup.
 */
package app.contacts.details.items;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.contact.model.ContactGroup;
import app.resources2.AppDrawables;

public abstract class DetailItemView extends ConstraintLayout {

    public DetailItemView(Context context) {
        super(context);
        // inflateViews runs inside this super constructor, so subclass fields it assigns must have
        // no initializers, since those would run afterwards and overwrite them.
        initLayout();
    }

    public final void initLayout(){
        inflateViews();
        setBackgroundResource(AppDrawables.selectable_item_background);
    }

    public abstract void inflateViews();

    public abstract void bindContact(ContactGroup item);
}
