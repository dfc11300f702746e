/*
 * Represents one phone number of a contact: its raw text, an optional formatted form, a
 * ContactsContract phone type and a custom label. getDisplayNumber prefers the formatted form.
 * getTypeLabel turns the type into a localized label from app resources. equals compares type,
 * label and displayed number through StringUtils.isSameNumber. Only the raw number, type and label
 * cross a Parcel.
 */
package app.contact.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;

import app.resources2.AppStrings;
import app.util.StringUtils;
import app.util.TelephonyUtils;

import java.util.Objects;

public class PhoneNumber implements Parcelable {

    public static final Creator<PhoneNumber> CREATOR = new Creator<PhoneNumber>() {
        @Override public PhoneNumber createFromParcel( Parcel parcel ) {
            return new PhoneNumber( parcel );
        }

        @Override public PhoneNumber[] newArray( int size ) {
            return new PhoneNumber[ size ];
        }
    };
    public String phoneNumber;
    /**
     * Defaults to TYPE_OTHER, so a number that is never given a type is labelled as other.
     */
    public int type = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
    public String label;
    public String formattedPhoneNumber;

    public PhoneNumber() {}

    /**
     * Falls back to the raw number when the formatted one is null or empty.
     */
    public String getDisplayNumber() {

        return ( TextUtils.isEmpty( formattedPhoneNumber ) == false ) ? formattedPhoneNumber : phoneNumber;
    }

    public String getLabel() {
        return label;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getType() {
        return type;
    }

    /**
     * TYPE_CUSTOM returns the stored label, which may be null. Each of the other listed types maps
     * to its own string resource. For example, TYPE_MOBILE gives the mobile string in the device's
     * current language.
     */
    public String getTypeLabel( final Context appContext ) {

        final String typeLabel;
        final Resources res = appContext.getResources();

        switch ( type ) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM: {
                typeLabel = getLabel();
                break;
            }

            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME: {
                typeLabel = res.getString( AppStrings.common_phone_number_type_home );
                break;
            }

            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE: {
                typeLabel = res.getString( AppStrings.common_phone_number_type_mobile );
                break;
            }

            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK: {
                typeLabel = res.getString( AppStrings.common_phone_number_type_work );
                break;
            }

            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK: {
                typeLabel = res.getString( AppStrings.common_phone_number_type_fax_work );
                break;
            }

            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME: {
                typeLabel = res.getString( AppStrings.common_phone_number_type_fax_home );
                break;
            }

            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER: {
                typeLabel = res.getString( AppStrings.common_phone_number_type_pager );
                break;
            }

            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER: {
                typeLabel = res.getString( AppStrings.common_phone_number_type_other );
                break;
            }

            case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK: {
                typeLabel = res.getString( AppStrings.common_phone_number_type_callback );
                break;
            }

            case ContactsContract.CommonDataKinds.Phone.TYPE_CAR: {
                typeLabel = res.getString( AppStrings.common_phone_number_type_car );
                break;
            }

            case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN: {
                typeLabel = res.getString( AppStrings.common_phone_number_type_company_name );
                break;
            }

            case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN: {
                typeLabel = res.getString( AppStrings.common_phone_number_type_isdn );
                break;
            }

            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN: {
                typeLabel = res.getString( AppStrings.common_phone_number_type_main );
                break;
            }

            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX: {
                typeLabel = res.getString( AppStrings.common_phone_number_type_other_fax );
                break;
            }

            case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO: {
                typeLabel = res.getString( AppStrings.common_phone_number_type_radio );
                break;
            }

            case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX: {
                typeLabel = res.getString( AppStrings.common_phone_number_type_telex );
                break;
            }

            case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD: {
                typeLabel = res.getString( AppStrings.common_phone_number_type_tty_tdd );
                break;
            }

            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE: {
                typeLabel = res.getString( AppStrings.common_phone_number_type_work_mobile );
                break;
            }

            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER: {
                typeLabel = res.getString( AppStrings.common_phone_number_type_work_pager );
                break;
            }

            case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT: {
                typeLabel = res.getString( AppStrings.common_phone_number_type_assistant );
                break;
            }

            case ContactsContract.CommonDataKinds.Phone.TYPE_MMS: {
                typeLabel = res.getString( AppStrings.common_phone_number_type_mms );
                break;
            }

            // Any value outside the listed types produces no label.
            default: {
                typeLabel = null;
            }
        }

        return typeLabel;
    }

    /**
     * Delegates to TelephonyUtils.isMobilePhoneNumber on the raw number and ignores the formatted
     * one.
     */
    public boolean isValid() {

        return TelephonyUtils.isMobilePhoneNumber( phoneNumber );
    }

    public void setFormattedPhoneNumber( String formattedNumber ) {
        this.formattedPhoneNumber = formattedNumber;
    }

    public void setLabel( String label ) {
        this.label = label;
    }

    public void setPhoneNumber( String phoneNumber ) {
        this.phoneNumber = phoneNumber;
    }

    public void setType( int type ) {
        this.type = type;
    }

    @Override public String toString() {
        return "PhoneNumber{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", formattedPhoneNumber='" + formattedPhoneNumber + '\'' +
                ", type=" + type +
                ", label='" + label + '\'' +
                '}';
    }

    /**
     * Two numbers are equal when the types match and both label and display number pass
     * StringUtils.isSameNumber. Otherwise it falls back to Object identity, so a number still
     * equals itself.
     */
    @Override public boolean equals( Object o ) {

        if ( o != null && o instanceof PhoneNumber ) {

            final PhoneNumber other = (PhoneNumber) o;

            if ( other.type == this.type &&
                    StringUtils.isSameNumber( other.label, this.label ) &&
                    StringUtils.isSameNumber( other.getDisplayNumber(), this.getDisplayNumber() ) ) {
                return true;
            }
        }

        return super.equals( o );
    }

    /**
     * Built from what equals compares, so equal numbers hash alike.
     */
    @Override public int hashCode() {
        return Objects.hash( type, label, getDisplayNumber() );
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * formattedPhoneNumber is not read, so after a Parcel round trip getDisplayNumber returns the
     * raw number. The order matches writeToParcel.
     */
    public void readFromParcel( Parcel parcel ) {

        phoneNumber = parcel.readString();
        type = parcel.readInt();
        label = parcel.readString();
    }

    /**
     * Writes the raw number, type and label in the order readFromParcel expects.
     */
    @Override public void writeToParcel( Parcel parcel, int flags ) {

        parcel.writeString( phoneNumber );
        parcel.writeInt( type );
        parcel.writeString( label );
    }

    public PhoneNumber( Parcel in ) {
        readFromParcel( in );
    }
}
