/*
 * Robolectric tests of HomeActivity's ViewPager, where page 1 shows the home grid and dock and
 * page 2 the apps list, together with the favourites store behind both. Each test starts from the
 * first-run favourites plus three installed apps. It builds the activity, switches pages and polls
 * with waitUntil, because lists, icons and favourites load off the main thread. Package changes
 * arrive as broadcasts, notifications through a NotificationListenerService driven by hand, and
 * the order screen through PreferencesActivity. Each path is checked from the system event through
 * to what the lists show and what the store saves.
 */
package com.briledor.android.launcher.apps

import android.content.ComponentName
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.camera.torch.ActionsManager
import app.launcher.apps.Action
import app.launcher.favorites2.FavoriteAppsManager
import app.launcher.favorites2.OldFavoriteAppStore
import app.ui.recycler.draggable.DraggableAdapter
import app.ui.recycler.draggable.SwipeTouchCallback
import com.briledor.android.launcher.HomeActivity
import com.briledor.android.launcher.HomeApplication
import com.briledor.android.launcher.PreferencesActivity
import com.briledor.android.launcher.R
import com.briledor.android.launcher.home.DockItemView
import com.briledor.android.library.components.scrollbar.BriledorScrollBar
import com.briledor.android.modules.launcher.notifications.NotificationListenerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.idle
import testsupport.installApp
import testsupport.labels
import testsupport.notification
import testsupport.row
import testsupport.startFavoritesAsOnFirstRun
import testsupport.touchLetter
import testsupport.waitUntil

/**
 * Page 2 of HomeActivity (the apps list), the favourites it feeds to the home grid, the package
 * and notification events Android hands to the launcher, and the favourites order screen.
 */
@RunWith(RobolectricTestRunner::class)
class AppsPageTest {

    /**
     * This is a getter, so every use reads the current test's application rather than one captured
     * when the instance was made.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startFromFirstRunFavorites() {
        // The favourites are reset to the first-run set so the home grid and order screen start
        // from a known list; the apps below add installed entries to the predefined shortcuts.
        startFavoritesAsOnFirstRun()
        installApp("org.zeta.notes", "Zeta notes")
        // The accented label sorts under E, between Contacts and Help in the expected order of the
        // first test.
        installApp("org.elan.game", "Élan game")
        // This label is absent from the first test's expected list, so the apps page must leave
        // this package out.
        installApp("com.briledor.android.email", "Maker mail")
    }

    /**
     * Each call builds a new, resumed activity and moves its pager to the given page.
     */
    private fun home(page: Int) = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { showPage(it, page) }

    private fun showPage(activity: HomeActivity, page: Int) {
        // Setting currentItem and then idling lets the pager create and attach the page's fragment
        // before its views are looked up.
        activity.findViewById<ViewPager>(R.id.activity_home_viewpager).currentItem = page
        idle()
    }

    private fun appsList(activity: FragmentActivity): RecyclerView = activity.findViewById(R.id.appsMainRecyclerView)

    private fun homeGrid(activity: FragmentActivity): RecyclerView = activity.findViewById(R.id.homeFragmentActionsRecyclerView)

    private fun heart(list: RecyclerView, label: String) = row(list, label).findViewById<ImageView>(R.id.heartLineActionItemImageView)

    /**
     * The same check serves list rows and grid cells by taking whichever badge view the row's
     * layout has; firstNotNullOf throws if neither is present.
     */
    private fun badge(row: View) = listOf(R.id.notificationLineActionItemImageView, R.id.homeActionGridItemNotificationImageView)
        .firstNotNullOf { row.findViewById<View>(it) }

    @Test
    fun appsPageListsLaunchableAppsAndShortcutsSortedWithLettersAndSearch() {
        val activity = home(2)
        val list = appsList(activity)
        // The test waits for an installed app's label so the list holds installed apps and not
        // only the predefined shortcuts.
        waitUntil("apps listed") { labels(list).contains("Zeta notes") }

        // Installed apps and predefined shortcuts, the maker's own packages left out, sorted by
        // their accent-free label, each with its icon.
        assertEquals(listOf("Alarm", "Calculator", "Calendar", "Contacts", "Élan game", "Help", "Internet", "Mail",
            "Maps", "Photos", "Settings", "Torch", "Weather", "Web search", "YouTube", "Zeta notes"), labels(list))
        val zeta = row(list, "Zeta notes")
        // Icons are set apart from labels, so a row can be shown before its drawable is.
        waitUntil("icons loaded") { zeta.findViewById<ImageView>(R.id.iconImageView).drawable != null }

        // A tap launches the app.
        zeta.performClick()
        assertEquals(ComponentName("org.zeta.notes", "org.zeta.notes.Main"), shadowOf(app).nextStartedActivity.component)

        // The letter M of the scroll bar brings Mail to the top.
        touchLetter(activity.findViewById<BriledorScrollBar>(R.id.appsMainBriledorScrollBar), "M")
        // After the touch, the first visible row is the first label under M, which is Mail.
        assertEquals(labels(list).indexOf("Mail"), (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        // With three letters a label, the first of them that has apps decides: C, not E.
        activity.findViewById<BriledorScrollBar>(R.id.appsMainBriledorScrollBar).configuration = BriledorScrollBar.LetterMode.THREE_LETTERS
        idle()
        // With three letters per entry, the first of C, D and E that has apps wins; C has
        // Calculator, so it comes to the top rather than Élan game under E.
        touchLetter(activity.findViewById<BriledorScrollBar>(R.id.appsMainBriledorScrollBar), "CDE")
        assertEquals(labels(list).indexOf("Calculator"), (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

        // The search ignores accents and case.
        list.rootView.findViewById<View>(R.id.searchMainAppsContactSearchBarView).findViewById<EditText>(R.id.textSearchBarTextView).setText("ÉLAN")
        // "ÉLAN" matches "Élan game" once accents and case are ignored, and filtering completes
        // asynchronously.
        waitUntil("filtered") { labels(list) == listOf("Élan game") }
    }

    @Test
    fun appsPageViewMadeAgainShowsTheListNotTheProgressBar() {
        val activity = home(2)
        waitUntil("apps listed") { labels(appsList(activity)).contains("Zeta notes") }

        // Beside the home page, the apps page's view is put away and made again, as a back stack does.
        showPage(activity, 1)
        // Detaching destroys the page's view and attaching rebuilds it while the fragment is kept;
        // the assertions check that the rebuilt view shows the loaded state, not the loading one.
        val page = activity.supportFragmentManager.fragments.first { it is AppsFragment3 }
        activity.supportFragmentManager.beginTransaction().detach(page).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(page).commitNow()
        assertEquals(View.VISIBLE, appsList(activity).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressAppsMainProgressBar).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.appsMainBriledorScrollBar).visibility)
    }

    @Test
    fun favoritesMigrateAtStartAndHeartAddsOrRemovesThemOnTheHomeGrid() {
        // A first start of this version imports the favourites of the old database.
        FavoriteAppsManager.favorites.clear()
        // The in-memory list, the new store and the old store's preferences are all cleared so the
        // old database is the only source of favourites.
        FavoriteAppsManager.getPreferences(app).edit().clear().commit()
        val oldStorePreferences = app.getSharedPreferences("com.briledor.android.launcher.preferences.favoriteapps", 0)
        oldStorePreferences.edit().clear().commit()
        // The old schema orders favourites by position; the TORCH row has no package name.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(OldFavoriteAppStore.DATABASE_NAME).apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE favorite_apps (position INTEGER, package_name TEXT, type TEXT)")
            it.execSQL("INSERT INTO favorite_apps VALUES (0, 'org.zeta.notes', 'ANDROID_APP'), (1, NULL, 'TORCH')")
        }
        (app as HomeApplication).onCreate()
        assertEquals(2, oldStorePreferences.getStringSet("favoriteApps", null)!!.size)
        val activity = home(1)
        waitUntil("home grid") { labels(homeGrid(activity)).contains("Torch") }
        // The imported favourites end the grid in database position order: the app at position 0,
        // then Torch.
        assertEquals(listOf("Zeta notes", "Torch"), labels(homeGrid(activity)).takeLast(2))
        // Clearing the new store dropped the first-run favourites, so Alarm is not back on the
        // grid.
        assertFalse(labels(homeGrid(activity)).contains("Alarm"))

        // The heart of a row adds the app to the favourites, saved, and it shows on the home grid.
        showPage(activity, 2)
        val list = appsList(activity)
        waitUntil("apps listed") { labels(list).contains("Élan game") }
        // The labels are kept so the check below can show that toggling a heart leaves the list's
        // content and order unchanged.
        val listed = labels(list)
        heart(list, "Élan game").performClick()
        // Saved entries are strings that contain the package name, so the match is by substring.
        waitUntil("saved") { FavoriteAppsManager.getPreferences(app).getStringSet("favoriteApps", null)!!.any { "org.elan.game" in it } }
        // The drawable's resource id shows the heart switched to its filled state.
        waitUntil("heart full") { shadowOf(heart(list, "Élan game").drawable).createdFromResId == R.drawable.ic_heart_pink }
        assertEquals(listed, labels(list))
        showPage(activity, 1)
        // A newly added favourite is appended at the end of the grid.
        waitUntil("on the home grid") { labels(homeGrid(activity)).last() == "Élan game" }

        // Tapped again, it leaves the favourites and the grid.
        showPage(activity, 2)
        heart(list, "Zeta notes").performClick()
        waitUntil("removed") { FavoriteAppsManager.favorites.none { it.packageName == "org.zeta.notes" } }
        showPage(activity, 1)
        waitUntil("off the home grid") { !labels(homeGrid(activity)).contains("Zeta notes") }
        // There are still 16 rows, as in the first test: favourites change a row's heart, not
        // which rows are listed.
        assertEquals(16, labels(appsList(activity)).size)
    }

    @Test
    fun installedAppJoinsListAndFavoritesAndRemovedOneLeavesBoth() {
        val activity = home(2)
        val list = appsList(activity)
        waitUntil("apps listed") { labels(list).contains("Zeta notes") }

        // Android tells the launcher of a new package through the receiver it registered.
        installApp("org.new.radio", "Radio")
        // The URI carries the package name after "package:", with a UID extra as in a real package
        // broadcast.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.new.radio")).putExtra(Intent.EXTRA_UID, 10123))
        waitUntil("new app listed") { labels(list).contains("Radio") }
        // A newly installed app is also made a favourite, found here by its resolved label.
        waitUntil("new app favourite") { ActionsManager.getFavoriteActions(app).any { it.resolveLabel(app) == "Radio" } }

        // Both the activity and the package are removed from the shadow package manager, so
        // queries made when the removal broadcast arrives no longer find the app.
        shadowOf(app.packageManager).removeActivity(ComponentName("org.new.radio", "org.new.radio.Main"))
        shadowOf(app.packageManager).removePackage("org.new.radio")
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:org.new.radio")).putExtra(Intent.EXTRA_UID, 10123))
        waitUntil("removed app gone") { !labels(list).contains("Radio") }
        assertTrue(FavoriteAppsManager.favorites.none { it.packageName == "org.new.radio" })
        showPage(activity, 1)
        waitUntil("home grid") { labels(homeGrid(activity)).contains("Torch") }
        assertFalse(labels(homeGrid(activity)).contains("Radio"))
    }

    @Test
    fun notificationsPostedToTheListenerShowBadgesOnHomeAndInTheList() {
        installApp("com.android.dialer", "Phone calls")
        // The dialer is made a favourite so it appears on the home grid, where it can carry a
        // badge.
        FavoriteAppsManager.addFavorite(app, Action.AndroidApp("com.android.dialer", "com.android.dialer.Main"))
        val service = Robolectric.buildService(NotificationListenerService::class.java).create().get()
        // The service is built directly rather than bound, so the connection callback is called by
        // hand.
        service.onListenerConnected()
        val missedCall = notification("com.android.dialer")
        try {
            service.onNotificationPosted(missedCall)
            val activity = home(1)
            waitUntil("home grid") { labels(homeGrid(activity)).contains("Phone calls") }
            // The centre dock item has its own badge view, separate from the grid's.
            val dockBadge = activity.findViewById<DockItemView>(R.id.homeFragmentCenterDockItemView).findViewById<View>(R.id.dockItemNotificationImageView)
            waitUntil("dock badge") { dockBadge.isShown }
            assertEquals(View.VISIBLE, badge(row(homeGrid(activity), "Phone calls")).visibility)
            // Torch has no notification, so its badge stays hidden, showing that badges follow the
            // package that posted.
            assertEquals(View.GONE, badge(row(homeGrid(activity), "Torch")).visibility)

            showPage(activity, 2)
            val list = appsList(activity)
            waitUntil("apps listed") { labels(list).contains("Phone calls") }
            assertEquals(View.VISIBLE, badge(row(list, "Phone calls")).visibility)
            assertEquals(View.GONE, badge(row(list, "Zeta notes")).visibility)

            // Once the notification is removed, the badge goes.
            showPage(activity, 1)
            service.onNotificationRemoved(missedCall)
            waitUntil("dock badge hidden") { dockBadge.visibility == View.GONE }
        } finally {
            // The removal is repeated in finally so the notification is not left posted when an
            // assertion fails.
            service.onNotificationRemoved(missedCall)
        }
    }

    @Test
    fun favoritesOrderScreenFromPreferencesSavesDragsAndSwipes() {
        val preferences = Robolectric.buildActivity(PreferencesActivity::class.java).setup()
        preferences.get().preferencesFragment!!.findPreference<Preference>(app.getString(R.string.preferences_order_favorite_apps_key))!!.performClick()
        idle()
        val list = preferences.get().findViewById<RecyclerView>(R.id.common_draggable_recycler_view)
        // These are the first-run favourites in their stored order.
        assertEquals(listOf("Alarm", "Torch", "YouTube", "Help"), labels(list))

        // Drag Torch above Alarm, swipe YouTube away; leaving the screen saves the order.
        val callback = SwipeTouchCallback(list.adapter as DraggableAdapter<*, *, *>)
        // Positions 0 to 2 hold Alarm, Torch and YouTube, as listed above.
        val (alarm, torch, youTube) = (0..2).map { list.findViewHolderForAdapterPosition(it)!! }
        // Moving Torch onto Alarm's position gives Torch, Alarm, YouTube, Help.
        callback.onMove(list, torch, alarm)
        // Swiping YouTube away leaves Torch, Alarm, Help.
        callback.onSwiped(youTube, ItemTouchHelper.START)
        // Pausing is what saves the order, so the store is read only after it.
        preferences.pause()
        assertEquals(listOf("Torch", "Alarm", "Help"), ActionsManager.getFavoriteActions(app).map { it.resolveLabel(app).toString() })
    }
}
