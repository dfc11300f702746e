/*
 * Search bar for a toolbar: it inflates a layout holding an EditText, a logo image and a cancel
 * item, and reports focus changes and normalized text to an optional Listener. The text watcher is
 * registered only between attach and detach, so edits made while detached reach neither the
 * listener nor the cancel-button logic. Typing shows the cancel item; emptying the field,
 * including through cancel, hides it and the keyboard.
 */
package app.search.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.resources.DialogLayoutIds
import app.resources.DialogViewIds
import app.resources.DrawableRes
import app.util.KeyboardUtils
import com.briledor.android.library.components.toolbar.ToolbarItemView
import f.e.a.b.n.ui.hide
import f.e.a.b.n.ui.show
import f.e.a.b.n.ui.normalize

class SearchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), TextWatcher,
    View.OnFocusChangeListener, ToolbarItemView.ItemClickListener {
    /**
     * Re-read from the EditText and normalized on every access; nothing is cached.
     */
    val searchText: CharSequence
    get() = normalizedSearchText

    /**
     * Both callbacks have empty default bodies, so implementers override only the one they need.
     */
    interface Listener {
        fun onFocusChanged(
            searchView: SearchView,
            hasFocus: Boolean
        ) {
        }

        fun onSearchTextChanged(
            searchView: SearchView,
            searchText: String
        ) {
        }
    }

    private val normalizedSearchText: CharSequence
    get() {
        val searchText: String =findViewById<EditText>(DialogViewIds.searchToolbarSearchEditText).text.toString()
        return searchText.normalize()
    }

    var listener: Listener? = null

    /**
     * Null clears the logo image instead of keeping the previous one.
     */
    var logoSearch: Int? = null
    set(logo: Int?)
    {
        field = logo
        if (logo != null)
            findViewById<ImageView>(DialogViewIds.logoToolbarSearchImageView).setImageResource(logo)
        else
            findViewById<ImageView>(DialogViewIds.logoToolbarSearchImageView).setImageDrawable(null)
    }

    init {
        // Must run first: every id lookup below and in the other methods resolves inside this
        // inflated layout.
        inflate(context, DialogLayoutIds.common_view_toolbar_search, this)

        val searchEditText: EditText? = findViewById(DialogViewIds.searchToolbarSearchEditText)
        searchEditText?.let {
            it.onFocusChangeListener = this
            it.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Only the search action hides the keyboard; returning false leaves the action
                    // to the default handling. Looking up the EditText's own id on it returns the
                    // EditText itself.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH)
                        KeyboardUtils.hideKeyboard(context, it.findViewById<EditText>(DialogViewIds.searchToolbarSearchEditText))
                    return false
                }
            })

        }

        val cancelToolbarSearchToolbarItemView : ToolbarItemView = findViewById(DialogViewIds.cancelToolbarSearchToolbarItemView)
        cancelToolbarSearchToolbarItemView.item = (
            ToolbarItemView.Item(
                // The item's id becomes the view's id, under which onTextChanged finds this view.
                id = DialogViewIds.cancelToolbarSearchToolbarItemView,
                label = "Annuler",
                iconRes = DrawableRes.ic_cancel_dark_24,
                listener = this))
    }

    /**
     * Any item click clears the field; with the watcher attached this goes through onTextChanged,
     * which reports an empty string, hides this item and hides the keyboard.
     */
    override fun onItemClick(toolbarItemView: ToolbarItemView, item: ToolbarItemView.Item)
    {
        // Cancel the search
        findViewById<EditText>(DialogViewIds.searchToolbarSearchEditText).setText("")
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Added on each attach and removed on each detach, so reattaching the view never stacks a
        // second registration.
        findViewById<EditText>(DialogViewIds.searchToolbarSearchEditText)
            .addTextChangedListener(this)
    }

    public override fun onDetachedFromWindow() {
        findViewById<EditText>(DialogViewIds.searchToolbarSearchEditText)
            .removeTextChangedListener(this)

        super.onDetachedFromWindow()
    }

    public override fun onFocusChange(v: View?, hasFocus: Boolean)
    {
        listener?.onFocusChanged(this, hasFocus)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    public override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        // Called on every edit before the visibility update, with the normalized whole text,
        // matching what searchText returns.
        listener?.onSearchTextChanged(this, text.toString().normalize())

        // The field's whole text decides, so a deletion that leaves text keeps the button.
        if (!text.isNullOrEmpty())
            findViewById<View>(DialogViewIds.cancelToolbarSearchToolbarItemView).show()
        else {
            findViewById<View>(DialogViewIds.cancelToolbarSearchToolbarItemView).hide(View.GONE)
            KeyboardUtils.hideKeyboard(context, findViewById<EditText>(DialogViewIds.searchToolbarSearchEditText))
        }
    }

    public override fun afterTextChanged(s: Editable?) {
    }

    var attachedRecyclerView: RecyclerView? = null
}
