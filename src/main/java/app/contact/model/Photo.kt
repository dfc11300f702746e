/*
 * Holds a contact photo as a full uri, a thumbnail uri and an in-memory bitmap, any of which may
 * be missing, and exposes it as a list Item. isSameItem and equals compare the same four fields.
 */
package app.contact.model

import android.graphics.Bitmap
import android.net.Uri
import app.ui.model.Item
import app.util.AndroidUtils

class Photo constructor(
        val photoId: Long? = null,
        var uri: Uri? = null,
        var thumbnailUri: Uri? = null,
        var bitmap: Bitmap? = null): Item {

    override fun isSameItem(item: Item): Boolean {
        return item is Photo &&
                item.uri == uri &&
                item.thumbnailUri == thumbnailUri &&
                item.bitmap == bitmap &&
                item.photoId == photoId
    }

    override fun getItemId(): Long {
        // With no photoId, AndroidUtils.getRandomLong() is called again on every call, since no id
        // is stored.
        return photoId ?: AndroidUtils.getRandomLong()
    }

    /**
     * True when at least one image source is set, e.g. a photo with only a thumbnailUri counts.
     */
    fun hasImages(): Boolean {
        return uri != null || thumbnailUri != null || bitmap != null
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is Photo &&
                photoId == other.photoId &&
                uri == other.uri &&
                thumbnailUri == other.thumbnailUri &&
                bitmap == other.bitmap)
    }

    override fun hashCode(): Int {
        var result = photoId?.hashCode() ?: 0
        result = 31 * result + (uri?.hashCode() ?: 0)
        result = 31 * result + (thumbnailUri?.hashCode() ?: 0)
        result = 31 * result + (bitmap?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Photo(id=$photoId, uri=$uri, thumbnailUri=$thumbnailUri, bitmap=$bitmap)"
    }
}
