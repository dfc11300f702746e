/*
 * Phone-number and dialer helpers built on Android telephony services and libphonenumber. They
 * turn a number into a tel: Uri, parse, classify and format numbers against the default locale's
 * country, and check or request the default dialer role. They also read SIM and voicemail details.
 * Methods keep no state, and the parsing ones catch every exception and return false or null
 * instead of throwing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import app.analytics.Analytics;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.List;
import java.util.Locale;

public class TelephonyUtils {

    public static final String TAG = "f.e.a.b.n.z";

    public static Uri toTelUri(String number) {
        String tel = "";

        // The number must not be null; the scheme is added only when missing, so "tel:123" is not
        // prefixed twice.
        if(!number.startsWith("tel:")) {
            tel += "tel:";
        }

        char[] charArray = number.toCharArray();
        for (char c: charArray) {
            if(c == '#') {
                // In a URI '#' starts the fragment, so it is percent-encoded to stay part of the
                // number: "*31#" becomes "tel:*31%23".
                tel +=  Uri.encode("#");
            } else {
                tel += c;
            }
        }

        return Uri.parse(tel);
    }

    /**
     * @deprecated Prefer DeviceUtils2#getImeis(Context)
     */
    @Deprecated
    public static List<String> getImeis(Context context) {
        // Forwards to DeviceUtils2, which does the work.
        return DeviceUtils2.Companion.getImeis(context);
    }

    public static String getVoiceMailNumber(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getVoiceMailNumber();
    }

    public static Boolean isDefaultDialer(Context context, String packageName) {
        // Before Marshmallow there is no default dialer setting to compare against, so every
        // package counts as default.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        String defaultPhonePackage = ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).getDefaultDialerPackage();
        // packageName must not be null; a null default package from TelecomManager simply gives
        // false.
        return packageName.equals(defaultPhonePackage);
    }

    public static boolean isMobilePhoneNumber(String phoneNumber) {
        if(TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // Numbers without a leading "+" are read as numbers of the default locale's country;
            // unparseable input reaches the catch and gives false.
            final Phonenumber.PhoneNumber phoneNumData = phoneUtil.parse(phoneNumber, Locale.getDefault().getCountry());
            final PhoneNumberUtil.PhoneNumberType phoneNumType = phoneUtil.getNumberType(phoneNumData);
            // Only MOBILE matches, so a number typed FIXED_LINE_OR_MOBILE gives false.
            return PhoneNumberUtil.PhoneNumberType.MOBILE == phoneNumType;

        } catch (Exception e) {
            Log.e(TAG, "isMobilePhoneNumber: ", e);
        }

        return false;
    }

    public static boolean hasNoSim(Context applicationContext) {
        TelephonyManager tm = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        final String mncIssue = "20810";

        // True when the SIM reports an empty operator name or an operator code equal to mncIssue.
        return "".equals(tm.getSimOperatorName()) || mncIssue.equals(tm.getSimOperator());
    }


    public static boolean isDialCode(String value) {
        // True for input starting with '*' or '#', as in "*#06#"; null and empty input give false.
        return value != null && value.length() >= 1 && (value.charAt(0) == '*' || value.charAt(0) == '#');
    }


    public static void requestDefaultDialer(Activity activity, final int requestCode, String dialerPackage) {
        // Does nothing below Marshmallow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        final Intent changeDefaultDialerIntent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
        changeDefaultDialerIntent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, dialerPackage);

        try {
            // The user's choice comes back through the activity's onActivityResult with this
            // requestCode.
            activity.startActivityForResult(changeDefaultDialerIntent, requestCode);

        } catch (Exception e) {
            // Failures are sent to analytics; the LoggingUtils call prints nothing, since its body
            // is empty.
            Analytics.Manager.logThrowable(e);
            LoggingUtils.logError("TelephonyUtils", "launchChangeDefaultDialerSystemPopup: ", e);
        }
    }

    public static String formatPhoneNumber(String phoneNumber, String geoCountryIso) {

        if(TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        }

        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String phoneNumberFormatted = null;
        try {
            final Phonenumber.PhoneNumber phoneNumData = phoneUtil.parse(phoneNumber, Locale.getDefault().getCountry());
            if(!TextUtils.isEmpty(geoCountryIso)) {
                int numberCountryCode = phoneNumData.getCountryCode();
                int countryCodeRegion = phoneUtil.getCountryCodeForRegion(geoCountryIso);
                // Example: a number with country code 33, and a geoCountryIso whose code is also
                // 33, gets NATIONAL form. An unknown region gives code 0 and never matches.
                if (numberCountryCode == countryCodeRegion) {
                    phoneNumberFormatted = phoneUtil.format(phoneNumData, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                }
            }

            // INTERNATIONAL form is used when the countries differ, geoCountryIso is empty, or the
            // national form came out empty.
            if(TextUtils.isEmpty(phoneNumberFormatted)) {
                phoneNumberFormatted = phoneUtil.format(phoneNumData, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            }

        } catch (Exception e) {
            Log.e(TAG, "isMobilePhoneNumber: ", e);
        }

        // Null when parsing or formatting threw; empty input is returned unchanged earlier.
        return phoneNumberFormatted;
    }
}
