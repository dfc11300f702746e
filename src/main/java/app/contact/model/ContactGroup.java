/*
 * Collects a contact's DataItems into groups, so that items whose MIME types belong to one known
 * family land together. Callers can then pick an item by its position in that family.
 * groupByMimeType builds the groups, and each group's mimeTypes array lists the family members in
 * order. getPrimaryItem, getSecondaryItem and getThirdItem look up the item for index 0, 1 and 2,
 * while the is* checks look only at the first item. A group crosses a Parcel as its array followed
 * by its items.
 */
package app.contact.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.contacts.filter.ContactMimeTypes;

import java.util.ArrayList;
import java.util.List;

public class ContactGroup implements Parcelable {
    public static final Creator<ContactGroup> CREATOR = new Creator<ContactGroup>() {
        @Override public ContactGroup createFromParcel(Parcel parcel) {
            return new ContactGroup(parcel);
        }

        @Override public ContactGroup[] newArray(int size) {
            return new ContactGroup[size];
        }
    };

    /**
     * Null for a group built without a type or with a type that no family matched; findGroup never
     * returns such a group.
     */
    public  String[] mimeTypes;
    public final List<DataItem> items = new ArrayList<>();

    public ContactGroup(String mimeType) {
        setMimeTypes(mimeType);
    }

    public ContactGroup() {
    }

    /**
     * Returns the first group whose mimeTypes holds mimeType exactly; groups with null mimeTypes
     * are skipped, and null is returned when nothing matches. equals is called on the array
     * entries, so a null argument simply never matches.
     */
    public static ContactGroup findGroup(List<ContactGroup> groups, String mimeType) {
        for (ContactGroup group : groups) {
            final String[] mimeTypes = group.mimeTypes;
            if (mimeTypes != null) {
                for (String type : mimeTypes) {
                    if (type.equals(mimeType)) {
                        return group;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Maps a MIME type to the pipe-joined family string it belongs to, trying the families in a
     * fixed order, or returns null when none applies. The test is a substring check on the joined
     * string, not a lookup of whole entries.
     */
    public static String canonicalMimeType(String mimeType) {
        if (ContactMimeTypes.messengerMimeTypes.contains(mimeType)) {
            return ContactMimeTypes.messengerMimeTypes;
        }
        if ("vnd.android.cursor.item/com.skype.android.chat.action|vnd.android.cursor.item/com.skype.android.skypecall.action|vnd.android.cursor.item/com.skype.android.videocall.action"
                .contains(mimeType)) {
            return "vnd.android.cursor.item/com.skype.android.chat.action|vnd.android.cursor.item/com.skype.android.skypecall.action|vnd.android.cursor.item/com.skype.android.videocall.action";
        }
        if (ContactMimeTypes.whatsAppMimeTypes.contains(mimeType)) {
            return ContactMimeTypes.whatsAppMimeTypes;
        }
        return null;
    }

    /**
     * Each item with a MIME type joins the first existing group whose family lists that type, or
     * else starts a new group keyed by the canonical family. When canonicalMimeType returns null,
     * the new group has null mimeTypes, so findGroup cannot find it again and each later item of
     * that type gets a group of its own. Items with no MIME type also get one group each. Input
     * order is kept.
     */
    public static List<ContactGroup> groupByMimeType(List<DataItem> items) {
        List<ContactGroup> groups = new ArrayList<>();
        for (DataItem item : items) {
            String mimeType = item.getMimeType();
            if (mimeType != null) {
                ContactGroup group = findGroup(groups, mimeType);
                if (group == null) {
                    group = new ContactGroup(canonicalMimeType(mimeType));
                    groups.add(group);
                }
                group.addItem(item);
            } else {
                ContactGroup group = new ContactGroup();
                group.addItem(item);
                groups.add(group);
            }
        }
        return groups;
    }

    public void addItem(DataItem item) {
        items.add(item);
    }

    /**
     * Index 1 of the family: for mimeTypes [a, b, c] it returns the item of type b, or null if the
     * group holds none.
     */
    public DataItem getSecondaryItem() {
        if (mimeTypes == null || mimeTypes.length < 2) {
            return null;
        }
        return findItemByMimeType(mimeTypes[1]);
    }

    /**
     * Scans every item and keeps the last match, so with two items of the same type the later one
     * wins; a null or empty type returns null without scanning.
     */
    public final DataItem findItemByMimeType(String mimeType) {
        DataItem result = null;
        if (!TextUtils.isEmpty(mimeType)) {
            for (DataItem item : items) {
                if (mimeType.equals(item.getMimeType())) {
                    result = item;
                }
            }
        }
        return result;
    }

    public DataItem getFirstItem() {
        if (items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    public DataItem getPrimaryItem() {
        if (mimeTypes == null || mimeTypes.length < 1) {
            return null;
        } else {
            return findItemByMimeType(mimeTypes[0]);
        }
    }

    public DataItem getThirdItem() {
        if (mimeTypes == null || mimeTypes.length < 3) {
            return null;
        } else {
            return findItemByMimeType(mimeTypes[2]);
        }
    }

    public boolean isEmail() {
        return getFirstItem() != null && getFirstItem().isEmail();
    }

    /**
     * True only for a family group holding two or more items.
     */
    public boolean isMultiItem() {
        return items.size() >= 2 && mimeTypes != null;
    }

    public boolean isNote() {
        return getFirstItem() != null && getFirstItem().isNote();
    }

    public boolean isOtherPhoneNumber() {
        return getFirstItem() != null && getFirstItem().isOtherPhoneNumber();
    }

    /**
     * Compares the first item's account type, not its MIME type, against a fixed marker string; an
     * empty group gives false.
     */
    public boolean isMobilePhoneNumber() {
        if (items.size() > 0) {
            DataItem item = getFirstItem();
            String accountType = item.getAccountType();
            return "com.briledor.android.launcher.mimetype.PHONE_NUMBER_MOBILE".equals(accountType);
        }
        return false;
    }

    /**
     * Must mirror writeToParcel: the array first, then the items appended into the final list. A
     * null array written by writeStringArray comes back as null.
     */
    public void readFromParcel(Parcel parcel) {
        mimeTypes = parcel.createStringArray();
        parcel.readList(items, DataItem.class.getClassLoader());
    }

    /**
     * The | sits in a character class because split takes a regex, so "a|b" gives [a, b]. A null
     * argument leaves the current array untouched.
     */
    public void setMimeTypes(String mimeType) {

        if (mimeType != null && mimeType.contains("|")) {
            this.mimeTypes = mimeType.split("[|]");
        } else if (mimeType != null) {
            this.mimeTypes = new String[] {mimeType};
        }
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStringArray(mimeTypes);
        parcel.writeList(items);
    }

    public ContactGroup(Parcel parcel) {
        readFromParcel(parcel);
    }
}
