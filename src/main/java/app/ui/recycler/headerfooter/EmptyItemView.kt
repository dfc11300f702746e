/*
 * Placeholder row view. Passing its class to HeaderFooterAdapter as the header or footer class
 * removes that slot. bind ignores the model, and once attached the view shrinks its existing
 * layout params to one pixel by one pixel.
 */
package app.ui.recycler.headerfooter

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

class EmptyItemView : BaseItemView<SimpleItem, EmptyItemView.EmptyItemListener> {
    override var listener: EmptyItemListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setBackgroundColor(Color.RED)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // layoutParams is null when the parent gave none; the safe calls then leave size unset.
        val lp = this.layoutParams
        lp?.width = 1
        lp?.height = 1
        this.layoutParams = lp
    }

    override fun bind(model: SimpleItem) {
        return
    }

    interface EmptyItemListener : BaseItemView.ItemListener
}
