package app.calllog.aggregation

import android.content.Context
import app.dialer.calllog.ui.AggregatedCallLog
import app.dialer.calllog.ui.CallLog

class CallLogAggregator {

    companion object {

        /**
         * Fetches pages until one comes back full or empty, merging runs of the same number into
         * one entry. Example: with limit 20, a fetch of 12 moves the offset on by 12 and fetches
         * again, and an empty fetch then ends it. With limit 0 the first fetch ends it.
         */
        fun getAggregatedCallLogs(
            ctx: Context,
            offset: Int,
            limit: Int
        ): List<AggregatedCallLog> {
            var newOffset = offset
            val aggregatedCallLogs: MutableList<AggregatedCallLog> = mutableListOf()

            while (true) {
                // Pull call logs
                val callLogs = CallLogsWorker.getCallLogs(ctx, newOffset, limit)

                // Consecutive call logs with the same number are grouped into one aggregated call log
                for (callLog in callLogs) {
                    // Reset for each entry, because only the last group and its last call decide
                    // whether to merge.
                    var lastAggregatedCallLog: AggregatedCallLog? = null
                    var lastCallLog: CallLog? = null

                    // The list outlives each page, so a run of one number carries on across pages.
                    // Example: numbers A, A, B, A give three groups: [A, A], [B], [A].
                    if (aggregatedCallLogs.size > 0) {
                        lastAggregatedCallLog = aggregatedCallLogs.last()
                        if (!lastAggregatedCallLog.callLogs.isEmpty()) {
                            lastCallLog = lastAggregatedCallLog.callLogs.last()
                        }
                    }

                    if ((
                                lastAggregatedCallLog == null ||
                                        lastCallLog == null ||
                                        lastCallLog.number != callLog.number
                                )
                    ) {
                        // Append new aggregated call log
                        val aggregatedCallLog = AggregatedCallLog()
                        aggregatedCallLog.callLogs.add(callLog)

                        aggregatedCallLogs.add(aggregatedCallLog)
                    } else {
                        if (lastCallLog.number == callLog.number) {
                            lastAggregatedCallLog.callLogs.add(callLog)
                        }
                    }
                }

                // Stop once a full page was fetched or no more entries came back
                if (callLogs.size >= limit || callLogs.isEmpty()) {
                    return aggregatedCallLogs
                }

                newOffset += callLogs.size
            }

        }

    /**
     * Method to mark the aggregated call logs as "read" if they're not
     * @param ctx calling context
     * @param aggregatedCallLogs the aggregated call logs to mark read
     */
    fun markAggregatedCallLogsRead(
        ctx: Context,
        aggregatedCallLogs: List<AggregatedCallLog>
    ) {
        // Let's loop through
        for (aggregatedCallLog in aggregatedCallLogs) {
            val callLogs = aggregatedCallLog.callLogs

            for (callLog in callLogs) {
                if (!callLog.isRead) {
                    // One update per unread entry. The result is ignored, so a failed update
                    // leaves the entry unread and the caller is not told.
                    CallLogsWorker.updateCallLogRead(ctx, callLog.id, true)
                }
            }
        }
    }

    fun deleteAggregatedCallLog(
        ctx: Context,
        aggregatedCallLog: AggregatedCallLog
    ): Boolean {
        // False without the write permission, for an empty group, or when nothing was deleted.
        return CallLogsWorker.deleteCallLogs(ctx, aggregatedCallLog.callLogs)
    }
}
}
