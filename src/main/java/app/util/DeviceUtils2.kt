/*
 * Reads device identifiers and traits from platform APIs on each call: advertising ID, Android ID,
 * IMEIs, Wi-Fi MAC, maker, model, locale, firmware age and form factor. All members are stateless
 * companion functions, so call order does not matter. The advertising ID, Android ID and MAC
 * lookups catch exceptions instead of throwing. The vendor checks match exact model, manufacturer
 * and brand strings.
 */
package app.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import app.resources.ConfigIds
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

class DeviceUtils2 {
    companion object {
        /**
         * Any exception from the blocking lookup, such as its refusal to run on the main thread,
         * is logged and yields null.
         */
        fun getAdvertisingId(context: Context): String? {
            return try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                adInfo.id
            } catch (exception : Exception) {
                LoggingUtils.logError( "Gelog", "DeviceUtils - getAdversitingId: ", exception)
                null
            }
        }

        fun getAndroidId(context: Context): String? {
            // If the settings lookup throws, the exception is dropped and this initial empty value
            // is returned instead of null.
            var id:String? = ""
            try {
                id = Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            } catch (exception: Exception) {
            }
            return id
        }

        fun getManufacturer(): String {
            return Build.MANUFACTURER
        }

        fun getModel(): String {
            return Build.MODEL
        }

        /**
         * Null when getImeis is empty, as it is without READ_PHONE_STATE or on Q and later.
         */
        fun getImei(context: Context): String? {
            return getImeis(context).getOrNull(0)
        }

        fun getSecondImei(context: Context): String? {
            return getImeis(context).getOrNull(1)
        }

        /**
         * Empty unless READ_PHONE_STATE is granted and the release is below Q, since later
         * releases deny these IDs to ordinary apps; any entry may be null.
         */
        fun getImeis(context: Context): List<String?> {
            val telManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val imeis = mutableListOf<String?>()
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        imeis += telManager.getImei(0)
                        imeis += telManager.getImei(1)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // INVALID_SIM_SLOT_INDEX is -1, so these calls ask for slots 0 and 1, the
                        // same slots the O branch reads.
                        imeis += telManager.getDeviceId(SubscriptionManager.INVALID_SIM_SLOT_INDEX + 1)
                        imeis += telManager.getDeviceId(SubscriptionManager.INVALID_SIM_SLOT_INDEX + 2)
                    } else {
                        // Before M only one device ID can be read, so the list gets a single
                        // entry.
                        imeis += telManager.deviceId
                    }
                }
            }
            return imeis
        }

        fun getMacAddress(): String? {
            try {
                val all: List<NetworkInterface> = Collections.list(NetworkInterface.getNetworkInterfaces())
                val wifiInterface = all.find { it.displayName == "wlan0" } ?: return null
                val macAddress = StringBuilder()
                // A null address fails this non-null assignment, so the catch below logs it and
                // the method returns null.
                val macBytes: ByteArray = wifiInterface.hardwareAddress
                for (b in macBytes) {
                    // Each byte adds two uppercase hex digits and a colon, and the trailing colon
                    // is removed below, so six bytes give 17 characters.
                    macAddress.append(String.format("%02X:", b))
                }
                if (macAddress.isNotEmpty()) {
                    macAddress.deleteCharAt(macAddress.length - 1)
                }
                return macAddress.toString()
            } catch (ex: Exception) {
                LoggingUtils.logError( "Gelog", "DeviceUtils - getMacAddress: ", ex)
            }
            return null
        }

        // Return true if default locale is french
        fun isFrenchLocale():Boolean {
            // Compares only the language code, so fr_FR and fr_CA both count.
            val language : String = Locale.getDefault().language
            val frenchLanguage : String = Locale.FRENCH.language

            return language == frenchLanguage
        }

        /**
         * Only LeNumero1 devices are checked, and the last eight characters of Build.DISPLAY are
         * read as year, month and day. A display ending 20190415 gives true and 20190601 gives
         * false. A shorter display, or non-digits there, throws inside the try and gives false.
         */
        fun isOldFirmware():Boolean {
            if (DeviceUtils2.isLeNumero1Device()) {
                try {
                    val year = Build.DISPLAY.substring(Build.DISPLAY.length - 8, Build.DISPLAY.length).substring(0,4)
                    val month  = Build.DISPLAY.substring(Build.DISPLAY.length - 8, Build.DISPLAY.length).substring(4,6)
                    val day  = Build.DISPLAY.substring(Build.DISPLAY.length - 8, Build.DISPLAY.length).substring(6,8)
                    when {
                        year.toInt() <= 2018 -> { return true }
                        (year.toInt() == 2019) && (month.toInt() < 6) -> { return true }
                    }
                } catch (exception: Exception) { }
            }
            return false
        }

        /**
         * True when any of the four exact model, manufacturer and brand matches holds.
         */
        fun isVendorDevice(): Boolean {
            return isLeNumeroMiniDevice() || isLeNumero1Device() || isLeNumero2Device() || isCeliaDevice()
        }

        fun isCeliaDevice(): Boolean {
            return (Build.MANUFACTURER == "incar" && Build.MODEL == "Celia" && Build.BRAND == "Briledor")
        }

        fun isLeNumero1Device(): Boolean {
            return (Build.MODEL == "LeNumero1" && Build.MANUFACTURER == "Substantiel" && Build.BRAND == "Briledor")
        }

        fun isLeNumeroMiniDevice(): Boolean {
            return (Build.MODEL == "Briledor_LeNumero1_Mini" && Build.MANUFACTURER == "Briledor" && Build.BRAND == "Briledor")
        }

        fun isLeNumero2Device(): Boolean {
            return (Build.MODEL == "LeNumero2" && Build.MANUFACTURER == "Briledor" && Build.BRAND == "Briledor")
        }

        /** Logs the kind of device this is: vendor hardware or not, tablet or phone, maker and model. */
        fun checkDevice(context: Context) {
            LoggingUtils.logDebug("DeviceUtils2", "checkDevice: vendor=${isVendorDevice()} tablet=${isTablet(context)} " +
                    "manufacturer=${getManufacturer()} model=${getModel()}")
        }

        fun isPhone(context: Context): Boolean {
            return !isTablet(context)
        }

        /**
         * Reads a boolean resource, so the result follows the resources chosen for the current
         * configuration rather than any screen measurement.
         */
        fun isTablet(context: Context): Boolean {
            return context.resources.getBoolean(ConfigIds.isTablet)
        }
    }
}
