/*
 * Models one contact note as a list Item whose id is a hash of its text, note id and index, and
 * whose sameness and equality both compare those same three fields.
 */
package app.contact.model

import app.ui.model.Item
import app.util.AndroidUtils

class Note constructor(
        val noteId: Long? = null,
        var text: String,
        var index: Int = 0): Item {

    /**
     * Computed once from the constructor values, e.g. text "Hi", no id and index 0 hash
     * "Hi:null:0"; later edits to text or index leave it unchanged.
     */
    val stableId = AndroidUtils.getStringHash("$text:$noteId:$index")

    override fun isSameItem(item: Item): Boolean {
        return item is Note &&
                item.text == text &&
                item.index == index &&
                item.noteId == noteId
    }

    override fun getItemId(): Long {
        return stableId
    }

    override fun equals(other: Any?): Boolean {
        return this === other ||
                (other is Note &&
                noteId == other.noteId &&
                text == other.text &&
                index == other.index)
    }

    override fun hashCode(): Int {
        var result = noteId?.hashCode() ?: 0
        result = 31 * result + text.hashCode()
        result = 31 * result + index
        return result
    }

    override fun toString(): String {
        return "Note(id=$noteId, text=$text, index=$index)"
    }
}
