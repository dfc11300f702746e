/*
 * Hosts the launcher's swipeable home pager and keeps its main container sized around the soft
 * keyboard. onCreate builds the pager at the default page and may start onboarding or an account
 * prompt. onResume registers the keyboard and page listeners that onPause removes, and it starts a
 * location request whose result lands in lastLocation. Back presses and launcher intents move the
 * pager, and intents post their scroll through PagerScrollRunnable.
 */
package com.briledor.android.launcher

import android.content.Intent
import android.graphics.Rect
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.updateLayoutParams
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import app.util.CoroutinesUtils
import app.util.KeyboardUtils
import f.e.a.b.n.ui.navigationBarHeight
import app.ui.keyboard.KeyboardAwareActivity
import app.ui.keyboard.KeyboardAwareActivity.KeyboardLayoutListener
import app.launcher.favorites.PreferencesHelper
import launcher.pager.HomePagerAdapter
import com.briledor.android.launcher.onboarding.OnBoardingActivity
import com.briledor.android.modules.lanmezo.creation.CreateOrEditLanmezoAccountActivity
import com.briledor.android.modules.idssimo.managers.LanmezoManager
import com.briledor.android.modules.weather.managers.GpsManager

@Suppress("TooManyFunctions")
class HomeActivity : KeyboardAwareActivity(), KeyboardLayoutListener, OnPageChangeListener {
    private lateinit var pagerAdapter: HomePagerAdapter

    private val gpsManager = GpsManager()

    /**
     * Written only by the location callback in onResume, so it holds the last successful fix and
     * stays null until one arrives; failed requests leave it unchanged.
     */
    var lastLocation: Pair<String, Location>? = null
        private set

    /**
     * Restores the container to full height; adjustLayoutHeight also calls this when the keyboard
     * has gone but the container is still shrunk.
     */
    override fun onKeyboardHidden() {
        findViewById<FrameLayout>(R.id.main_container).run {
            updateLayoutParams<FrameLayout.LayoutParams> {
                height = FrameLayout.LayoutParams.MATCH_PARENT
            }
        }
    }

    /**
     * Shrinks the container to the visible frame's bottom edge: a 2400 px root with the keyboard
     * starting at 1500 px gives a 1500 px container.
     */
    override fun onKeyboardShown() {
        val content = window.decorView.findViewById<View>(android.R.id.content)
        val visibleFrame = Rect()
        content.getWindowVisibleDisplayFrame(visibleFrame)
        val screenHeight = content.rootView.height
        // Equals visibleFrame.bottom, so the container ends at the top edge of the keyboard.
        val containerHeight = screenHeight - (screenHeight - visibleFrame.bottom)
        findViewById<FrameLayout>(R.id.main_container).run {
            updateLayoutParams<FrameLayout.LayoutParams> {
                height = containerHeight
            }
        }
    }

    override fun onBackPressed() {
        var isBackHandled = false
        // The || short-circuits, so once one handler consumes the press the remaining handlers are
        // not asked.
        for (handler in getBackPressHandlers()) {
            isBackHandled = isBackHandled || handler.handleBackPress()
        }
        // On any other page, an unconsumed press returns the pager to the default page with a
        // smooth scroll.
        if (!isBackHandled
            && currentPage != HomePagerAdapter.defaultPosition
        ) {
            findViewById<ViewPager>(R.id.activity_home_viewpager).setCurrentItem(
                HomePagerAdapter.defaultPosition, true
            )
            isBackHandled = true
        }
        // On the default page an unconsumed press is swallowed, so back does not leave the
        // launcher from there.
        if (!isBackHandled
            && currentPage == HomePagerAdapter.defaultPosition
        ) {
            return
        }
        if (!isBackHandled) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is recorded off the main thread, so the launch count read below may not yet include
        // this launch.
        CoroutinesUtils.launchIo {
            PreferencesHelper.getInstance(this@HomeActivity).recordLaunch()
        }
        setContentView(R.layout.launcher_pho_activity_home)
        pagerAdapter = HomePagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.activity_home_viewpager).run {
            // Retains up to three pages on either side of the current one instead of destroying
            // them.
            offscreenPageLimit = 3
            addOnPageChangeListener(this@HomeActivity)
            adapter = pagerAdapter
            setCurrentItem(HomePagerAdapter.defaultPosition)
        }
        if (OnBoardingActivity.shouldShowOnboarding(this)) {
            OnBoardingActivity.startOnboarding(this)
        } else {
            PreferencesHelper.getInstance(this).run {
                // The account check runs only from the eighth recorded launch on, and never while
                // onboarding is started.
                if (getLaunchedCount() >= 8) {
                    LanmezoManager.check(this@HomeActivity) { hasAccount ->
                        if (!isDestroyed && hasAccount) {
                            CreateOrEditLanmezoAccountActivity.start(this@HomeActivity)
                        }
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Intents without an action leave the pager where it is, and the when ignores unknown
        // actions.
        if (intent?.action == null) return
        findViewById<ViewPager>(R.id.activity_home_viewpager)?.run {
            when (intent.action) {
                "com.briledor.android.launcher.START_LAUNCHER_ON_APPS_SCREEN" -> {
                    // The apps screen is jumped to without animation, while the home and contacts
                    // screens scroll smoothly.
                    scrollToPage(2, false)
                }
                "com.briledor.android.launcher.START_LAUNCHER_ON_HOME_SCREEN",
                Intent.ACTION_MAIN -> {
                    scrollToPage(1, true)
                }
                "com.briledor.android.launcher.START_LAUNCHER_ON_CONTACTS_SCREEN" -> {
                    scrollToPage(0, true)
                }
            }
        }
    }

    override fun onPageSelected(position: Int) = Unit

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) =
        Unit

    override fun onPageScrollStateChanged(state: Int) {
        // Hides any open keyboard as soon as the user starts dragging between pages.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            KeyboardUtils.hideKeyboard(this)
        }
    }

    override fun onPause() {
        // Undoes what onResume registers, so no keyboard, GPS or page callbacks reach a paused
        // activity.
        removeKeyboardLayoutListener(this)
        gpsManager.cancelRequest()
        findViewById<ViewPager>(R.id.activity_home_viewpager).clearOnPageChangeListeners()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        addKeyboardLayoutListener(this)
        KeyboardUtils.hideKeyboard(this)
        adjustLayoutHeight()
        findViewById<ViewPager>(R.id.activity_home_viewpager).clearOnPageChangeListeners() // Clear previous listener to avoid having multiple ones
        findViewById<ViewPager>(R.id.activity_home_viewpager).addOnPageChangeListener(this@HomeActivity)
        // Requests a location on each resume; the callback keeps only a successful result and then
        // cancels the request, so it stops after the first answer.
        gpsManager.requestLocation(this, 104) {
            it.getOrNull()?.let { lastLocation = it }
            gpsManager.cancelRequest()
        }
    }

    private fun adjustLayoutHeight() {
        val content = window.decorView.findViewById<View>(android.R.id.content)
        val mainContainer = findViewById<FrameLayout>(R.id.main_container)
        val mainLayoutParams = mainContainer.layoutParams as FrameLayout.LayoutParams
        val visibleFrame = Rect()
        content.getWindowVisibleDisplayFrame(visibleFrame)

        val screenHeight = content.rootView.height
        // Height of the screen below the visible frame, which includes the keyboard when it is
        // open.
        val keyboardHeightEstimate = screenHeight - visibleFrame.bottom

        // Navigation bar height plus 15% slack, using integer math: a 126 px bar gives 126 + 18 =
        // 144 px.
        val navBarHeight = if (resources.navigationBarHeight() > 0) {
            resources.navigationBarHeight() + (resources.navigationBarHeight() * 15 / 100)
        } else {
            0
        }

        // This is visibleFrame.bottom, the visible frame's bottom edge.
        val visibleBottom = screenHeight - keyboardHeightEstimate

        // The keyboard counts as hidden when the obscured height is at most the navigation bar allowance;
        // the container is then restored if it is still shorter than the visible area.
        if ((keyboardHeightEstimate == 0 || keyboardHeightEstimate <= navBarHeight) &&
            mainLayoutParams.height < visibleBottom
        ) {
            // MATCH_PARENT is -1, so a container that is already full height also passes the check
            // and is set again.
            onKeyboardHidden()
        }
    }

    /**
     * -1 when the pager view cannot be found.
     */
    private val currentPage: Int
        get() = findViewById<ViewPager>(R.id.activity_home_viewpager)?.currentItem ?: -1

    private fun scrollToPage(position: Int, smoothScroll: Boolean) {
        findViewById<ViewPager>(R.id.activity_home_viewpager).let {
            // Positions at or beyond the pager's current child view count are ignored; the scroll
            // is posted, so it runs later from the UI thread's message queue.
            if (position < it.childCount) {
                it.post(PagerScrollRunnable(it, position, smoothScroll))
            }
        }
    }
}
