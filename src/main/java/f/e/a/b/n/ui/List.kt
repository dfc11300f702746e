package f.e.a.b.n.ui

import app.ui.model.Item

/**
 * Compares two lists position by position.
 */
fun List<Item>.areItemsAndContentsSame(otherList: List<Item>): Boolean {
    // The size check keeps otherList[index] in bounds.
    if (this.size != otherList.size) {
        return false
    }

    this.forEachIndexed { index, item ->
        with(otherList[index]) {
            // This return leaves the whole function at the first index where either check fails.
            if (!item.isSameItem(this) || !item.hasSameContent(this)) {
                return false
            }
        }
    }
    return true
}
