/*
 * Wraps a subclass's content layout inside a shared frame that holds a menu, a toolbar and a fake
 * status bar, all driven by the abstract Config. onCreateView picks the frame layout from the menu
 * layout mode, inflates the subclass layout into the frame's container and sets the visibility of
 * each piece of the frame. onViewCreated then applies the action bar flags and system bar settings
 * to the host activity. While resumed, the fragment registers as a keyboard layout listener when
 * the host is a KeyboardAwareActivity, and it unregisters on pause.
 */
package com.briledor.android.library.components.fragments

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.resources.DialogLayoutIds
import app.resources.DialogViewIds
import app.ui.keyboard.KeyboardAwareActivity
import app.util.LoggingUtils
import f.e.a.b.n.ui.isPortrait
import com.briledor.android.library.components.menu.BriledorMenuView
import com.briledor.android.library.components.toolbar.BriledorToolbarView
import com.briledor.android.library.ui.views.FakeStatusBarView

abstract class BriledorFragment :
    Fragment(),
    KeyboardAwareActivity.KeyboardLayoutListener {
    /**
     * These display options are read during view creation. A null action bar flag leaves the
     * action bar unchanged, and wherever both a colour and a colour resource are given, the direct
     * colour wins.
     */
    data class Config(
        @LayoutRes
        val layoutRes: Int,
        @StringRes val titleRes: Int? = null,
        var askPermissions: Boolean = true,
        val menu: Boolean = false,
        val menuLayoutMode: BriledorMenuView.MenuLayout = BriledorMenuView.MenuLayout.Orientation,
        var actionBar: Boolean? = null,
        var actionbarUp: Boolean? = null,
        var fakeStatusBar: Boolean = false,
        var fakeStatusBarColor: Int? = null,
        var fakeStatusBarColorRes: Int? = null,
        var manualAdjustResize: Boolean = false,
        var toolbar: Boolean = false,
        var fullScreen: Boolean = false,
        var statusBarColor: Int? = null,
        @ColorRes var statusBarColorRes: Int? = null,
        var translucentNavigation: Boolean = false,
        var isHomeScreen: Boolean = false,
    )

    /**
     * This is read from onCreateView onward, so a subclass's value must be available before its
     * view is created.
     */
    abstract val config: Config

    /**
     * Container of the fragment's content
     */
    val contentContainer: ViewGroup?
        get() =
            view?.findViewById<FrameLayout>(DialogViewIds.fragMenuContainerFrameLayout)

    /**
     * Reference on the activity that is using this fragment
     */
    val hostActivity
        get() = (activity as? KeyboardAwareActivity)

    /**
     * Reference on the Toolbar view
     */
    val toolbarView
        get() = view?.findViewById<BriledorToolbarView>(DialogViewIds.fragMenuBriledorToolbarView)

    override fun onResume() {
        super.onResume()
        // When the activity is not a KeyboardAwareActivity, hostActivity is null and no listener
        // is registered.
        hostActivity?.addKeyboardLayoutListener(this)
    }

    override fun onPause() {
        // This is removed before super.onPause, mirroring the add that follows super.onResume.
        hostActivity?.removeKeyboardLayoutListener(this)
        super.onPause()
    }

    /**
     * Define the fake status bar color
     *
     * @param targetView View to color, the fake status bar view when null
     */
    fun setFakeStatusBarColor(
        targetView: View? = null,
        color: Int? = null,
        @ColorRes colorRes: Int? = null,
    ) {
        // When neither colour is given, the view's background is left unchanged.
        if (color == null && colorRes == null) {
            return
        }
        val viewToUse = targetView ?: (view?.findViewById<FakeStatusBarView>(DialogViewIds.fragMenuFakeStatusBarView))
        // The colour takes precedence; colorRes!! is reached only when color is null, and the
        // early return above guarantees colorRes is non-null in that case.
        viewToUse?.setBackgroundColor(color ?: ContextCompat.getColor(requireContext(), colorRes!!))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyActionBarConfig()
        // The config's status bar colours are applied here, once the view exists. updateSystemBars
        // returns early when the fragment has no activity.
        updateSystemBars(config.statusBarColor, config.statusBarColorRes)
    }

    /**
     * Applies the config's full-screen and translucent-navigation flags, and the status bar colour
     * given as a colour or, when that is null, as a colour resource (both null keep the colour).
     */
    fun updateSystemBars(statusBarColor: Int? = null, @ColorRes statusBarColorRes: Int? = null) {
        val window = activity?.window ?: return
        if (config.fullScreen) {
            // Lets the content lay out behind the status bar while keeping a stable layout.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
        if (config.translucentNavigation) {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        (statusBarColor ?: statusBarColorRes?.let { ContextCompat.getColor(requireContext(), it) })
            ?.let { applyStatusBarColor(it) }
    }

    /**
     * Define the status bar color
     *
     * @param color Color for the status bar
     */
    fun applyStatusBarColor(color: Int) {
        // Below Lollipop this call changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window paints statusBarColor only when it draws the system bar backgrounds
            // itself.
            @Suppress("DEPRECATION")
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            @Suppress("DEPRECATION")
            activity?.window?.statusBarColor = color
        }
    }

    /**
     * Display / hide the actionbar from config
     */
    fun applyActionBarConfig() {
        // A null actionBar leaves the action bar as the activity set it; true shows it and false
        // hides it. Nothing happens when the activity is not an AppCompatActivity.
        config.actionBar?.let {
            if (it) {
                (activity as? AppCompatActivity)?.supportActionBar?.show()
            } else {
                (activity as? AppCompatActivity)?.supportActionBar?.hide()
            }
        }
        // One flag drives both the up arrow and whether the home button is enabled.
        config.actionbarUp?.let {
            (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(it)
            (activity as? AppCompatActivity)?.supportActionBar?.setHomeButtonEnabled(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        LoggingUtils.logDebug(TAG, "onCreateView: menuLayoutMode=${config.menuLayoutMode}")
        // Orientation mode resolves to the device orientation at inflation time: portrait gives
        // Horizontal and landscape gives Vertical. Any fixed mode is used as it is.
        val menuLayoutMode =
            if (config.menuLayoutMode == BriledorMenuView.MenuLayout.Orientation) {
                val configuration = requireContext().resources.configuration
                if (configuration.isPortrait()) {
                    BriledorMenuView.MenuLayout.Horizontal
                } else {
                    BriledorMenuView.MenuLayout.Vertical
                }
            } else {
                config.menuLayoutMode
            }

        @LayoutRes
        val menuLayoutId =
            when (menuLayoutMode) {
                // Vertical selects the menu_end frame; every other mode, Horizontal included,
                // selects menu_bottom.
                BriledorMenuView.MenuLayout.Vertical ->
                    DialogLayoutIds.common_fragment_menu_end
                else ->
                    DialogLayoutIds.common_fragment_menu_bottom
            }

        LoggingUtils.logDebug(
            TAG,
            "onCreateView: layout=$menuLayoutId " +
                "vertical=${DialogLayoutIds.common_fragment_menu_end} " +
                "horizontal=${DialogLayoutIds.common_fragment_menu_bottom}",
        )

        // Inflate the root view
        val parentView =
            inflater.inflate(
                menuLayoutId,
                container,
                false,
            )

        // Inflate child view
        val childView =
            inflater.inflate(
                config.layoutRes,
                parentView.findViewById<FrameLayout>(DialogViewIds.fragMenuContainerFrameLayout),
                false,
            )

        // Set dynamic id
        parentView.id = DialogViewIds.rootBriledorFragView
        // The child was inflated against this container only to get fitting layout params. Because
        // attachToRoot was false, it has to be added here explicitly.
        parentView.findViewById<FrameLayout>(DialogViewIds.fragMenuContainerFrameLayout).addView(
            childView,
        )

        // The menu shows only when config.menu is true, and the resolved layout mode is passed to
        // the menu only while it is visible.
        parentView.findViewById<BriledorMenuView>(DialogViewIds.fragMenuBriledorMenuView).visibility = if (config.menu) View.VISIBLE else View.GONE
        parentView.findViewById<BriledorMenuView>(DialogViewIds.fragMenuBriledorMenuView).let { menuView ->
            if (menuView.visibility == View.VISIBLE) {
                menuView.layout = menuLayoutMode
            }
        }
        // The content is extended under the real status bar, and FakeStatusBarView is shown in its
        // place.
        if (config.fakeStatusBar) {
            @Suppress("DEPRECATION")
            activity?.window?.decorView?.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            parentView.findViewById<FakeStatusBarView>(DialogViewIds.fragMenuFakeStatusBarView).apply {
                visibility = View.VISIBLE
                if (config.fakeStatusBarColor != null || config.fakeStatusBarColorRes != null) {
                    // The real status bar is made transparent so the fake view's colour shows
                    // instead. With no fake colour configured, both keep their current colours.
                    applyStatusBarColor(Color.TRANSPARENT)
                    // Passing this colours the fake view itself rather than looking it up again.
                    setFakeStatusBarColor(this, config.fakeStatusBarColor, config.fakeStatusBarColorRes)
                }
            }
        }

        // The toolbar shows only when config.toolbar is true.
        parentView.findViewById<BriledorToolbarView>(DialogViewIds.fragMenuBriledorToolbarView).visibility = if (config.toolbar) View.VISIBLE else View.GONE

        return parentView
    }

    /**
     * The keyboard callbacks do nothing here; subclasses may override them.
     */
    override fun onKeyboardShown() {}

    override fun onKeyboardHidden() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "BriledorFragment"
    }
}
