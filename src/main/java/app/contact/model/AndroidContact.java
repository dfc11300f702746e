/*
 * Models one contact as a mutable Item that can also cross a Parcel. Loaders fill it through the
 * setters. bindAvatar or loadAvatar then push the photo, the thumbnail or a lettered tile into a
 * ContactIconView. isSameItem, hasSameContent and getItemId answer the Item interface.
 * writeToParcel and readFromParcel must keep the same field order, since a Parcel carries no field
 * names.
 */
package app.contact.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.briledor.android.library.ui.contact_icon.ContactIconView;

import app.ui.model.Item;
import app.util.AndroidUtils;
import app.util.EqualityUtils;
import app.util.StringUtils;
import app.util.UriUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AndroidContact implements Parcelable, Item {
    /**
     * Parcelable entry point: createFromParcel rebuilds a contact through the Parcel constructor,
     * and newArray sizes typed arrays for bulk reads.
     */
    public static final Creator<AndroidContact> CREATOR = new Creator<AndroidContact>() {
        @Override public AndroidContact createFromParcel(Parcel parcel) {
            return new AndroidContact(parcel);
        }

        @Override public AndroidContact[] newArray(int size) {
            return new AndroidContact[size];
        }
    };
    public String displayName;
    public boolean primary;
    public String lookupKey;
    public String displayNameAlternative;
    /**
     * The lists start empty rather than null. setPhoneNumbers and setEmails keep that by clearing
     * instead of storing null, and readFromParcel appends into these same instances.
     */
    public List<PhoneNumber> phoneNumbers = new ArrayList<>();
    public List<String> emails = new ArrayList<>();
    public List<DataItem> dataItems = new ArrayList<>();
    /**
     * Returned by both getItemId and getId, so it drives hasSameContent, contentEquals and
     * hashCode.
     */
    public long adapterId;
    public Uri thumbnailUri;
    public Uri photoUri;
    public int photoId;
    public boolean starred;
    public boolean pinned;

    public AndroidContact() {
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setAdapterId(long adapterId) {
        this.adapterId = adapterId;
    }

    /**
     * Picks the first non-null source: the full photo, then the thumbnail, then a letter tile
     * coloured from lookupKey. Unlike loadAvatar, it checks only for null, does not clear the view
     * first and takes the colour context from the view.
     */
    public void bindAvatar( ContactIconView view ) {

        if ( photoUri != null  ) {
            view.setImageUri( photoUri );
        } else if ( thumbnailUri != null ) {
            view.setImageUri( thumbnailUri );
        } else {
            view.setContact( displayName, AndroidUtils.getLetterTileColor( view.getContext(), lookupKey ) );
        }
    }

    public void setStarred(boolean starred) {

        this.starred = starred;
    }

    public void setLookupKey(String lookupKey) {

        this.lookupKey = lookupKey;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * A non-null list is adopted without copying, so later changes by the caller show through
     * here; null empties the current list in place rather than storing null.
     */
    public void setPhoneNumbers(List<PhoneNumber> phoneNumbers) {
        if (phoneNumbers != null) {
            this.phoneNumbers = phoneNumbers;
        } else {
            this.phoneNumbers.clear();
        }
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public void setThumbnailUri(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    /**
     * Clears the view first so nothing shown earlier survives, then prefers a non-empty photo Uri.
     * The thumbnail is used only when it is non-empty and the device is not low on memory;
     * otherwise the letter tile is drawn. Example: photoUri empty, thumbnailUri set, low-memory
     * device gives the letter tile.
     */
    public void loadAvatar( final Context appContext, final ContactIconView view ) {

        view.clearImage();

        if ( UriUtils.isNullOrEmpty( photoUri ) == false ) {

            view.setImageUri( photoUri );
        } else if ( UriUtils.isNullOrEmpty( thumbnailUri ) == false && AndroidUtils.isLowMemoryDevice( appContext ) == false ) {

            view.setImageUri( thumbnailUri );
        } else {
            view.setContact( getDisplayName(), AndroidUtils.getLetterTileColor( appContext, getLookupKey() ) );
        }
    }

    /**
     * Compares the visible fields only: phone numbers, emails, data items, starred and pinned are
     * ignored.
     */
    @Override
    public boolean isSameItem( Item item ) {

        if ( item instanceof AndroidContact == false ) {
            return false;
        }

        AndroidContact other = (AndroidContact) item;

        return other.primary == primary &&
                EqualityUtils.areEqual( other.displayNameAlternative, displayNameAlternative ) &&
                EqualityUtils.areEqual( other.displayName, displayName ) &&
                other.photoId == photoId &&
                UriUtils.areUrisEqual( other.thumbnailUri, thumbnailUri ) &&
                UriUtils.areUrisEqual( other.photoUri, photoUri );
    }

    /**
     * Decided by item id alone, that is adapterId, so two contacts with the same adapterId count
     * as the same content whatever their other fields; the other item may be any Item type.
     */
    @Override
    public boolean hasSameContent( Item other ) {

        return getItemId() == other.getItemId();
    }

    @Override
    public long getItemId() {

        return adapterId;
    }

    /**
     * Ignores photoUri, photoId, emails, dataItems, starred and pinned. equals relies on this check.
     */
    public boolean contentEquals( Object o ) {

        if ( o == null || false == o instanceof AndroidContact ) {
            return false;
        }
        final AndroidContact other = (AndroidContact) o;

        final boolean samePhoneNumbers = EqualityUtils.areListsEqual( this.getPhoneNumbers(), other.getPhoneNumbers() );
        // getId is adapterId, so contacts with different adapter ids never compare equal even when
        // every other field matches.
        final boolean sameId = this.getId() == other.getId();
        final boolean sameDisplayNames = StringUtils.isSameNumber( this.getDisplayName(), other.getDisplayName() );
        final boolean sameThumbnailUri = EqualityUtils.areEqual( this.getThumbnailUri(), other.getThumbnailUri() );
        final boolean sameLookupKeys = EqualityUtils.areEqual( this.getLookupKey(), other.getLookupKey() );
        final boolean sameDisplayNamesAlternative = EqualityUtils.areEqual( this.getDisplayNameAlternative(), other.getDisplayNameAlternative() );
        final boolean samePrimarys = EqualityUtils.areEqual( this.isPrimary(), other.isPrimary() );

        // All seven checks must hold; each one is computed even when an earlier one already
        // failed.
        return samePhoneNumbers && sameId && sameDisplayNames && sameThumbnailUri && sameLookupKeys && sameDisplayNamesAlternative && samePrimarys;
    }

    public String getDisplayNameAlternative() {
        return displayNameAlternative;
    }

    /**
     * Delegates to contentEquals, so null or a non-contact gives false.
     */
    @Override public boolean equals( Object o ) {
        return contentEquals( o );
    }

    /**
     * Built from fields that contentEquals compares as they are, so equal contacts hash alike.
     */
    @Override public int hashCode() {
        return Objects.hash( adapterId, lookupKey, displayNameAlternative );
    }

    public List<DataItem> getDataItems() {
        return dataItems;
    }

    public long getId() {

        return adapterId;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public String getDisplayName() {

        return displayName;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    /**
     * Shows only the id and the display name, never numbers, emails or Uris.
     */
    @Override public String toString() {
        return "AndroidContact(" +
                "adapterId=" + getItemId() +
                " name=" + displayName +
                ")";
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    @Override public int describeContents() {
        return 0;
    }

    public boolean isPrimary() {
        return primary;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; swapping any two would misread
     * every later field. The three lists are appended to rather than replaced, so they must be
     * empty for a faithful copy, as they are when called from the Parcel constructor. The flags
     * travel as strings, and Boolean.parseBoolean turns anything but "true" (ignoring case) into
     * false.
     */
    public void readFromParcel( Parcel parcel ) {
        parcel.readList( phoneNumbers, PhoneNumber.class.getClassLoader() );
        parcel.readStringList( emails );
        parcel.readList( dataItems, DataItem.class.getClassLoader() );
        displayName = parcel.readString();
        displayNameAlternative = parcel.readString();
        adapterId = parcel.readLong();
        thumbnailUri = parcel.readParcelable( Uri.class.getClassLoader() );
        lookupKey = parcel.readString();
        pinned = Boolean.parseBoolean( parcel.readString() );
        primary = Boolean.parseBoolean( parcel.readString() );
        photoUri = parcel.readParcelable( Uri.class.getClassLoader() );
        photoId = parcel.readInt();
        starred = Boolean.parseBoolean( parcel.readString() );
    }

    /**
     * Booleans are written as "true" or "false" strings to match readFromParcel. Phone numbers and
     * data items go through writeList, which stores each element by its Parcelable form.
     */
    @Override public void writeToParcel( Parcel parcel, int flags ) {
        parcel.writeList( phoneNumbers );
        parcel.writeStringList( emails );
        parcel.writeList( dataItems );
        parcel.writeString( displayName );
        parcel.writeString( displayNameAlternative );
        parcel.writeLong( adapterId );
        parcel.writeParcelable( thumbnailUri, flags );
        parcel.writeString( lookupKey );
        parcel.writeString( Boolean.toString( pinned ) );
        parcel.writeString( Boolean.toString( primary ) );
        parcel.writeParcelable( photoUri, flags );
        parcel.writeInt( photoId );
        parcel.writeString( Boolean.toString( starred ) );
    }

    public void setDisplayNameAlternative( String displayNameAlternative ) {
        this.displayNameAlternative = displayNameAlternative;
    }

    /**
     * Unlike setPhoneNumbers and setEmails, a null list is stored as null here.
     */
    public void setDataItems( List<DataItem> dataItems ) {
        this.dataItems = dataItems;
    }

    /**
     * Null clears the current emails, and a non-null list is adopted without copying.
     */
    public void setEmails( List<String> emails ) {
        if ( emails != null ) {
            this.emails = emails;
        } else {
            this.emails.clear();
        }
    }

    /**
     * Field initializers run before this body, so the lists that readFromParcel appends to already
     * exist and start empty.
     */
    public AndroidContact( Parcel parcel ) {
        readFromParcel( parcel );
    }

}
