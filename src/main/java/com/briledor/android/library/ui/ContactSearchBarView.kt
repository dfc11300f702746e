/*
 * Builds a search bar from an inflated layout that holds a text field and two IconButtons, a
 * search/cancel button and an additional button, and reports focus, text and additional-button
 * events to one SearchBarListener. Each edit goes through onTextChanged, which passes the
 * normalized text to the listener and switches the search button between search and cancel modes.
 * The button's click handler reads that mode back from the button's label. The text watcher and
 * keyboard listener are registered only between attach and detach, so edits made while detached
 * reach no listener. When a KeyboardAwareActivity reports that the keyboard is shown, a scroll
 * listener on attachedRecyclerView is armed after a delay and hides the keyboard on the next
 * scroll.
 */
package com.briledor.android.library.ui

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.briledor.android.launcher.R
import app.ui.keyboard.KeyboardAwareActivity
import app.util.DeviceUtils2
import app.util.KeyboardUtils
import app.util.LoggingUtils
import f.e.a.b.n.ui.show
import f.e.a.b.n.ui.normalize

class ContactSearchBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), View.OnFocusChangeListener, TextWatcher, KeyboardAwareActivity.KeyboardLayoutListener {

    /**
     * Callbacks from the bar. All of them except shouldShowCancelButton have empty defaults, so an
     * implementer only has to supply that one, which onTextChanged asks only when the text is
     * non-empty.
     */
    interface SearchBarListener {
        fun onFocusChanged(searchBarView: ContactSearchBarView, hasFocus: Boolean) {}
        fun onAdditionalButtonClick(searchBarView: ContactSearchBarView) {}
        fun onSearchTextChanged(searchBarView: ContactSearchBarView, searchText: String) {}
        fun shouldShowCancelButton(searchBarView: ContactSearchBarView): Boolean
    }

    /**
     * Single receiver of the callbacks. While it is null, events are dropped and the cancel check
     * in onTextChanged counts as false, so non-empty text shows the search button.
     */
    var listener: SearchBarListener? = null
    /**
     * The setter applies the icon to the search button at once; null passes no icon, so
     * setIconContent keeps the current image and only rechecks its visibility.
     */
    var searchButtonIcon: Int? = null
        set(value) {
            field = value
            this@ContactSearchBarView.findViewById<IconButton>(R.id.searchBarSearchIconButton).setIconContent(iconRes = field)
        }
    /**
     * Unlike searchButtonIcon, this setter also calls show on the additional button after setting
     * its icon.
     */
    var additionalButtonIcon: Int? = null
        set(value) {
            field = value
            this@ContactSearchBarView.findViewById<IconButton>(R.id.searchBarAdditionalIconButton).setIconContent(iconRes = field)
            this@ContactSearchBarView.findViewById<IconButton>(R.id.searchBarAdditionalIconButton).show()
        }
    /**
     * Both searchText and onSearchTextChanged use normalize, so listeners and readers see the
     * same form of the text.
     */
    private val normalizedSearchText: CharSequence
        get() = this@ContactSearchBarView.findViewById<EditText>(R.id.textSearchBarTextView).text.toString().normalize()

    /**
     * Reads true only for VISIBLE, so an INVISIBLE button reads false; setting false uses GONE,
     * which also gives up the button's layout space.
     */
    var additionalButtonVisible: Boolean
        get() = this@ContactSearchBarView.findViewById<ViewGroup>(R.id.searchBarAdditionalIconButton).visibility == View.VISIBLE
        set(value) = this@ContactSearchBarView.findViewById<ViewGroup>(R.id.searchBarAdditionalIconButton).setVisibility(if (value) View.VISIBLE else View.GONE)
    var searchButtonVisible: Boolean
        get() = this@ContactSearchBarView.findViewById<ViewGroup>(R.id.searchBarSearchIconButton).visibility == View.VISIBLE
        set(value) = this@ContactSearchBarView.findViewById<ViewGroup>(R.id.searchBarSearchIconButton).setVisibility(if (value) View.VISIBLE else View.GONE)
    var searchHint: CharSequence
        get() = this@ContactSearchBarView.findViewById<EditText>(R.id.textSearchBarTextView).hint
        set(value) {
            this@ContactSearchBarView.findViewById<EditText>(R.id.textSearchBarTextView).hint = value
        }
    /**
     * Set by the owner; the keyboard-hiding scroll listener goes onto whatever list is stored here
     * when the delayed task in onKeyboardShown runs.
     */
    var attachedRecyclerView: RecyclerView? = null

    // Hides the keyboard and unregisters itself on the first scroll of the attached list.
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // Any scroll, even one only along dx, triggers this; if the context is not an Activity
        // nothing is hidden, but the listener still removes itself.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            LoggingUtils.logDebug("ContactSearchBarView", "onScrolled: hideKeyboard")
            (context as? Activity)?.let { KeyboardUtils.hideKeyboard(it) }
            attachedRecyclerView?.removeOnScrollListener(this)
        }
    }
    /**
     * Has no backing field; each read takes the field's current text through normalizedSearchText.
     */
    val searchText: CharSequence
        get() = normalizedSearchText

    init {

        // Inflation has to come first, because setupAttrs and every lookup below find the inflated
        // children by id.
        View.inflate(context, R.layout.common_view_search_bar, this)

        setupAttrs(attrs)

        // On phones, both buttons are capped at the shared button-width dimension.
        if (DeviceUtils2.isPhone(this@ContactSearchBarView.context)) {
            this@ContactSearchBarView.findViewById<IconButton>(R.id.searchBarSearchIconButton).maxWidth = context.resources.getDimensionPixelSize(R.dimen.lib_search_bar_buttons_width)
            this@ContactSearchBarView.findViewById<IconButton>(R.id.searchBarAdditionalIconButton).maxWidth = context.resources.getDimensionPixelSize(R.dimen.lib_search_bar_buttons_width)
        }

        // The search button's mode is kept only in its label. The click handler compares that
        // label with common_search and common_cancel; setSearchButtonContent shows it only on
        // tablets.
        setSearchButtonContent(textRes = R.string.common_search)
        setBackgroundColor(ContextCompat.getColor(context, R.color.darkPrimaryColor))
        (if (DeviceUtils2.isTablet(context)) R.dimen.default_padding_x0_5 else R.dimen.default_padding_x0_5).let {
            context.resources.getDimensionPixelSize(it)
        }.apply {
            setPadding(this, this, this, this)
        }
        // Focus changes of the text field reach the listener through onFocusChange.
        this@ContactSearchBarView.findViewById<EditText>(R.id.textSearchBarTextView).setOnFocusChangeListener(this)
        this@ContactSearchBarView.findViewById<IconButton>(R.id.searchBarSearchIconButton).setOnClickListener {
            context.let {
                if (it is Activity) {
                    // In search mode with text, this hides the keyboard and switches to cancel
                    // mode without touching the text; in search mode with empty text, a tap does
                    // nothing.
                    if ((this@ContactSearchBarView.findViewById<IconButton>(R.id.searchBarSearchIconButton).text == it.getString(R.string.common_search)) &&
                            (this@ContactSearchBarView.findViewById<EditText>(R.id.textSearchBarTextView).text.isNotEmpty())) {
                        KeyboardUtils.hideKeyboard(it)
                        showCancelButton()
                    } else if (this@ContactSearchBarView.findViewById<IconButton>(R.id.searchBarSearchIconButton).text == it.getString(R.string.common_cancel)) {
                        KeyboardUtils.hideKeyboard(it)
                        // While attached, clearing the text fires onTextChanged, which shows the
                        // cancel button for empty text; showSearchButton has to run after this to
                        // leave the bar in search mode.
                        this@ContactSearchBarView.findViewById<EditText>(R.id.textSearchBarTextView).setText("")
                        showSearchButton()
                        // Moving focus to the dummy view takes focus off the field, so if the
                        // field had focus the listener gets onFocusChanged with false.
                        this@ContactSearchBarView.findViewById<View>(R.id.dummyFocusSearchBarView).requestFocus()
                    }
                }
            }
        }
        // The keyboard's Done action acts like a tap on the search button; returning false lets
        // the editor's default Done handling run as well.
        this@ContactSearchBarView.findViewById<EditText>(R.id.textSearchBarTextView).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                this@ContactSearchBarView.findViewById<IconButton>(R.id.searchBarSearchIconButton).callOnClick()
            }
            return@setOnEditorActionListener false
        }
        this@ContactSearchBarView.findViewById<IconButton>(R.id.searchBarAdditionalIconButton).setOnClickListener {
            listener?.onAdditionalButtonClick(this@ContactSearchBarView)
        }
    }

    /**
     * Reads the bar's own styleable: the hint only if one is given, the search button visible and
     * the additional button hidden by default. It then passes the same attribute set to each
     * IconButton with this view's indices, so each button takes its own text, color, size and
     * icon.
     */
    private fun setupAttrs(attrs: AttributeSet?) {
        this@ContactSearchBarView.context.obtainStyledAttributes(attrs, R.styleable.ContactSearchBarView).run {
            getString(R.styleable.ContactSearchBarView_hintSearchBar)?.let { searchHint = it }
            searchButtonVisible = getBoolean(R.styleable.ContactSearchBarView_searchButtonVisible, true)
            additionalButtonVisible = getBoolean(R.styleable.ContactSearchBarView_additionalButtonVisible, false)
            this@ContactSearchBarView.findViewById<IconButton>(R.id.searchBarSearchIconButton).applyAttributes(
                    attributes = attrs,
                    attrsStyleableRes = R.styleable.ContactSearchBarView,
                    textAttr = R.styleable.ContactSearchBarView_searchButtonText,
                    textColorAttr = R.styleable.ContactSearchBarView_searchButtonTextColor,
                    textSizeAttr = R.styleable.ContactSearchBarView_searchButtonTextSize,
                    iconAttr = R.styleable.ContactSearchBarView_searchButtonIcon)
            this@ContactSearchBarView.findViewById<IconButton>(R.id.searchBarAdditionalIconButton).applyAttributes(
                    attributes = attrs,
                    attrsStyleableRes = R.styleable.ContactSearchBarView,
                    textAttr = R.styleable.ContactSearchBarView_additionalButtonText,
                    textColorAttr = R.styleable.ContactSearchBarView_additionalButtonTextColor,
                    textSizeAttr = R.styleable.ContactSearchBarView_additionalButtonTextSize,
                    iconAttr = R.styleable.ContactSearchBarView_additionalButtonIcon)

            // The TypedArray is recycled only after its last read.
            recycle()
        }
    }

    /**
     * Waits 2000 ms before arming the scroll listener, so scrolls in that window leave the
     * keyboard open; removing before adding keeps a single registration when the keyboard is shown
     * more than once.
     */
    override fun onKeyboardShown() {
        postDelayed({
            attachedRecyclerView?.removeOnScrollListener(scrollListener)
            attachedRecyclerView?.addOnScrollListener(scrollListener)
        }, 2000)
    }

    override fun onKeyboardHidden() {

    }

    /**
     * While attached, emptying the text runs onTextChanged and puts the button in cancel mode; the
     * keyboard is then opened on the field.
     */
    fun clearSearchText() {
        this@ContactSearchBarView.findViewById<EditText>(R.id.textSearchBarTextView).setText("")
        KeyboardUtils.showKeyboard(context, this@ContactSearchBarView.findViewById<EditText>(R.id.textSearchBarTextView))
    }

    fun resetToCancelState() {
        showCancelButton()
    }

    /**
     * Tablets only; on phones this call changes nothing.
     */
    fun setAdditionalButtonContent(@StringRes textRes: Int? = null, text: String? = null) {
        if (DeviceUtils2.isTablet(context)) {
            this@ContactSearchBarView.findViewById<IconButton>(R.id.searchBarAdditionalIconButton).setTextContent(textRes = textRes, text = text)
        }
    }

    /**
     * Cancel mode is the cancel label plus the close icon, and the click handler checks only the
     * label.
     */
    fun showCancelButton() {
        setSearchButtonContent(textRes = R.string.common_cancel)
        this@ContactSearchBarView.findViewById<IconButton>(R.id.searchBarSearchIconButton).setIconContent(iconRes = R.drawable.ic_close_blue_48dp)
    }

    /**
     * Search mode sets the check icon as well, whereas the setup in init sets only the search
     * label.
     */
    fun showSearchButton() {
        setSearchButtonContent(textRes = R.string.common_search)
        this@ContactSearchBarView.findViewById<IconButton>(R.id.searchBarSearchIconButton).setIconContent(iconRes = R.drawable.ic_check_blue_48dp)
    }

    /**
     * textRes wins over text. On phones, when both are null, the label becomes empty, which
     * matches neither mode in the click handler, so taps do nothing.
     */
    fun setSearchButtonContent(@StringRes textRes: Int? = null, text: String? = null) {
        if (DeviceUtils2.isTablet(context)) {
            this@ContactSearchBarView.findViewById<IconButton>(R.id.searchBarSearchIconButton).setTextContent(textRes = textRes, text = text)
        } else {
            // Phones keep the label hidden, but the click handler still reads the mode from it.
            this@ContactSearchBarView.findViewById<IconButton>(R.id.searchBarSearchIconButton).text = textRes?.let { context.getString(it) } ?: text ?: ""
        }
    }

    //region from View.OnFocusChangeListener
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        listener?.onFocusChanged(this@ContactSearchBarView, hasFocus = hasFocus)
    }
    //endregion

    //region from TextWatcher
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Example: with a listener that returns false, typing "a" reports the normalized "a" and shows
     * the search button; deleting it back to "" shows the cancel button without asking the
     * listener.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        listener?.onSearchTextChanged(this@ContactSearchBarView, searchText = s.toString().normalize())
        if (s.isNullOrEmpty() || listener?.shouldShowCancelButton(this@ContactSearchBarView) == true) {
            showCancelButton()
        } else {
            showSearchButton()
        }
    }
    //endregion

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach adds the watcher once, and onDetachedFromWindow removes it, so the watcher
        // is never registered twice.
        this@ContactSearchBarView.findViewById<EditText>(R.id.textSearchBarTextView).addTextChangedListener(this@ContactSearchBarView)
        (context as? KeyboardAwareActivity)?.addKeyboardLayoutListener(this)
    }

    /**
     * Unregisters in the reverse order of onAttachedToWindow before the superclass detaches.
     */
    override fun onDetachedFromWindow() {
        (context as? KeyboardAwareActivity)?.removeKeyboardLayoutListener(this)
        this@ContactSearchBarView.findViewById<EditText>(R.id.textSearchBarTextView).removeTextChangedListener(this)
        super.onDetachedFromWindow()
    }
}
