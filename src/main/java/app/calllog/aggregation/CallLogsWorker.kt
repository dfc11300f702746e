package app.calllog.aggregation

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.CallLog.Calls
import app.analytics.Analytics
import app.dialer.calllog.ui.CallLog
import app.util.LoggingUtils
import app.util.PermissionUtils

class CallLogsWorker {
    companion object {
        /**
         * Returns up to limit entries, newest first, after skipping offset. Errors are logged and
         * whatever was read before them is returned. A null or empty cursor gives an empty list.
         */
        fun getCallLogs(ctx: Context, offset: Int, limit: Int): List<CallLog> {
            val sdkInt = Build.VERSION.SDK_INT

            val callLogs: MutableList<CallLog> = mutableListOf()
            val projection = mutableListOf(
                "_id",
                "number",
                "type",
                "date",
                "is_read",
                "photo_id",
                "formatted_number",
                "normalized_number",
                "matched_number",
                "name",
                "countryiso"
            )

            // photo_uri is queried only from M on, and it is read back under the same check.
            if (sdkInt >= Build.VERSION_CODES.M) {
                projection.add("photo_uri")
            }

            try {
                val cr = ctx.contentResolver
                val callLogUri = Calls.CONTENT_URI
                // The LIMIT clause rides on the sort order. Example: "LIMIT 40, 20" skips 40 rows
                // and takes the next 20.
                val cur: Cursor? =
                    cr.query(
                        callLogUri,
                        projection.toTypedArray(),
                        null, // selection
                        null, // selection args
                        "date DESC LIMIT  $offset, $limit" // sorted in descending order
                    )


                if (cur != null && cur.count > 0) {
                    cur.moveToFirst()

                    while (true) {
                        val id: Long = cur.getLong(cur.getColumnIndex("_id"))
                        val callType: Int = cur.getInt(cur.getColumnIndex("type"))
                        // Declared non-null, so a null number throws. The catch below then ends
                        // the scan, keeping the entries read so far.
                        val number: String =
                            cur.getString(cur.getColumnIndex("number"))
                        // A stored 1 counts as read, as updateCallLogRead writes for true. Calls
                        // that are not missed always count as read, whatever is stored.
                        val storedRead: Int = cur.getInt(cur.getColumnIndex("is_read"))
                        val callDate: Long = cur.getLong(cur.getColumnIndex("date"))
                        val formattedNumber: String? = cur.getString(
                            cur.getColumnIndex("formatted_number")
                        )
                        val normalizedNumber: String? = cur.getString(
                            cur.getColumnIndex("normalized_number")
                        )
                        val matchedNumber: String? = cur.getString(
                            cur.getColumnIndex("matched_number")
                        )
                        val cachedName: String? = cur.getString(cur.getColumnIndex("name"))

                        // [A] Let's first make sure cached_photo_uri exists as a displayable field
                        var cachedPhotoUriStr: String? = null

                        // Since on older androids, cached_photo_uri isn't actually in the column list at all
                        if (sdkInt >= Build.VERSION_CODES.M) {
                            if (projection.contains("photo_uri")) {
                                cachedPhotoUriStr =
                                    cur.getString(cur.getColumnIndex("photo_uri"))
                            }
                        }

                        // [B] Now you can instantiate your URI for cachedPhotoUri
                        var cachedPhotoUri: Uri? = null
                        if (cachedPhotoUriStr != null) {
                            cachedPhotoUri = Uri.parse(cachedPhotoUriStr)
                        }

                        // We will only show the read_status, if the call was missed
                        val readStatus = callType != Calls.MISSED_TYPE || storedRead == 1

                        // Add the call log item to our list that we will eventually return as a result
                        val callLogItem = CallLog(
                            id,
                            callType,
                            number,
                            callDate,
                            readStatus,
                            null,
                            formattedNumber,
                            normalizedNumber,
                            matchedNumber,
                            cachedName,
                            cachedPhotoUri
                        )

                        callLogs.add(callLogItem)


                        // moveToNext returns false past the last row, which ends the loop.
                        if (!cur.moveToNext()) {
                            break
                        }
                    }
                }

                cur?.close()
            } catch (e: Exception) {
                LoggingUtils.logError(
                    "CallLogsWorker",
                    "getCallLogs: ", e
                )
            }


            return callLogs
        }

        /**
         * Writes 1 for true and 0 for false. Returns true only when a row with this id was
         * updated, and false when none matched or the update threw.
         */
        fun updateCallLogRead(ctx: Context, callLogId: Long, read: Boolean): Boolean {
            var success = false

            try {
                // Let's first update the value
                val contentValues = ContentValues()
                contentValues.put(
                    "is_read",
                    if (read) 1 else 0
                )

                val updated: Int = ctx.contentResolver
                    .update(
                        Calls.CONTENT_URI, contentValues,
                        "_id=?",
                        arrayOf(callLogId.toString())
                    )

                success = updated > 0
            } catch (err: Exception) {
                LoggingUtils.logError(
                    "CallLogsWorker",
                    "updateCallLogRead: ", err
                )
            }


            return success
        }

        /**
         * Deletes all the given entries in one call. Returns false without WRITE_CALL_LOG, for an
         * empty list, when no row matched, or on error.
         */
        fun deleteCallLogs(ctx: Context, callLogs: List<CallLog>): Boolean {
            var success = false

            // Let's first make sure we have the necessary permissions
            if (!PermissionUtils.isPermissionGranted(ctx, Manifest.permission.WRITE_CALL_LOG)) {
                return false
            }

            // An empty selection would delete every call log
            if (callLogs.isEmpty()) {
                return false
            }

            // Populate the parameters and the selection String/Clause
            val parameters = mutableListOf<String>()
            var selection = ""
            // Three entries build "_id=? OR _id=? OR _id=?", with their ids as arguments in the
            // same order.
            for (callLog in callLogs) {
                selection += "_id=? OR "
                parameters.add(callLog.id.toString())
            }

            // Drops the " OR " left after the last term.
            selection = selection.removeSuffix(" OR ")

            try {

                val deleted: Int = ctx.contentResolver
                    .delete(
                        Calls.CONTENT_URI, selection,
                        parameters.toTypedArray()
                    )

                success = deleted > 0
            } catch (err: Exception) {

                LoggingUtils.logError(
                    "CallLogsWorker","deleteCallLogs: ", err
                )
            }

            return success
        }

        /**
         * Copies contact details into the entry's cached name and photo_uri, but only into fields
         * the entry lacks. Errors are reported to Analytics and logged, never thrown.
         */
        fun updateCallLogWithAndroidContact(ctx: Context, callLog: CallLog) {
            try {
                val androidContact = callLog.androidContact

                // Our conditions for the update to take place
                var passesPreliminaries = false

                // If you have a contact to begin with; and if they have a display name or the two photo uris we're interested in
                if (androidContact != null) {
                    if (androidContact.names?.displayName != null) {
                        passesPreliminaries = true
                    }
                    if (androidContact.photo?.thumbnailUri != null) {
                        passesPreliminaries = true
                    }
                    if (androidContact.photo?.uri != null) {
                        passesPreliminaries = true
                    }
                }

                // Stops when there is no contact, or when the contact has no display name, photo
                // uri or thumbnail uri.
                if (!passesPreliminaries) {
                    // Nothing to update, so just break out
                    LoggingUtils.logDebug(
                        "CallLogsWorker",
                        "updateCallLogWithAndroidContact: NOTHING TO UPDATE $callLog"
                    )

                    return
                }

                // Cached values
                val contentValues = ContentValues()
                // An existing cached name is never overwritten.
                if (callLog.cachedName == null) {
                    var androidContactName: String? = null
                    if (androidContact?.names?.displayName != null) {
                        androidContactName = androidContact.names!!.displayName
                        contentValues.put("name", androidContactName)
                    }
                }
                // Skipped when the entry already has a photo, so an existing photo_uri is never
                // overwritten.
                if (callLog.cachedPhotoUri == null) {
                    var photoUri: String? = null
                    if (androidContact?.photo?.uri != null) {
                        photoUri = androidContact.photo!!.uri!!.toString()
                        contentValues.put("photo_uri", photoUri)
                    }
                }

                // The thumbnail uri is only used as the cached photo uri
                // if no photo uri was set above
                if (callLog.cachedPhotoUri == null) {
                    if (androidContact?.photo?.thumbnailUri != null && !contentValues.containsKey(
                            "photo_uri"
                        )
                    ) {
                        val photoUri = androidContact.photo!!.thumbnailUri!!.toString()
                        contentValues.put("photo_uri", photoUri)
                    }
                }


                // Update
                LoggingUtils.logDebug(
                    "CallLogsWorker",
                    "updateCallLogWithAndroidContact: TO UPDATE $contentValues"
                )

                // Updates only this entry's row. The count of updated rows is only logged.
                val result: Int = ctx.contentResolver
                    .update(
                        Calls.CONTENT_URI, contentValues,
                        "_id=?",
                        arrayOf(callLog.id.toString())
                    )

                LoggingUtils.logDebug(
                    "CallLogsWorker",
                    "updateCallLogWithAndroidContact: RESULT = $result"
                )
            } catch (err: Exception) {
                Analytics.logThrowable(err)

                LoggingUtils.logError(
                    "CallLogsWorker",
                    "updateCallLogRead: ", err
                )
            }
        }
    }
}
