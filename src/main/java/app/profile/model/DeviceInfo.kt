/*
 * A Gson-mapped description of a device and the accounts active on it, with hand-written equality.
 * Most fields are private, and id and accountsActive have private setters. The class never assigns
 * any field beyond its default, so values arrive through deserialization. equals, hashCode and
 * toString each cover the same nineteen properties. The account array is compared, hashed and
 * printed by its contents rather than by its reference.
 */
package app.profile.model

import com.google.gson.annotations.SerializedName
import java.util.Date

class DeviceInfo {

  @SerializedName("repository") private var repository: String? = null

  /**
   * The getter is public and the setter private, so callers can read the id but not replace it.
   */
  @SerializedName("id") var id : String? = null
    private set

  @SerializedName("deviceId") private var deviceId: String? = null
  @SerializedName("deviceId2") private var deviceId2: String? = null
  @SerializedName("androidAdvertisingId") private var androidAdvertisingId: String? = null
  @SerializedName("serialNumber") private var serialNumber: String? = null
  /**
   * A non-null Int, so it stays 0 when the JSON omits it.
   */
  @SerializedName("type") private var type: Int = 0
  @SerializedName("model") private var model: String? = null
  @SerializedName("purchaseCountry") private var purchaseCountry: String? = null
  @SerializedName("purchaseDate") private var purchaseDate: String? = null
  @SerializedName("zipCode") private var zipCode: String? = null
  @SerializedName("city") private var city: String? = null
  @SerializedName("country") private var country: String? = null
  @SerializedName("osInstallationDate") private var osInstallationDate: Date? = null
  @SerializedName("phoneHardwareManufacturer") private var phoneHardwareManufacturer: String? = null
  @SerializedName("phoneHardwareModel") private var phoneHardwareModel: String? = null
  @SerializedName("phoneLauncherVersion") private var phoneLauncherVersion: String? = null
  @SerializedName("phoneDialerVersion") private var phoneDialerVersion: String? = null

  /**
   * Setter is private like id's; a null array means no accounts were mapped.
   */
  @SerializedName("accountsActive") var accountsActive : Array<Customer.Blank>? = null
    private set

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // other?.javaClass is null when other is null, so this also rejects null. The cast on the next
    // line depends on this check.
    if (javaClass != other?.javaClass) return false

    other as DeviceInfo

    if (repository != other.repository) return false
    if (id != other.id) return false
    if (deviceId != other.deviceId) return false
    if (deviceId2 != other.deviceId2) return false
    if (androidAdvertisingId != other.androidAdvertisingId) return false
    if (serialNumber != other.serialNumber) return false
    if (type != other.type) return false
    if (model != other.model) return false
    if (purchaseCountry != other.purchaseCountry) return false
    if (purchaseDate != other.purchaseDate) return false
    if (zipCode != other.zipCode) return false
    if (city != other.city) return false
    if (country != other.country) return false
    if (osInstallationDate != other.osInstallationDate) return false
    if (phoneHardwareManufacturer != other.phoneHardwareManufacturer) return false
    if (phoneHardwareModel != other.phoneHardwareModel) return false
    if (phoneLauncherVersion != other.phoneLauncherVersion) return false
    if (phoneDialerVersion != other.phoneDialerVersion) return false
    // contentEquals compares element by element. Two null arrays count as equal, but a null array
    // against an empty one does not.
    if (!accountsActive.contentEquals(other.accountsActive)) return false

    return true
  }

  override fun hashCode(): Int {
    // hashCode on a nullable value gives 0 for null, as for a field the JSON omits.
    var result = repository.hashCode()
    // With every field null or zero, each step adds 0 to 31 times 0, so the hash is 0.
    result = 31 * result + id.hashCode()
    result = 31 * result + deviceId.hashCode()
    result = 31 * result + deviceId2.hashCode()
    result = 31 * result + androidAdvertisingId.hashCode()
    result = 31 * result + serialNumber.hashCode()
    // type is a plain Int and is added as is, with no hashCode call.
    result = 31 * result + type
    result = 31 * result + model.hashCode()
    result = 31 * result + purchaseCountry.hashCode()
    result = 31 * result + purchaseDate.hashCode()
    result = 31 * result + zipCode.hashCode()
    result = 31 * result + city.hashCode()
    result = 31 * result + country.hashCode()
    result = 31 * result + osInstallationDate.hashCode()
    result = 31 * result + phoneHardwareManufacturer.hashCode()
    result = 31 * result + phoneHardwareModel.hashCode()
    result = 31 * result + phoneLauncherVersion.hashCode()
    result = 31 * result + phoneDialerVersion.hashCode()
    // Hashes the elements, to match the contentEquals in equals; a null array gives 0.
    result = 31 * result + accountsActive.contentHashCode()
    return result
  }

  override fun toString(): String {
    // contentToString lists the array's elements, or prints null for a null array, instead of the
    // array's identity string.
    return "DeviceInfo(repository=$repository, id=$id, deviceId=$deviceId, deviceId2=$deviceId2, androidAdvertisingId=$androidAdvertisingId, serialNumber=$serialNumber, type=$type, model=$model, purchaseCountry=$purchaseCountry, purchaseDate=$purchaseDate, zipCode=$zipCode, city=$city, country=$country, osInstallationDate=$osInstallationDate, phoneHardwareManufacturer=$phoneHardwareManufacturer, phoneHardwareModel=$phoneHardwareModel, phoneLauncherVersion=$phoneLauncherVersion, phoneDialerVersion=$phoneDialerVersion, accountsActive=${accountsActive.contentToString()})"
  }
}
