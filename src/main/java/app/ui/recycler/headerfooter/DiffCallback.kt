/*
 * Compares two row lists, matched by position, for DiffUtil. Identity comes from isSameItem and
 * content from hasSameContent, each called on the new item with the old item as argument.
 */
package app.ui.recycler.headerfooter

import androidx.recyclerview.widget.DiffUtil
import app.ui.model.Item

class DiffCallback(private val oldList: List<Item>, private val newList: List<Item>) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return newList[newItemPosition].isSameItem(oldList[oldItemPosition])
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return newList[newItemPosition].hasSameContent(oldList[oldItemPosition])
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }
}
