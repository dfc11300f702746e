/*
 * Identifies list items by a numeric id and compares their content with equals.
 */
package app.ui.model

interface Item {
    fun getItemId(): Long

    fun isSameItem(item: Item): Boolean {
        return getItemId() == item.getItemId()
    }

    fun hasSameContent(newItem: Item): Boolean = this == newItem

}
