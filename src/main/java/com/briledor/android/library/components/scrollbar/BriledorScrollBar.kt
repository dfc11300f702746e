/*
 * Draws a vertical column of letter labels beside a RecyclerView, highlights the labels that cover
 * the visible items, and scrolls the list when a label is touched. After attachRecyclerView, each
 * scroll stores the first and last visible positions in visibleRange, whose callback runs
 * updateHighlight. updateHighlight turns the items at those positions into first letters through
 * textProvider and marks the matching labels. A touch on the container finds the label under the
 * finger and scrolls to the first item starting with one of its letters. setItems must mirror the
 * adapter's data, and textProvider must be set whenever items is not empty.
 */
package com.briledor.android.library.components.scrollbar

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.shared.library.core.ColorIds

import app.util.DensityUtils
import f.e.a.b.n.ui.normalize
import f.e.a.b.n.ui.hide
import f.e.a.b.n.ui.show

import androidx.core.view.children

import java.util.Locale

class BriledorScrollBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), View.OnTouchListener {

    companion object {

        // Groups "0" then A to Z into labels of at most [length] characters
        fun buildLabels(length: Int): Array<String> {
            val labels = ArrayList<String>()
            labels.add("0")
            (0x41..0x5a).forEach {
                val lastValue = labels.lastOrNull()
                // For length 2: "0" is shorter than 2 so A joins it as "0A", then B starts "BC",
                // and so on to a lone "Z".
                if (lastValue != null && lastValue.length < length) {
                    val value = lastValue + it.toChar()
                    labels[labels.size - 1] = value
                } else {
                    labels.add(it.toChar().toString())
                }
            }

            return labels.toTypedArray()
        }
    }

    // region CLASSES
    enum class LetterMode(val items: Array<String>) {
        /**
         * 27 labels: "0" and then each letter.
         */
        ONE_LETTER(buildLabels(1)),
        /**
         * 14 labels: "0A", twelve pairs from "BC" to "XY", then "Z".
         */
        TWO_LETTERS(buildLabels(2)),
        /**
         * 9 labels: "0AB", then triples from "CDE" to "XYZ".
         */
        THREE_LETTERS(buildLabels(3))
    }

    interface ListItem {
        /** Id that stays with the item across list updates. */
        val stableId: Long get() = hashCode().toLong()
    }
    // endregion

    // region INTERFACES
    interface ItemTextProvider {
        fun provideText(context: Context, item: ListItem): CharSequence
    }
    // endregion

    var configuration: LetterMode = LetterMode.ONE_LETTER
        set(value) {
            // Relabels the existing views and clears every highlight; the next range change
            // restores them.
            field = value
            rebuildItems()
        }

    /**
     * First and last visible adapter positions; each new value triggers updateHighlight.
     */
    private val visibleRange: ObservableField<Pair<Int, Int>>
    private val itemContainer: LinearLayout
    /**
     * Indexed by adapter position, so it has to stay in step with the RecyclerView's data.
     */
    private var items: MutableList<ListItem>
    private val radius: Float
    /**
     * Number of label views in use; the container may hold more children, which stay hidden.
     */
    private var itemCount: Int = 0
    private var recyclerView: RecyclerView? = null
    var textProvider: ItemTextProvider? = null

    init {
        // Build items container
        itemContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // All touches on the label column go to onTouch.
            setOnTouchListener(this@BriledorScrollBar)
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            setBackgroundColor(ContextCompat.getColor(context, ColorIds.backgroundDark))
        }
        items = ArrayList()
        radius = DensityUtils.dpToPx(context, 16).toFloat()
        visibleRange = ObservableField()
        addView(itemContainer)

        rebuildItems()

        // View outlines exist only from Lollipop on, so on older versions the bar is not clipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View?, outline: Outline?) {
                    if (outline != null) {
                        // The left edge starts radius pixels outside the view, so only the
                        // right-hand corners look rounded.
                        outline.setRoundRect(
                                -1 * radius.toInt(),
                                0,
                                view!!.width,
                                view.height,
                                radius)
                    }
                }
            }
            clipToOutline = true
        }

        visibleRange.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                updateHighlight()
            }
        })
        // Equals configuration.items.size here, because rebuildItems has just filled an empty
        // container.
        itemCount = itemContainer.childCount
    }

    // region ADAPTER
    fun setItems(data: List<ListItem>) {
        // This does not refresh the highlight; that waits for the next change of visible range.
        items.clear()
        items.addAll(data)
    }
    // endregion

    fun attachRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        // The scroll listener casts the layout manager to LinearLayoutManager, so the list must
        // use one.
        recyclerView.addOnScrollListener(scrollListener)
    }

    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            updateVisibleRange(recyclerView)
        }
    }


    private fun createItemView(str: String): View {
        return ItemTextView(context).apply {
            text = str
            includeFontPadding = false
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setTypeface(typeface, Typeface.BOLD)
            textSize = 12f
        }
    }

    /**
     * Compares screen coordinates with inclusive edges, so a point on a shared border goes to the
     * upper label.
     */
    private fun findChildAt(x: Int, y: Int): View? {
        itemContainer.children.forEach {
            val location = IntArray(2)
            it.getLocationOnScreen(location)
            val left = location[0]
            val right = location[0] + it.width
            val top = location[1]
            val bottom = location[1] + it.height

            if (left <= x && right >= x && top <= y && bottom >= y) {
                return it
            }
        }

        return null
    }

    private fun ListItem.getFirstLetter(): Char {
        // This throws if no textProvider is set while items exist. Text is uppercased with the default
        // locale.
        val letter = textProvider!!.provideText(context, this).toString().normalize().uppercase(Locale.getDefault())
        // Digits map to '0' so they match the "0" label, and empty text gives lowercase 'a'.
        if (1 <= letter.length && letter[0] in '0'..'9') return '0'
        return if (letter.isEmpty()) 'a' else letter[0]
    }

    private fun getItemView(index: Int): ItemTextView? =
            if (index < 0 || itemCount <= index) null else itemContainer.getChildAt(index) as ItemTextView

    private fun updateVisibleRange(view: RecyclerView) {
        val first = (view.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val last = (view.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

        // Sets a new Pair only when a bound actually changes, so the highlight runs once per
        // distinct range.
        if (visibleRange.get()?.first != first || visibleRange.get()?.second != last) {
            visibleRange.set(first to last)
        }
    }

    private fun updateHighlight() {
        val visibleRange = visibleRange.get() ?: return
        val (first, last) = visibleRange

        // Skips ranges outside items, such as -1 when nothing is visible or an items list shorter
        // than the adapter.
        if (first < 0 || first >= items.size || last < 0 || last >= items.size) return

        val firstLetter = items[first].getFirstLetter()
        val lastLetter = items[last].getFirstLetter()

        (0 until itemCount).forEach {
            // Example: first item "Bob", last "Dan" in TWO_LETTERS gives 'B' and 'D', so "BC" and
            // "DE" light up and "FG" does not.
            val item = getItemView(it)!!
            item.isHighlighted = item.hasLetterInRange(firstLetter, lastLetter)
        }

        // At the beginning of the list, highlight all elements until a highlighted element is reached
        if (first == 0) {
            var index = 0
            var item = getItemView(index)!!
            while (!item.isHighlighted) {
                item.isHighlighted = true
                index++
                if (index >= itemCount) break
                item = getItemView(index)!!
            }
        }

        // At the bottom of the list, highlight all elements until a highlighted element is reached
        if (last == items.size - 1) {
            var index = itemCount - 1
            var item = getItemView(index)!!
            while (!item.isHighlighted) {
                item.isHighlighted = true
                index--
                if (index < 0) break
                item = getItemView(index)!!
            }
        }
    }

    private fun rebuildItems() {
        // Counting all children, hidden ones included, lets getItemView hand back views left over
        // from a larger mode.
        itemCount = itemContainer.childCount
        configuration.items.forEachIndexed { index, text ->
            val itemView = getItemView(index)
            if (itemView != null) {
                itemView.text = text
                itemView.isHighlighted = false
                // Reused views may have been hidden by an earlier switch to a smaller mode.
                itemView.show()
            } else {
                val layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Equal weights split the container's height evenly among the labels.
                layoutParams.weight = 1f

                val childView = createItemView(text)
                itemContainer.addView(childView, layoutParams)
            }
        }
        // Example: going from ONE_LETTER (27 children) to THREE_LETTERS (9) gives 18, so children
        // 9 to 26 are hidden and unhighlighted.
        val itemCountDiff = itemCount - configuration.items.size
        if (itemCountDiff > 0) {
            (itemCount - itemCountDiff until itemCount).forEach {
                val child = itemContainer.getChildAt(it)
                (child as? ItemTextView)?.isHighlighted = false
                child.hide()
            }
        }
        // The hidden surplus drops out of itemCount, so getItemView and updateHighlight ignore it.
        itemCount = configuration.items.size
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event == null) return false
        val x = event.rawX
        val y = event.rawY
        val child = findChildAt(x.toInt(), y.toInt())
        if (child != null) {
            // Walks from the touched label toward the first one until some item matches. For
            // example, touching "BC" with no B or C items but some A items scrolls to the first A
            // item.
            var index = itemContainer.indexOfChild(child)
            var found = false
            while (!found) {
                // Returns false, without scrolling, when the index is outside the labels in use.
                val label = getItemView(index)?.text ?: return false

                // Scroll to the first item starting with one of the label's letters
                label.forEach { char ->
                    val itemIndex = items.indexOfFirst { item ->
                        item.getFirstLetter() == char
                    }
                    // Letters are tried in label order, so for "BC" an item starting with B wins
                    // over one starting with C.
                    if (itemIndex >= 0 && !found) {
                        // The cast throws if no RecyclerView has been attached.
                        val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
                        // Only the label's first matching letter scrolls.
                        layoutManager.scrollToPositionWithOffset(itemIndex, 0)
                        found = true
                    }
                }

                if (index - 1 < 0) break
                index--
            }

            // No label at or above the touched one matched, so the list goes to its top.
            if (!found) {
                val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(0, 0)
            }

        }
        // Every non-null event is consumed, even one that lands between labels.
        return true
    }

    // region CLASSES
    class ItemTextView(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : TextView(context, attrs, defStyle) {

        /**
         * Backing value for isHighlighted.
         */
        private var highlighted: Boolean = false

        internal var highlightColor: Int = ContextCompat.getColor(context, ColorIds.colorOrdissinaute)

        /**
         * Transparent, so the container's background shows through.
         */
        internal var normalColor: Int = Color.TRANSPARENT

        var isHighlighted: Boolean
            get() = highlighted
            set(value) {
                highlighted = value
                // Each change repaints the background at once, so the flag and the color stay in
                // sync.
                setBackgroundColor(if (value) highlightColor else normalColor)
            }

        /**
         * Example: label "DE" with range 'C' to 'F' contains neither bound, but 'D' falls inside,
         * so it returns true. When the first letter sorts after the last, the range is empty and
         * only an exact bound counts.
         */
        fun hasLetterInRange(firstLetter: Char, lastLetter: Char): Boolean {
            val label = text
            val isContained = label.contains(firstLetter) || label.contains(lastLetter)
            if (isContained) return isContained
            (0 until label.length).forEach {
                val contained = label[it] in firstLetter..lastLetter
                if (contained) return true
            }
            return false
        }
    }
    // endregion

}
