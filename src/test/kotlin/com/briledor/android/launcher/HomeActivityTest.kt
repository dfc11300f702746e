/*
 * Runs HomeActivity through Robolectric's ActivityController in a phone-sized w360dp by h900dp
 * configuration. Before each test, favourites are seeded as on a first run, the phone providers
 * are set up, onboarding is marked as passed and a Maps app is installed. Every controller is kept
 * in a list so that teardown can pause, stop and destroy it. Helpers find the view pager, the
 * action grid and the three dock views. tap first empties the queue of started activities, so it
 * returns only what the tap itself started. Tests that need another starting state change
 * preferences, permissions, the camera or the location before they call start or launch.
 */
package com.briledor.android.launcher

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.action.dispatch.FlashlightController
import app.launcher.apps.Action
import app.launcher.home.view.HomeActionGridItemView
import com.briledor.android.launcher.apps.AppsFragment3
import com.briledor.android.launcher.contacts.HomeContactsFragment
import com.briledor.android.launcher.home.DockItemView
import com.briledor.android.launcher.home.HomeFragment2
import com.briledor.android.launcher.onboarding.OnBoardingActivity
import com.briledor.android.modules.launcher.folder.FolderView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import testsupport.idle
import testsupport.installApp
import testsupport.phoneProviders
import testsupport.startFavoritesAsOnFirstRun
import testsupport.waitUntil

/**
 * HomeActivity as Android starts it: its three pages, onboarding, the page intents and back, and
 * the home page (grid, dock, taps, folder, torch, weather; its badges: AppsPageTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h900dp")
class HomeActivityTest {

    /**
     * A getter, so each access fetches the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun phoneAfterOnboarding() {
        startFavoritesAsOnFirstRun()
        phoneProviders()
        onboardingPassed(true)
        installApp("com.google.android.apps.maps", "Maps", "com.google.android.maps.MapsActivity")
    }

    @After
    fun closeActivities() {
        // Pausing takes the pages' listeners off the ActionsManager and NotificationManager2 objects.
        controllers.forEach { it.pause().stop().destroy() }
    }

    private fun onboardingPassed(passed: Boolean) {
        // commit writes synchronously, so the flag is in place before the activity reads it at
        // launch.
        app.getSharedPreferences("onboarding", Context.MODE_PRIVATE).edit().putBoolean("passed", passed).commit()
    }

    private fun launch(intent: Intent? = null): ActivityController<HomeActivity> =
        Robolectric.buildActivity(HomeActivity::class.java, intent).also { controllers += it }.setup()

    /** Starts the launcher and waits for the home grid and dock to be loaded. */
    private fun start(): HomeActivity = launch().get().also { home ->
        waitUntil("home grid and dock") { grid(home).childCount > 0 && dock(home).all { it.action != null } }
    }

    /**
     * The pager holds the three pages built by HomePagerAdapter.
     */
    private fun pager(home: HomeActivity) = home.findViewById<ViewPager>(R.id.activity_home_viewpager)
    private fun grid(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.homeFragmentActionsRecyclerView)
    private fun dock(home: HomeActivity) = listOf(R.id.homeFragmentStartDockItemView,
        R.id.homeFragmentCenterDockItemView, R.id.homeFragmentEndDockItemView).map { home.findViewById<DockItemView>(it) }

    /**
     * Collects the labels of the bound grid cells; children that are not action cells, or that
     * have no action, are skipped.
     */
    private fun labels(home: HomeActivity) = (0 until grid(home).childCount)
        .mapNotNull { (grid(home).getChildAt(it) as? HomeActionGridItemView)?.action?.resolveLabel(app)?.toString() }

    /**
     * first throws if no cell has the label, so a missing item fails the test at the lookup.
     */
    private fun gridItem(home: HomeActivity, label: String) = (0 until grid(home).childCount)
        .map { grid(home).getChildAt(it) }
        .first { (it as? HomeActionGridItemView)?.action?.resolveLabel(app) == label } as HomeActionGridItemView

    /** Taps a view and returns the activity that the tap started. */
    private fun tap(view: View): Intent? {
        // Empties the queue of earlier started activities; the loop body is empty, and the loop
        // stops at the first null.
        while (shadowOf(app).nextStartedActivity != null) Unit
        view.performClick()
        // idle runs work posted by the click handler before the started activity is read.
        idle()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun startsOnTheHomePageBetweenContactsAndApps() {
        val home = start()
        val pager = pager(home)
        assertEquals(3, pager.adapter!!.count)
        // The pager opens on page 1, the adapter's default position, between contacts at 0 and
        // apps at 2.
        assertEquals(1, pager.currentItem)
        // Each page opens: the pager resumes the fragment of the page shown.
        listOf(0 to HomeContactsFragment::class.java, 2 to AppsFragment3::class.java, 1 to HomeFragment2::class.java)
            .forEach { (page, type) ->
                pager.currentItem = page
                idle()
                // Keeps only resumed fragments in the pager's container; with resume-only-current
                // behaviour, exactly one should match.
                val resumed = home.supportFragmentManager.fragments.filter { it.id == pager.id && it.isResumed }
                assertEquals(listOf(type), resumed.map { it.javaClass })
                // Being resumed is not enough; the fragment's view must also be attached to the
                // window.
                assertTrue(resumed[0].requireView().isAttachedToWindow)
            }
    }

    @Test
    fun onboardingAsksItsPermissionsOnceThenIsNotShownAgain() {
        onboardingPassed(false)
        launch()
        // Because passed is false, launching the home activity starts the onboarding activity.
        val onboardingIntent = shadowOf(app).nextStartedActivity
        assertEquals(OnBoardingActivity::class.java.name, onboardingIntent.component!!.className)

        val onboarding = Robolectric.buildActivity(OnBoardingActivity::class.java, onboardingIntent).setup().get()
        onboarding.findViewById<Button>(R.id.nextOnBoardingButton).performClick()
        val request = shadowOf(onboarding).lastRequestedPermission
        // The test expects this exact request code, and the result below is sent back with the
        // same one.
        assertEquals(202, request.requestCode)
        assertEquals(OnBoardingActivity.requiredPermissions.toList(), request.requestedPermissions.toList())
        // Every permission is denied, yet onboarding still finishes.
        onboarding.onRequestPermissionsResult(202, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertTrue(onboarding.isFinishing)

        launch()
        // generateSequence takes started activities until it meets null, and none of them may be
        // the onboarding screen.
        assertFalse(generateSequence { shadowOf(app).nextStartedActivity }.any { it.component == onboardingIntent.component })
    }

    @Test
    fun pageIntentsMoveThePagerAndBackReturnsHome() {
        val controller = launch()
        val home = controller.get()
        // Delivers the intent through onNewIntent and returns the page the pager shows afterwards.
        fun send(action: String): Int {
            controller.newIntent(Intent(action))
            idle()
            return pager(home).currentItem
        }
        assertEquals(2, send("com.briledor.android.launcher.START_LAUNCHER_ON_APPS_SCREEN"))
        assertEquals(1, send("com.briledor.android.launcher.START_LAUNCHER_ON_HOME_SCREEN"))
        assertEquals(0, send("com.briledor.android.launcher.START_LAUNCHER_ON_CONTACTS_SCREEN"))
        // ACTION_MAIN brings the pager back to the home page.
        assertEquals(1, send(Intent.ACTION_MAIN))
        send("com.briledor.android.launcher.START_LAUNCHER_ON_APPS_SCREEN")

        // From the apps page, back moves to the home page instead of leaving the activity.
        home.onBackPressed()
        idle()
        assertEquals(1, pager(home).currentItem)
        // On the home page back is swallowed: the launcher stays.
        home.onBackPressed()
        assertEquals(1, pager(home).currentItem)
        assertFalse(home.isFinishing)
    }

    @Test
    fun homePageShowsTheGridAndDockAndATapLaunchesTheAction() {
        // The preferences as PreferencesFragment writes them.
        app.getSharedPreferences(app.getString(R.string.preferences_file_name), Context.MODE_PRIVATE).edit()
            .putString(app.getString(R.string.preferences_columns_number_key), "4")
            .putString(app.getString(R.string.preferences_choose_email_key), app.getString(R.string.preferences_choose_email_entryvalue_emails))
            .commit()
        val home = start()

        // Content state: the grid and dock show, the progress bar is gone.
        assertEquals(View.GONE, home.findViewById<ProgressBar>(R.id.homeFragmentProgressBar).visibility)
        assertEquals(View.VISIBLE, grid(home).visibility)
        // The column preference, stored as the string "4", becomes the grid's span count of 4.
        assertEquals(4, (grid(home).layoutManager as GridLayoutManager).spanCount)
        assertTrue(labels(home).containsAll(listOf("Mail", "Internet", "Web search", "Maps", "Weather", "Torch")))
        // The dock views are read in start, centre, end order.
        assertEquals(listOf("Messages", "Phone", "Camera"),
            dock(home).map { it.findViewById<TextView>(R.id.dockItemTextView).text.toString() })

        // An app by its launch intent, a shortcut by its intent, mail by the preference, the dialer.
        assertEquals("com.google.android.apps.maps", tap(gridItem(home, "Maps"))!!.component!!.packageName)
        assertEquals("com.briledor.android.launcher.START_WEB_SEARCH", tap(gridItem(home, "Web search"))!!.action)
        // The email preference value makes Mail target the com.android.email package.
        assertEquals("com.android.email", tap(gridItem(home, "Mail"))!!.`package`)
        // Index 1 is the centre dock view, which launches the dialer.
        assertEquals("com.briledor.android.dialer.START_MAIN", tap(dock(home)[1])!!.action)
    }

    @Test
    fun aFolderOpensInAFolderView() {
        val home = start()
        // Folder is created through its declared no-argument constructor with access checks turned
        // off.
        val folder = Action.Folder::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance().apply {
            actions = listOf(Action.ManualShortcut(Action.ManualShortcut.ManualShortcutType.SMS),
                Action.ManualShortcut(Action.ManualShortcut.ManualShortcutType.DIALER))
            labelRes = R.string.app_name_contacts
        }
        // The Mail cell is rebound to the folder, so tapping it opens the folder instead of an
        // app.
        val cell = gridItem(home, "Mail").apply { bind(folder) }
        tap(cell)

        // The folder opens in a popup window rather than in an activity, so the shadow's latest
        // popup is checked.
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        val folderView = popup.contentView as FolderView
        assertEquals(app.getString(R.string.app_name_contacts), folderView.findViewById<TextView>(R.id.folderTitleTextView).text.toString())
        // The return button is expected to dismiss the popup.
        folderView.findViewById<Button>(R.id.folderReturnButton).performClick()
        idle()
        assertFalse(popup.isShowing)
    }

    @Test
    fun torchTogglesThroughTheFlashlightAfterTheCameraPermission() {
        // The phone's back camera has a flash, off.
        Camera.open().run { parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF; release() }
        // The flashlight controller is reached through getInstance, so its fields are reset to
        // keep state from earlier tests out.
        val torch = FlashlightController.getInstance().apply { torchOn = false; camera = null; thread = null }
        val home = start()

        // Without the camera permission, the first tap only asks for it and leaves the torch off.
        tap(gridItem(home, "Torch"))
        val request = shadowOf(home).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        assertFalse(torch.torchOn)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The result is delivered by hand with the request code the activity used.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The toggle runs on a thread; it has finished once thread is cleared and the camera is in
        // torch mode.
        waitUntil("torch on") { torch.thread == null && torch.camera?.parameters?.flashMode == Camera.Parameters.FLASH_MODE_TORCH }
        assertTrue(torch.torchOn)

        tap(gridItem(home, "Torch"))
        // The second tap turns the torch off, and the controller is expected to drop its camera.
        waitUntil("torch off") { torch.thread == null && torch.camera == null }
        assertFalse(torch.torchOn)
    }

    @Test
    fun torchOnACameraWithoutFlashModeStaysOffAndFreesTheCamera() {
        // Removing flash-mode from the parameters makes this camera look like one that has no
        // flash mode.
        Camera.open().run { parameters.remove("flash-mode"); release() }
        val torch = FlashlightController.getInstance().apply { torchOn = false; camera = null; thread = null }
        // The permission is granted up front, so the tap goes straight to the toggle.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val home = start()

        tap(gridItem(home, "Torch"))
        waitUntil("toggle done") { torch.thread == null }
        assertFalse(torch.torchOn)
        assertNull(torch.camera)
    }

    @Test
    fun weatherGetsTheLocationFixAndPassesLatitudeAndLongitude() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 48.85; longitude = 2.35; time = System.currentTimeMillis()
        })
        val home = start()
        // The tap is made only after the activity has stored a fix in lastLocation.
        waitUntil("location fix") { home.lastLocation != null }

        val weather = tap(gridItem(home, "Weather"))!!
        assertEquals("com.briledor.android.launcher.START_WEATHER", weather.action)
        // The coordinates are sent as float extras and compared within 0.001.
        assertEquals(48.85f, weather.getFloatExtra("latitude", 0f), 0.001f)
        assertEquals(2.35f, weather.getFloatExtra("longitude", 0f), 0.001f)
    }
}
