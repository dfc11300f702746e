/*
 * A Gson-mapped customer record whose serialized names match its property names. Every field
 * except id is private, so outside code can read only id. No equals or hashCode is defined, so two
 * customers compare by identity.
 */
package app.profile.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Each parameter has a default, which is what lets the nested Blank subclass call the constructor
 * with no arguments. That gives the abstract type a concrete class, such as the element type of
 * DeviceInfo.accountsActive.
 */
abstract class Customer(
  @SerializedName("id") val id: String? = null,
  @SerializedName("gender") private val gender: Int = 0,
  @SerializedName("firstName") private val firstName: String? = null,
  @SerializedName("lastName") private val lastName: String? = null,
  @SerializedName("language") private val language: String? = null,
  @SerializedName("pseudo") private val pseudo: String? = null,
  @SerializedName("address") private val address: String? = null,
  @SerializedName("address2") private val address2: String? = null,
  @SerializedName("zipCode") private val zipCode: String? = null,
  @SerializedName("city") private val city: String? = null,
  @SerializedName("country") private val country: String? = null,
  @SerializedName("birthday") private val birthday: Date? = null,
  @SerializedName("email") private val email: String? = null,
  @SerializedName("email2") private val email2: String? = null,
  @SerializedName("emailIsContactAuthorized") private val emailIsContactAuthorized: Boolean = false,
  @SerializedName("postalMailIsAuthorized") private val postalMailIsAuthorized: Boolean = false,
  @SerializedName("thirdPartiesIsContactAuthorized") private val thirdPartiesIsContactAuthorized: Boolean = false,
  @SerializedName("meansOfContactGDPRCompliant") private val meansOfContactGDPRCompliant: Boolean = false,
  @SerializedName("phone") private val phone: String? = null,
  @SerializedName("phone2") private val phone2: String? = null,
  @SerializedName("phoneLandline") private val phoneLandline: String? = null
) {
  /**
   * A [Customer] with every field left at its default value.
   */
  class Blank : Customer()
}
