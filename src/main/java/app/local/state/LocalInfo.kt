/*
 * Holds mutable device and account identifiers and check timestamps, with value equality and
 * hashing over all five properties. lastStepCompleted starts at -1.
 */
package app.local.state

/**
 * Local information such as the identification of the device.
 */
class LocalInfo(
  var deviceId : String? = null,
  var accountId : String? = null,
  var lastCheck : Long? = null,
  var nextCheck : Long? = null,
  var lastStepCompleted : Int = -1
) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    if (other !is LocalInfo) return false

    if (deviceId != other.deviceId) return false
    if (accountId != other.accountId) return false
    if (lastCheck != other.lastCheck) return false
    if (nextCheck != other.nextCheck) return false
    if (lastStepCompleted != other.lastStepCompleted) return false

    return true
  }

  /**
   * Every property is a var, so changing one after the object is stored as a map key or set
   * element changes its hash and leaves it in the wrong bucket.
   */
  override fun hashCode(): Int {
    var result = deviceId.hashCode()
    result = 31 * result + accountId.hashCode()
    result = 31 * result + lastCheck.hashCode()
    result = 31 * result + nextCheck.hashCode()
    result = 31 * result + lastStepCompleted
    return result
  }

  override fun toString(): String {
    return "LanmezoLocalInfo(deviceId=$deviceId, accountId=$accountId, lastCheck=$lastCheck, nextCheck=$nextCheck, lastStepCompleted=$lastStepCompleted)"
  }
}
