/*
 * Detects whether the soft keyboard is showing by measuring the window's visible frame on each
 * global layout pass, and tells registered listeners only when that state flips. The layout
 * listener is attached in onCreate and removed in onDestroy, so keyboard callbacks arrive only
 * between those two calls. Back presses go to the registered handlers first and reach the default
 * behaviour only if none of them handles it.
 */
package app.ui.keyboard

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import app.analytics.AnalyticsHelper

open class KeyboardAwareActivity : AppCompatActivity() {

    private val keyboardLayoutListeners = ArrayList<KeyboardLayoutListener>()
    private val backPressHandlers = ArrayList<BackPressHandler>()

    private var keyboardVisible = false

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val content = window.decorView.findViewById<View>(android.R.id.content)
        val rootView = content.rootView
        val rootViewHeight = rootView.height
        var contentHeight = content.height
        val visibleFrame = Rect()
        content.getWindowVisibleDisplayFrame(visibleFrame)
        val visibleHeight = visibleFrame.bottom
        val screenHeight = content.rootView.height
        // The keyboard height is the part of the root view below the bottom of the visible frame:
        // a 2000 px root with a frame ending at 1400 gives 600.
        val keyboardHeight = screenHeight - visibleHeight
        // With a 2000 px root the threshold is 300, so 600 counts as shown, while a small gap such
        // as a 100 px bar stays below it.
        if (keyboardHeight > screenHeight * 0.15) { // if more than 15% of the screen
            // The flag makes each transition fire once, even though layout passes repeat many
            // times while the keyboard stays up.
            if (!keyboardVisible) {
                keyboardVisible = true
                keyboardLayoutListeners.forEach {
                    it.onKeyboardShown()
                }
            }
        }
        else {
            if (keyboardVisible) {
                keyboardVisible = false
                keyboardLayoutListeners.forEach {
                    it.onKeyboardHidden()
                }
            }
        }
    }

    fun addKeyboardLayoutListener(listener: KeyboardLayoutListener) {
        // Duplicates are skipped so a listener is not notified twice per transition.
        if (!keyboardLayoutListeners.contains(listener)) {
            keyboardLayoutListeners.add(listener)
        }
    }

    protected fun getBackPressHandlers(): ArrayList<BackPressHandler> {
        return backPressHandlers
    }

    override fun onBackPressed() {
        var handled = false
        backPressHandlers.forEach {
            // Because || short-circuits, once a handler returns true the remaining handlers are
            // not asked.
            handled = handled || it.handleBackPress()
        }
        if (!handled) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsHelper.initialize(application)
        val content = window.decorView.findViewById<View>(android.R.id.content)
        content.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onDestroy() {
        val content = window.decorView.findViewById<View>(android.R.id.content)
        content.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        super.onDestroy()
    }

    fun removeKeyboardLayoutListener(listener: KeyboardLayoutListener) {
        if (keyboardLayoutListeners.contains(listener)) {
            keyboardLayoutListeners.remove(listener)
        }
    }

    interface KeyboardLayoutListener {

        fun onKeyboardShown()

        fun onKeyboardHidden()

    }

    interface BackPressHandler {

        fun handleBackPress(): Boolean

    }
}
