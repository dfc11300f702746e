/*
 * Base for the row views that HeaderFooterAdapter builds through their one-argument Context
 * constructor. The adapter then sets the listener and calls bind for each position, and the
 * default bind only stores the model.
 */
package app.ui.recycler.headerfooter

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.model.Item

abstract class BaseItemView<MODEL : Item, LISTENER :  BaseItemView.ItemListener> : ConstraintLayout {
    open var model: MODEL? = null
    open var listener: LISTENER? = null

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    open fun bind(model: MODEL) {
        this.model = model
    }

    interface ItemListener
}
