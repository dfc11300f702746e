/*
 * Orders nullable strings for sorting contacts by their first character: nulls before everything,
 * then digit-led strings compared on their lowercased form, then letter-led strings compared on
 * their normalized form, with blanks last.
 */
package app.contact.sort

import app.util.LoggingUtils
import f.e.a.b.n.ui.normalize
import java.util.Locale

/* Blank strings sort last, strings starting with a digit come first, then those starting with a letter */
class ContactComparator : Comparator<String?>
{
    override fun compare(s1: String?, s2: String?): Int
    {
        if (s1 == null && s2 == null) return 0
        if (s1 == null) return -1
        if (s2 == null) return 1

        val lower1: String = s1.lowercase(Locale.getDefault())
        val lower2: String = s2.lowercase(Locale.getDefault())
        if (lower1.isBlank() && lower2.isBlank()) return 0
        if (lower1.isBlank()) return 1
        if (lower2.isBlank()) return -1

        if (lower1.first() in '0'..'9' && lower2.first() in '0'..'9')
            return lower1.compareTo(lower2)

        if (lower1.first() in '0'..'9') return -1
        if (lower2.first() in '0'..'9') return 1

        val c1 = lower1.normalize()
        val c2 = lower2.normalize()
        // Normalizing may turn non-blank text blank; such strings also sort last.
        if (c1.isBlank() && c2.isBlank()) return 0
        if (c1.isBlank()) return 1
        if (c2.isBlank()) return -1

        if (c1.first() in 'a'..'z' && c2.first() in 'a'..'z')
            return c1.compareTo(c2)

        if (c1.first() in 'a'..'z') return -1
        if (c2.first() in 'a'..'z') return 1

        // Neither normalized string starts with a to z, e.g. both begin with punctuation, so they
        // count as equal.
        LoggingUtils.logDebug("AndroidContact2Comparator", "compare: NO CASE FOUND s1=$c1 s2=$c2")

        return 0
    }
}
