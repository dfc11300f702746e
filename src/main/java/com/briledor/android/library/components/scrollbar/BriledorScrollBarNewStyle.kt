/*
 * An alphabet index bar for a RecyclerView: a column of letter cells built from the current
 * LetterMode, where the cells covering the visible items are highlighted and touching a cell
 * scrolls the list. Scrolling feeds the first and last visible adapter positions into
 * visibleRange, and its change callback runs updateHighlights. updateHighlights maps the items at
 * those positions to letters through textProvider and getLetter. Adapter positions are used
 * directly as indices into items, so setItems must mirror the adapter order. textProvider,
 * setItems and attachRecyclerView must all be set before the user scrolls or touches the bar.
 */
package com.briledor.android.library.components.scrollbar

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.Colors
import app.Dimens
import app.util.DensityUtils
import f.e.a.b.n.ui.normalize
import f.e.a.b.n.ui.hide
import f.e.a.b.n.ui.setPadding
import f.e.a.b.n.ui.show
import java.util.Locale

class BriledorScrollBarNewStyle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), View.OnTouchListener {

    /**
     * A letter cell that switches between highlighted and plain colours, and that tests whether
     * its text overlaps a range of letters.
     */
    class ItemTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : TextView(context, attrs, defStyleAttr) {

        private val selectedBackground = ContextCompat.getColor(context, Colors.colorOrdissinaute)
        private var unselectedBackground = Color.TRANSPARENT

        private val textColor = ContextCompat.getColor(context, Colors.textDark)
        private val selectedTextColor = ContextCompat.getColor(context, Colors.textLight)

        /**
         * Records the last setHighlighted call; the edge-extension loops in updateHighlights read
         * it through isHighlighted to know where to stop.
         */
        private var highlighted = false

        val isHighlighted: Boolean
            get() {
                return highlighted
            }

        /**
         * True if the text holds firstLetter or lastLetter, or any char between them inclusive. For
         * example "DEF" with 'B'..'E' matches through 'D'. If firstLetter > lastLetter, only an exact
         * firstLetter or lastLetter match counts.
         */
        fun containsLetterInRange(firstLetter: Char, lastLetter: Char) : Boolean {
            val text = this.text
            val containsBound = text.contains(firstLetter) || text.contains(lastLetter)
            if (containsBound) {
                return containsBound;
            }

            // Chars are compared by code value, so "XYZ" tested against 'A'..'C' fails on every
            // char.
            for (i in text.indices) {
                val currentChar = text[i]
                if (firstLetter <= currentChar && lastLetter >= currentChar) {
                    return true
                }
            }

            return false
        }

        fun setHighlighted(value: Boolean) {
            highlighted = value
            // The unselected background is transparent, so unhighlighted views show the bar's
            // background.
            this.setBackgroundColor(if (highlighted) selectedBackground else unselectedBackground)
            this.setTextColor(if (highlighted) selectedTextColor else textColor)
        }
    }

    private var recyclerView : RecyclerView? = null

    var textProvider: BriledorScrollBar.ItemTextProvider? = null

    /**
     * This listener runs on every scroll callback, but updateVisibleRange only publishes a range
     * when its first or last position has moved.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            updateVisibleRange(recyclerView)
        }
    }

    /**
     * Touches on the column are routed to this bar's onTouch; the cells added in updateLetters all
     * have weight 1, so they split the column height equally.
     */
    private val letterContainer = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        this.setOnTouchListener(this@BriledorScrollBarNewStyle)

        val padding = context.resources.getDimensionPixelSize(Dimens.default_padding_x0_5)
        setPadding(top = padding, bottom = padding)
    }

    /**
     * This is a copy of the list data: visible positions and scroll targets index into it, so it
     * must stay in step with the adapter.
     */
    private val items = arrayListOf<BriledorScrollBar.ListItem>()

    private val size = DensityUtils.dpToPx(context, 8)

    /**
     * Setting the mode rebuilds the letter cells at once, reusing existing views.
     */
    var configuration : BriledorScrollBar.LetterMode = BriledorScrollBar.LetterMode.ONE_LETTER
        set(value) {
            field = value
            updateLetters()
        }

    /**
     * Holds the (first, last) visible positions; it stays null until the first scroll, so
     * updateHighlights does nothing before then.
     */
    private val visibleRange = ObservableField<Pair<Int, Int>>()

    /**
     * This counts the active letter cells, which can be fewer than letterContainer.childCount when
     * leftover cells are hidden; getItemTextView uses it as its bound.
     */
    private var itemCount: Int = 0

    /**
     * The highlights are not refreshed here; they update only on the next change of the visible
     * range.
     */
    fun setItems(data: List<BriledorScrollBar.ListItem>) {
        items.clear()
        items.addAll(data)
    }

    /**
     * The casts in updateVisibleRange and onTouch require the RecyclerView's layoutManager to be a
     * LinearLayoutManager.
     */
    fun attachRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
    }

    /**
     * The container is added and its cells built before the range callback is registered, so no
     * highlight pass runs on an empty column.
     */
    init {
        letterContainer.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        this.setBackgroundColor(ContextCompat.getColor(context, Colors.littleGrey))

        addView(letterContainer)

        updateLetters()

        visibleRange.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                updateHighlights()
            }
        });

        itemCount = letterContainer.childCount
    }

    fun createLetterView(s: String): View {
        return ItemTextView(this.context).apply {
            text = s
            includeFontPadding = false
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(context, Colors.textDark))
            setTypeface(typeface, Typeface.BOLD)
            textSize = 12f
        }
    }

    /**
     * Compares raw screen coordinates with each child's on-screen bounds, edges included, so a
     * point on a border shared by two cells returns the upper cell.
     */
    fun findViewAt(x: Int, y: Int) : View? {
        for (child in letterContainer.children) {
            val pos = IntArray(2)
            child.getLocationOnScreen(pos)

            val left = pos[0]
            val right = pos[0] + child.width
            val top = pos[1]
            val bottom = pos[1] + child.height

            if (!(left <= x)) continue
            if (!(right >= x)) continue
            if (!(top <= y)) continue
            if (!(bottom >= y)) continue

            return child
        }

        return null
    }

    /**
     * Maps an item to its index key, which is the first char of its uppercased text: "apple" gives
     * 'A', "42nd" gives '0', and empty text gives 'a'.
     */
    fun getLetter(item: BriledorScrollBar.ListItem) : Char {
        // Requires textProvider to be set before any scroll or touch.
        val text = textProvider!!.provideText(context, item).toString().normalize()

        val upperText = text.uppercase(Locale.getDefault())

        // All digits share a single '0' entry
        if (upperText.isNotEmpty() && upperText[0] in '0'..'9') {
            return '0'
        }

        return if (upperText.isNotEmpty()) {
            upperText[0];
        } else {
            'a';
        }
    }

    /**
     * Returns null outside 0 until itemCount. The cast holds because createLetterView is the only
     * source of children.
     */
    private fun getItemTextView(index: Int) : ItemTextView? {
        if (index < 0 || itemCount <= index) {
            return null;
        }

        return letterContainer.getChildAt(index) as ItemTextView;
    }

    private fun updateVisibleRange(recyclerView: RecyclerView) {
        val newRange = Pair<Int, Int>(
            (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition(),
            (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())

        // Both ends are compared, so a scroll that moves only the last visible position still
        // triggers a highlight pass.
        if (visibleRange.get()?.first != newRange.first
            ||
            visibleRange.get()?.second != newRange.second) {
            visibleRange.set(newRange)
        }
    }

    /**
     * Example: if the first visible item is "Banana" and the last is "Egg", the range is 'B'..'E',
     * so the cells B through E light up, and a grouped cell "DEF" lights up through its 'D'.
     */
    private fun updateHighlights() {
        val range = visibleRange.get() ?: return

        val first = range.first
        val last = range.second

        // RecyclerView reports -1 when no item is visible; a position past items also means items
        // is out of step with the adapter.
        if (first < 0 || last < 0 || last >= items.size) {
            return;
        }

        val firstLetter = getLetter(items[first])
        val lastLetter = getLetter(items[last])

        for (lIndex in 0..<itemCount) {
            val textView = getItemTextView(lIndex)!!

            textView.setHighlighted(textView.containsLetterInRange(firstLetter, lastLetter))
        }

        // At the top of the list, extend the highlight to the leading letters
        if (first == 0) {
            var lIndex = 0;
            var textView = getItemTextView(lIndex)!!

            while (!textView.isHighlighted) {
                textView.setHighlighted(true)
                if (++lIndex < itemCount) {
                    textView = getItemTextView(lIndex)!!
                } else {
                    break
                }
            }
        }

        // At the bottom of the list, extend the highlight to the trailing letters
        if (last == items.size - 1) {
            var lIndex = itemCount - 1
            var textView = getItemTextView(lIndex)!!

            while (!textView.isHighlighted) {
                textView.setHighlighted(true)
                if (--lIndex >= 0) {
                    textView = getItemTextView(lIndex)!!
                } else {
                    break
                }
            }
        }
    }

    /**
     * itemCount first takes the full child count so that getItemTextView can reach hidden cells
     * too, which show() then revives. Example: going from 10 entries to 4 reuses 4 cells and hides
     * 6; going back to 10 shows all of them again.
     */
    private fun updateLetters() {
        itemCount = letterContainer.childCount

        configuration.items.forEachIndexed { index, s ->
            val itemTextView = getItemTextView(index)

            if (itemTextView != null) {
                itemTextView.text = s
                itemTextView.setHighlighted(false)
                itemTextView.show()
            } else {
                val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                       LayoutParams.WRAP_CONTENT)
                params.weight = 1.0f
                letterContainer.addView(createLetterView(s), params)
            }
        }

        // Hide the views left over from a configuration with more letters
        val childrenToHide = itemCount - configuration.items.size
        if (childrenToHide > 0) {
            // The range starts at configuration.items.size and covers the surplus cells up to the
            // old itemCount.
            for (i in itemCount - childrenToHide ..< itemCount) {
                val child = letterContainer.getChildAt(i)
                val itemTextView = child as? ItemTextView
                itemTextView?.setHighlighted(false)
                child.hide()
            }
        }

        // Hidden surplus cells fall outside itemCount, so the highlight and touch code skip them.
        itemCount = configuration.items.size
    }

    /**
     * Every event, including drags, triggers a rescan, and true is always returned so the column
     * keeps receiving the gesture. Example: touching 'C' when no item starts with C tries 'B' and
     * then 'A', and if neither matches, scrolls to position 0.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event == null) return false

        val child = findViewAt(event.rawX.toInt(), event.rawY.toInt())
        if (child != null) {
            var lIndex = letterContainer.indexOfChild(child)
            var scrolled = false
            // Walk up from the touched letter until one of them matches an item
            while (!scrolled) {
                val textView = getItemTextView(lIndex)
                val text = textView!!.text

                for (i in text.indices) {
                    val letter = text[i]
                    // The first matching char decides, as the items are sorted.
                    val index = items.indexOfFirst { getLetter(it) == letter }
                    if (index >= 0) {
                        val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
                        layoutManager.scrollToPositionWithOffset(index, 0)

                        scrolled = true
                        break
                    }
                }

                // The walk goes only toward earlier cells; when it passes index 0, the fallback
                // below scrolls to the top.
                if (--lIndex < 0) break
            }

            if (!scrolled) {
                val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(0, 0)
            }

            return true
        }
        return true
    }
}
