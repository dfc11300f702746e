/*
 * Orders launcher actions by their labels resolved with the stored context, putting null actions
 * first and leaving label text ordering to ContactComparator.
 */
package app.launcher.apps

import android.content.Context
import app.contact.sort.ContactComparator

class ActionLabelComparator(val context: Context) : Comparator<Action>
{
    private val nameComparator = ContactComparator()

    override fun compare(a1: Action?, a2: Action?): Int
    {
        // check for null
        if (a1 == null && a2 == null) return 0
        // A null action sorts before any non-null one.
        if (a1 == null) return -1
        if (a2 == null) return 1

        // sort by name otherwise
        return nameComparator.compare(a1.resolveLabel(context).toString(), a2.resolveLabel(context).toString())
    }
}
