/*
 * Fires the click listener on press and then repeatedly from a main-thread Handler until release,
 * cancel or the view being disabled. A single Runnable reposts itself, and touchedView marks the
 * held view.
 */
package app.touch

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View

/**
 * Clicks once when pressed, then again after initialInterval ms and every normalInterval ms
 * while the view stays pressed.
 */
class RepeatTouchListener(
    private val initialInterval: Long,
    private val normalInterval: Long,
    private val clickListener: View.OnClickListener
) : View.OnTouchListener {

    private val handler = Handler(Looper.getMainLooper())
    private var touchedView: View? = null

    private val repeat: Runnable = object : Runnable {
        override fun run() {
            val view = touchedView ?: return
            if (view.isEnabled) {
                // Posting before the click times the next run from now rather than from when
                // onClick returns. A view that onClick disables stops the repetition at the next
                // run.
                handler.postDelayed(this, normalInterval)
                clickListener.onClick(view)
            } else {
                stop()
            }
        }
    }

    constructor(initialInterval: Int, normalInterval: Int, clickListener: View.OnClickListener) :
        this(initialInterval.toLong(), normalInterval.toLong(), clickListener)

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Clearing first drops a pending run from an earlier press, so two down events
                // never leave two repeat chains.
                handler.removeCallbacks(repeat)
                touchedView = view
                view.isPressed = true
                handler.postDelayed(repeat, initialInterval)
                clickListener.onClick(view)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                stop()
                return true
            }
        }
        // Other actions, such as moves, return false and leave the repetition running.
        return false
    }

    private fun stop() {
        handler.removeCallbacks(repeat)
        touchedView?.isPressed = false
        touchedView = null
    }
}
