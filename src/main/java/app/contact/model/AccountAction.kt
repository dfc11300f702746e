/*
 * Holds one account-specific contact action: a MIME type, the owning account's name and type, a
 * data Uri, the kind of action, and optional labels. Equality, hashing and the text form all cover
 * the same eight fields, so two instances built from the same values compare equal.
 */
package app.contact.model

import android.net.Uri

class AccountAction(
    val mimeType: String,
    val accountName: String,
    val accountType: String,
    val data: Uri,
    var type: AccountActionType,
    val accountTypeAndDataSet: String?,
    val label1: String?,
    val label2: String?
) {
    enum class AccountActionType { AUDIO_CALL, VIDEO_CALL, MESSAGING, UNDEFINED }

    override fun equals(other: Any?): Boolean =
        this === other || ((other is AccountAction)
                && mimeType == other.mimeType
                && accountName == other.accountName
                && accountType == other.accountType
                && data == other.data
                && type == other.type
                && accountTypeAndDataSet == other.accountTypeAndDataSet
                && label1 == other.label1
                && label2 == other.label2)

    /**
     * Folds the fields in declaration order with multiplier 31, with null fields counting as 0.
     * type is mutable, so change it only while the instance is not a key in a hash-based set or
     * map.
     */
    override fun hashCode(): Int =
        31 * (31 * (31 * (31 * (31 * (31 * (31 * mimeType.hashCode() + accountName.hashCode())
                + accountType.hashCode()) + data.hashCode()) + type.hashCode())
                + (accountTypeAndDataSet?.hashCode() ?: 0))
                + (label1?.hashCode() ?: 0)) +
                (label2?.hashCode() ?: 0)

    override fun toString(): String {
        return "AccountAction(mimeType=$mimeType, accountName=$accountName, " +
                "accountType=$accountType, data=$data, type=$type, " +
                "accountTypeAndDataSet=$accountTypeAndDataSet, " +
                "label1=$label1, label2=$label2)"
    }
}
