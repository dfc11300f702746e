/*
 * Formats an array for logs as index=value pairs inside braces.
 */
package f.e.a.b.n.ui

fun <T> Array<T>.toStringLog(): String {
    val builder = StringBuilder()
    builder.append("{")
    var entryId = 0
    for (entry in this) {
        // For example, arrayOf("a", "b") gives "{0=a, 1=b}", and an empty array gives "{}".
        builder.append("$entryId=")
        builder.append(entry)
        if (entryId < size - 1) {
            builder.append(", ")
        }
        entryId++
    }
    builder.append("}")
    return builder.toString()
}
