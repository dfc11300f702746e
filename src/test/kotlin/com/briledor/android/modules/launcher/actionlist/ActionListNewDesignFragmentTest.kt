package com.briledor.android.modules.launcher.actionlist

import android.content.ComponentName
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.launcher.favorites2.FavoriteAppsManager
import com.briledor.android.launcher.R
import com.briledor.android.launcher.apps.install
import com.briledor.android.launcher.apps.labels
import com.briledor.android.launcher.apps.row
import com.briledor.android.launcher.apps.startFavoritesAsOnFirstRun
import com.briledor.android.launcher.apps.touchLetter
import com.briledor.android.launcher.apps.waitUntil
import com.briledor.android.library.components.scrollbar.BriledorScrollBarNewStyle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The new-design apps list, which no screen hosts, in an activity that hosts it. */
@RunWith(RobolectricTestRunner::class)
class ActionListNewDesignFragmentTest {

    @Test
    fun hostedNewDesignListLaunchesScrollsSearchesAndTogglesFavorites() {
        val app = RuntimeEnvironment.getApplication()
        startFavoritesAsOnFirstRun()
        install("org.zeta.notes", "Zeta notes")
        install("org.elan.game", "Élan game")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = ActionListNewDesignFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = activity.findViewById<RecyclerView>(R.id.appsMainRecyclerView)
        waitUntil("apps listed") { labels(list).contains("Zeta notes") }
        assertEquals(listOf("Alarm", "Calculator", "Calendar", "Contacts", "Élan game", "Help", "Internet", "Mail",
            "Maps", "Photos", "Settings", "Torch", "Weather", "Web search", "YouTube", "Zeta notes"), labels(list))

        row(list, "Zeta notes").performClick()
        assertEquals(ComponentName("org.zeta.notes", "org.zeta.notes.Main"), shadowOf(app).nextStartedActivity.component)

        touchLetter(activity.findViewById<BriledorScrollBarNewStyle>(R.id.appsMainBriledorScrollBar), "M")
        assertEquals(labels(list).indexOf("Mail"), (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

        row(list, "Zeta notes").findViewById<android.view.View>(R.id.heartLineActionItemImageView).performClick()
        waitUntil("favourite saved") { FavoriteAppsManager.favorites.any { it.packageName == "org.zeta.notes" } }

        // The toolbar's search field filters by the accent-free text.
        fragment.toolbarView!!.findViewById<EditText>(R.id.searchToolbarSearchEditText).setText("élan")
        waitUntil("filtered") { labels(list) == listOf("Élan game") }
    }
}
