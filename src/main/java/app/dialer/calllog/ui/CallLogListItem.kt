/*
 * Wraps one row of the call log list: a grouped call log, a date header or a load-more row, chosen
 * by type. The id and sameness checks branch on type and expect the matching field to be set.
 */
package app.dialer.calllog.ui

import app.ui.model.Item
import app.util.AndroidUtils

class CallLogListItem(
    val type: ItemType,
    val aggregatedCallLog: AggregatedCallLog? = null,
    val date: Long? = null
    ) : Item {
    enum class ItemType {
        AGGREGATED_CALL_LOG, DATE, LOAD_MORE
    }

    /**
     * Grouped rows take the first call log's id and throw if aggregatedCallLog is null or empty.
     * Date headers take the date, or a new random value on each call if date is null. The
     * load-more row always returns Long.MIN_VALUE / 2.
     */
    override fun getItemId(): Long = when (type) {
            ItemType.AGGREGATED_CALL_LOG -> aggregatedCallLog!!.adapterItemId!!
            ItemType.DATE -> date?: AndroidUtils.getRandomLong()
            ItemType.LOAD_MORE -> Long.MIN_VALUE / 2
        }

    override fun isSameItem(other: Item): Boolean {
        if (other is CallLogListItem) {
            if (this.type != other.type)
                return false
            return when {
                // For grouped rows both items must carry an aggregatedCallLog, or the !! throws.
                type == ItemType.AGGREGATED_CALL_LOG -> aggregatedCallLog!!.isSameItem(other.aggregatedCallLog!!)
                type == ItemType.DATE -> date == other.date
                else -> true
            }
        }
        return false
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CallLogListItem) return false

        if (type != other.type) return false
        if (aggregatedCallLog != other.aggregatedCallLog) return false
        if (date != other.date) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (aggregatedCallLog?.hashCode() ?: 0)
        result = 31 * result + (date?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CallLogListItem(type=$type, aggregatedCallLog=$aggregatedCallLog, date=$date)"
    }


}
