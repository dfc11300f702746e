/*
 * Round-trips a LauncherApp through a Parcel with its own writeToParcel and CREATOR, and does it
 * twice. The double copy checks that an object restored from a parcel can itself be parcelled
 * again while keeping its package name and position.
 */
package app.launcher.apps

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherAppTest {

    private fun copy(app: LauncherApp): LauncherApp {
        val parcel = Parcel.obtain()
        app.writeToParcel(parcel, 0)
        // Rewinds to the start so that createFromParcel reads what writeToParcel just wrote.
        parcel.setDataPosition(0)
        // The parcel is recycled only after the new object has been built from it.
        return LauncherApp.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun anAppWithoutLabelOrIconIsParcelledAgain() {
        // Made with the empty constructor, then restored from a parcel, which never restores the icon.
        val again = copy(copy(LauncherApp().apply { fallbackPackageName = "org.zeta.notes"; position = 3 }))
        // The value set as fallbackPackageName is read back through packageName after both round
        // trips.
        assertEquals("org.zeta.notes", again.packageName)
        assertEquals(3, again.position)
    }
}
