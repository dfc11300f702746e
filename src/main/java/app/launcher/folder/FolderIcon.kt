/*
 * Draws a folder's icon as a 144-pixel square bitmap. The folder background resource is scaled to
 * fill the square, then icons for up to four of the folder's actions are drawn on top at 50 pixels
 * each, in a two-by-two grid.
 */
package app.launcher.folder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.graphics.drawable.toBitmap
import app.launcher.apps.Action
import app.res.ids.DrawableIds

class FolderIcon {

    companion object {
        fun createFolderIcon(context: Context, folder: Action.Folder): Bitmap {
            val size = 144
            val iconSize = 50
            val padding = 11
            val bitmap = android.graphics.Bitmap.createBitmap(
                size,
                size,
                android.graphics.Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            val folderBackground = BitmapFactory.decodeResource(context.resources, DrawableIds.launcher_ic_folder)
            // Filtering is off, so the background is resized without smoothing.
            val resizedIcon = Bitmap.createScaledBitmap(folderBackground, size, size, false)
            canvas.drawBitmap(resizedIcon, 0F, 0F, Paint())

            // the first four actions are drawn as a 2x2 grid on top of the folder background
            for ((i, action) in folder.actions.withIndex()) {
                // Actions past index 3 are visited but skipped. An action with no icon drawable
                // leaves its slot empty, and the next action does not move up into it.
                if(i in 0..3) {
                    val drawable = action.getIconDrawable(context)
                    val icon = if(drawable != null) drawable.toBitmap(iconSize,
                        iconSize, android.graphics.Bitmap.Config.ARGB_8888) else null

                    if (icon != null) {
                        // With padding 11 and icon size 50, the left column starts at x 19.25 and
                        // the right at 74.75, which ends at 124.75 and leaves 19.25 pixels on each
                        // side of the 144 width.
                        val xPosition =
                        when(i) {
                            0 -> padding * 1.75
                            1 -> iconSize + padding * 2.25
                            2 -> padding * 1.75
                            3 -> iconSize + padding * 2.25
                            else -> 0.0
                        }.toFloat()

                        // The top row starts at y 16.5 and the bottom row at 72, so the bottom
                        // icons end at 122, 22 pixels above the lower edge.
                        val yPosition =
                            when(i) {
                                0 -> padding * 1.5
                                1 -> padding * 1.5
                                2 -> 72.0
                                3 -> 72.0
                                else -> 0.0
                            }.toFloat()
                        canvas.drawBitmap(icon, xPosition, yPosition, null)
                    }
                }
            }
            return bitmap
        }

    }
}
