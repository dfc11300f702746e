/*
 * Turns a map of column names to values into a "col=?" selection joined by AND, plus a string
 * argument array in the same order.
 */
package app.util

class SelectionUtils {
  companion object {
    fun buildSelection(selectionAndArgs: Map<String, Any>): String {
      val keys = selectionAndArgs.keys.toTypedArray()
      return joinSelections(keys)
    }

    fun buildSelectionArgs(selectionAndArgs: Map<String, Any>): Array<String> {
      return selectionAndArgs
        .map { it.value.toString() }
        .toTypedArray()
    }

    fun joinSelections(selections: Array<String>): String {
      val stringBuilder = StringBuilder()
      selections.forEachIndexed { i, selection ->
        stringBuilder.append(selection)
        stringBuilder.append("=?")
        // Adds no AND after the last item, so [a,b] gives "a=? AND b=?" and an empty array gives
        // an empty string.
        if (i < selections.size - 1) {
          stringBuilder.append(" AND ")
        }
      }
      return stringBuilder.toString()
    }
  }
}
