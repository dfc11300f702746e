/*
 * Hosts ActionListNewDesignFragment in an activity and runs the apps list through one sequence of
 * steps. The list shows the default apps and two installed ones in alphabetical order. A row
 * launches its app, and the scroll bar jumps to a letter in one-letter and three-letter modes. The
 * heart marks a favourite, and the toolbar search filters the list. Each step uses the state the
 * earlier steps left.
 */
package com.briledor.android.modules.launcher.actionlist

import android.content.ComponentName
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.launcher.favorites2.FavoriteAppsManager
import com.briledor.android.launcher.R
import com.briledor.android.library.components.scrollbar.BriledorScrollBar
import com.briledor.android.library.components.scrollbar.BriledorScrollBarNewStyle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.host
import testsupport.idle
import testsupport.installApp
import testsupport.labels
import testsupport.row
import testsupport.startFavoritesAsOnFirstRun
import testsupport.touchLetter
import testsupport.waitUntil

/** The new-design apps list, which no screen hosts, in an activity that hosts it. */
@RunWith(RobolectricTestRunner::class)
class ActionListNewDesignFragmentTest {

    @Test
    fun hostedNewDesignListLaunchesScrollsSearchesAndTogglesFavorites() {
        val app = RuntimeEnvironment.getApplication()
        // Sets favourites up as on a first run, which gives the default apps seen in the list.
        startFavoritesAsOnFirstRun()
        installApp("org.zeta.notes", "Zeta notes")
        installApp("org.elan.game", "Élan game")
        val fragment = ActionListNewDesignFragment()
        val activity = host(fragment)
        val list = activity.findViewById<RecyclerView>(R.id.appsMainRecyclerView)
        waitUntil("apps listed") { labels(list).contains("Zeta notes") }
        // "Élan game" sorts between Contacts and Help, as if its É were E.
        assertEquals(listOf("Alarm", "Calculator", "Calendar", "Contacts", "Élan game", "Help", "Internet", "Mail",
            "Maps", "Photos", "Settings", "Torch", "Weather", "Web search", "YouTube", "Zeta notes"), labels(list))

        row(list, "Zeta notes").performClick()
        // A tap on the row starts the installed app's main component.
        assertEquals(ComponentName("org.zeta.notes", "org.zeta.notes.Main"), shadowOf(app).nextStartedActivity.component)

        touchLetter(activity.findViewById<BriledorScrollBarNewStyle>(R.id.appsMainBriledorScrollBar), "M")
        // Touching "M" scrolls the list so that Mail is the first visible row.
        assertEquals(labels(list).indexOf("Mail"), (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        // With three letters a label, the first of them that has apps decides: C, not E.
        activity.findViewById<BriledorScrollBarNewStyle>(R.id.appsMainBriledorScrollBar).configuration = BriledorScrollBar.LetterMode.THREE_LETTERS
        // Runs the work queued by the mode change before the three-letter label is touched.
        idle()
        touchLetter(activity.findViewById<BriledorScrollBarNewStyle>(R.id.appsMainBriledorScrollBar), "CDE")
        assertEquals(labels(list).indexOf("Calculator"), (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

        row(list, "Zeta notes").findViewById<View>(R.id.heartLineActionItemImageView).performClick()
        // The favourite is saved without blocking the click, so the test waits for it.
        waitUntil("favourite saved") { FavoriteAppsManager.favorites.any { it.packageName == "org.zeta.notes" } }

        // The toolbar's search field filters by the accent-free text.
        fragment.toolbarView!!.findViewById<EditText>(R.id.searchToolbarSearchEditText).setText("élan")
        // "élan" matches "Élan game" alone, since the accent is ignored.
        waitUntil("filtered") { labels(list) == listOf("Élan game") }
        // Erasing one letter keeps the cancel button while text remains.
        fragment.toolbarView!!.findViewById<EditText>(R.id.searchToolbarSearchEditText).text.delete(3, 4)
        // delete(3, 4) leaves "éla". The field is not empty, so the cancel button stays visible.
        assertEquals(View.VISIBLE, fragment.toolbarView!!.findViewById<View>(R.id.cancelToolbarSearchToolbarItemView).visibility)
    }
}
