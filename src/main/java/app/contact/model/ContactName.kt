/*
 * Holds one contact's name parts and turns them into display strings, preferring the stored
 * display names and otherwise joining first and last name in one order or the other. It serves as
 * a list Item: isSameItem compares only the id and the name parts, while equals and hashCode also
 * cover both display names.
 */
package app.contact.model

import app.ui.model.Item
import app.util.AndroidUtils

/**
 * Represents First name and last name in different order.
 * Example:
 *   First name: John, Last name: Smith
 *
 */
data class ContactName constructor(
   val nameId: Long? = null,
   var firstName: String? = null,
   var lastName: String? = null,
   var displayNamePrimary: String? = null,
   var displayNameAlternative: String? = null): Item {

   /**
    * Fixed at construction: nameId when present, else one value from AndroidUtils.getRandomLong(),
    * so getItemId returns the same value for this instance.
    */
   val stableId = nameId ?: AndroidUtils.getRandomLong()

   override fun isSameItem(item: Item): Boolean {
      return item is ContactName &&
              item.nameId == nameId &&
              item.firstName == firstName &&
              item.lastName == lastName
   }

   override fun getItemId(): Long {
      return stableId
   }

   /**
    * Joins with a single space when both parts are non-null, e.g. ("John", "Smith") gives "John
    * Smith"; an empty string still counts as present, and with both null it returns "Sans nom".
    */
   fun joinName(first: String?, last: String?): String {
      return when {
         first != null && last != null -> "$first $last"
         first != null -> first
         last != null -> last
         else -> "Sans nom"
      }
   }

   fun resolvePrimaryName(): String {
      return displayNamePrimary ?: joinName(firstName, lastName)
   }

   fun resolveAlternativeName(): String {
      // Reverses the order, so John Smith with no display names gives "Smith John".
      return displayNameAlternative ?: joinName(lastName, firstName)
   }

   val displayName get() = resolvePrimaryName()

   val rawPrimaryName get() = displayNamePrimary

   override fun equals(other: Any?): Boolean {
      return this === other ||
              (other is ContactName &&
                      nameId == other.nameId &&
                      firstName == other.firstName &&
                      lastName == other.lastName &&
                      displayNamePrimary == other.displayNamePrimary &&
                      displayNameAlternative == other.displayNameAlternative)
   }

   override fun hashCode(): Int {
      var result = nameId?.hashCode() ?: 0
      result = 31 * result + (firstName?.hashCode() ?: 0)
      result = 31 * result + (lastName?.hashCode() ?: 0)
      result = 31 * result + (displayNamePrimary?.hashCode() ?: 0)
      result = 31 * result + (displayNameAlternative?.hashCode() ?: 0)
      return result
   }

   override fun toString(): String {
      return "Names(id=$nameId," +
              " firstName=$firstName," +
              " lastName=$lastName, " +
              "displayNamePrimary=$displayNamePrimary, " +
              "displayNameAlternative=$displayNameAlternative)"
   }
}
