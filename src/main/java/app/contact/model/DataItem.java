/*
 * Holds one piece of contact data and carries it across a Parcel: its MIME type, account, data
 * Uri, label and source id, plus an optional Parcelable payload. The is* checks classify the item
 * by comparing its account type with fixed marker strings. writeToParcel and readFromParcel must
 * agree on field order.
 */
package app.contact.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class DataItem implements Parcelable {
    public static final Creator<DataItem> CREATOR = new Creator<DataItem>() {
        @Override public DataItem createFromParcel(Parcel parcel) {
            return new DataItem(parcel);
        }

        @Override public DataItem[] newArray(int size) {
            return new DataItem[size];
        }
    };
    public  String mimeType;
    public  String accountName;
    public  String accountType;
    public  Uri data;
    public  String label;
    public  String sourceId;
    /**
     * Any Parcelable; its concrete class is sent alongside it in the Parcel.
     */
    public Parcelable information;

    public DataItem() {
    }

    public String getAccountType() {
        return accountType;
    }

    public Uri getData() {
        return data;
    }

    public Parcelable getInformation() {
        return information;
    }

    public String getLabel() {
        return label;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Classification uses accountType rather than mimeType; a null account type gives false, since
     * equals is called on the constant.
     */
    public boolean isEmail() {
        return "com.briledor.android.launcher.mimetype.EMAIL".equals(getAccountType());
    }

    public boolean isNote() {
        return "com.briledor.android.launcher.mimetype.NOTE".equals(getAccountType());
    }

    public boolean isOtherPhoneNumber() {
        return "com.briledor.android.launcher.mimetype.PHONE_NUMBER_OTHER".equals(getAccountType());
    }

    /**
     * Order mirrors writeToParcel. The Uri arrives as a string and is parsed again, with null
     * staying null. The class read first supplies the loader for the payload; when that class is
     * null, the loader is null too.
     */
    public void readFromParcel(Parcel parcel) {
        mimeType = parcel.readString();
        final String dataString = parcel.readString();
        data = dataString != null ? Uri.parse(dataString) : null;
        accountType = parcel.readString();
        accountName = parcel.readString();
        sourceId = parcel.readString();
        label = parcel.readString();
        final Class informationClass = (Class) parcel.readSerializable();
        information = parcel.readParcelable(informationClass != null ? informationClass.getClassLoader() : null);
    }

    public void setAccountName(String accountName) {

        this.accountName = accountName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setData(Uri data) {
        this.data = data;
    }

    public void setInformation(Parcelable information) {
        this.information = information;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Starts with Object's default class name and hash, then lists every field, including the
     * payload's own toString.
     */
    @Override public String toString() {
        return super.toString() +
                " mimeType=" + mimeType +
                " data=" + data +
                " accountType=" + accountType +
                " accountName=" + accountName +
                " sourceId=" + sourceId +
                " label=" + label +
                " information=" + information;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {

        dest.writeString( mimeType );
        // Storing the Uri as its string keeps the read side to a plain readString plus Uri.parse.
        dest.writeString( data != null ? data.toString() : null );
        dest.writeString( accountType );
        dest.writeString( accountName );
        dest.writeString( sourceId );
        dest.writeString( label );
        // The class goes first so the reader can pick a class loader; none when information is
        // null.
        dest.writeSerializable( information != null ? information.getClass() : null );
        dest.writeParcelable( information, flags );
    }

    public DataItem( Parcel parcel ) {
        readFromParcel( parcel );
    }
}
