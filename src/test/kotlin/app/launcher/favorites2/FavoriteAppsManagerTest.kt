/*
 * Seeds the favourites as on a first run, replaces them with an empty list as the order screen
 * does when every favourite is removed, and checks that ActionsManager then reports no favourite
 * actions.
 */
package app.launcher.favorites2

import app.camera.torch.ActionsManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.startFavoritesAsOnFirstRun

@RunWith(RobolectricTestRunner::class)
class FavoriteAppsManagerTest {

    @Test
    fun theOrderScreenLeftWithNoFavoriteSavesNone() {
        val app = RuntimeEnvironment.getApplication()
        startFavoritesAsOnFirstRun()
        // As the favourites order screen saves when every favourite was swiped away.
        FavoriteAppsManager.replaceFavorites(app, emptyList())
        // The comparison uses emptyList<Any>() because the list type is not needed to check for
        // emptiness.
        assertEquals(emptyList<Any>(), ActionsManager.getFavoriteActions(app))
    }
}
