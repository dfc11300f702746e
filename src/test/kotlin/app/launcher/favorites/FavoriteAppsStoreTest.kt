/*
 * Checks FavoriteAppsStore against the state the application's start leaves behind, where the
 * clock, torch and YouTube entries are already favourites. It then checks that an Android app
 * entry, not yet a favourite, is reported as one after addFavorite, as shown by its state field
 * becoming OPTIONAL_FAVORITE.
 */
package app.launcher.favorites

import app.launcher.apps.LauncherApp
import app.launcher.apps.LauncherEntry
import app.launcher.apps.LauncherEntry.LauncherAppType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FavoriteAppsStoreTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun firstStartKeepsTheDefaultFavoritesAndAddsAnAppEntry() {
        // The application's start found an empty store and added the defaults.
        listOf(LauncherAppType.CLOCK, LauncherAppType.TORCH, LauncherAppType.YOUTUBE).forEach {
            // Each default type is turned into an entry through createEntry before being checked,
            // so a match depends on how the store compares entries.
            assertTrue(FavoriteAppsStore.isFavorite(app, LauncherEntry.createEntry(app, it)))
        }

        // An app entry without intent, its list led by the constructor's null placeholder.
        val notes = LauncherEntry(LauncherAppType.ANDROID_APP, null)
        // The app is identified only by its fallbackPackageName; it has no label, icon or intent.
        notes.addApp(LauncherApp().apply { fallbackPackageName = "org.zeta.notes" })
        assertFalse(FavoriteAppsStore.isFavorite(app, notes))
        FavoriteAppsStore.addFavorite(app, notes)
        // addFavorite is expected to change the entry object passed in, not only the stored list.
        assertEquals(LauncherEntry.AppState.OPTIONAL_FAVORITE, notes.state)
    }
}
