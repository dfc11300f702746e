/*
 * Opens the old database file read-only, queries its three columns ordered by ascending position
 * and turns each row into an OldFavoriteApp. Nothing is cached, so every read of oldFavoriteApps
 * runs loadAll again.
 */
package app.launcher.favorites2

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.util.LoggingUtils

/**
 * Reads the favourite apps that the launcher's first versions kept in their own database, so
 * that the current stores can import them once. No database gives an empty list.
 */
class OldFavoriteAppStore(private val context: Context) {

    class OldFavoriteApp(val position: Int, val packageName: String?, val type: String)

    val oldFavoriteApps: List<OldFavoriteApp>
        get() = loadAll()

    fun loadAll(): List<OldFavoriteApp> {
        val file = context.getDatabasePath(DATABASE_NAME)
        /**
         * Checking the file first avoids an open that would fail and be logged as an error.
         */
        if (!file.exists()) return emptyList()
        val favorites = mutableListOf<OldFavoriteApp>()
        try {
            SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                db.query(TABLE, arrayOf(COLUMN_POSITION, COLUMN_PACKAGE_NAME, COLUMN_TYPE),
                    null, null, null, null, "$COLUMN_POSITION ASC").use { cursor ->
                    while (cursor.moveToNext()) {
                        // Indices 0, 1 and 2 follow the column order of the projection above.
                        favorites.add(OldFavoriteApp(cursor.getInt(0), cursor.getString(1), cursor.getString(2)))
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a missing table, is logged and the rows already read are
            // returned, so the list can be partial.
            LoggingUtils.logError("OldFavoriteAppStore", "loadAll: ", e)
        }
        return favorites
    }

    companion object {
        const val DATABASE_NAME = "favorite_apps.db"
        const val TABLE = "favorite_apps"
        const val COLUMN_POSITION = "position"
        const val COLUMN_PACKAGE_NAME = "package_name"
        const val COLUMN_TYPE = "type"
    }
}
