/*
 * Presents one panel in one of two modes. Loading mode shows the progress bar and hides the
 * button. Error mode shows a title, a message, optional throwable text and a button. Every show
 * method, and the data setter that picks one by mode, funnels into updateState, which writes the
 * properties in a fixed order so that later writes override earlier ones and then toggles the
 * button and the progress bar. The text properties read and write the inflated child views
 * directly, so init must inflate the layout before any of them is used.
 */
package com.briledor.android.library.ui.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import app.resources.DialogLayoutIds
import app.resources.DialogViewIds
import app.DimenRes
import app.util.DeviceUtils2
import app.util.LoggingUtils
import f.e.a.b.n.ui.hide
import f.e.a.b.n.ui.show

/**
 * A view with a title + message and a button. A loading progress is shown in loading mode.
 */
class LoadingErrorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : androidx.constraintlayout.widget.ConstraintLayout(context, attrs, defStyleAttr) {

    enum class Mode {
        LOADING, ERROR
    }

    /**
     * Value form of one updateState call. Only mode is required, and the loading path ignores the
     * throwable and button fields.
     */
    data class Data(
        val mode: Mode,
        val id: Int = -1,
        val titleRes: Int? = null,
        val title: CharSequence? = null,
        val messageRes: Int? = null,
        val message: CharSequence? = null,
        val buttonRes: Int? = null,
        val buttonText: CharSequence? = null,
        val throwable: Throwable? = null,
        val isButtonVisible: Boolean = false,
    )

    init {
        inflate(context, DialogLayoutIds.common_view_loading_error, this)

        /**
         * On tablets the button's left and right padding become default_padding_x2, while top and
         * bottom keep the layout values.
         */
        if (DeviceUtils2.isTablet(context)) {
            context.resources.getDimensionPixelSize(DimenRes.default_padding_x2).let {
                findViewById<Button>(DialogViewIds.buttonLoadingErrorButton).setPadding(
                    it,
                    findViewById<Button>(DialogViewIds.buttonLoadingErrorButton).paddingTop,
                    it,
                    findViewById<Button>(DialogViewIds.buttonLoadingErrorButton).paddingBottom
                )
            }
        }
    }

    /**
     * Blank text, including whitespace only, removes the view from layout with GONE. Any other
     * text makes it visible again.
     */
    fun TextView.hideIfEmpty() {
        if (text.isNullOrBlank()) {
            hide(View.GONE)
        } else {
            show()
        }
    }

    var data: Data? = null
        set(value) {
            LoggingUtils.logDebug("Gelog", "LoadingErrorView - : data=${value}")

            field = value
            // A null value is stored but leaves the views as they are.
            value?.let {
                if (value.mode == Mode.LOADING) {
                    showLoadingData(value)
                } else {
                    showErrorData(value)
                }
            }

        }

    var throwable: Throwable? = null
        set(value) {
            field = value
            // The throwable text shares the message view, so a non-blank throwable message
            // replaces whatever message or messageRes wrote. Otherwise that text stays and only
            // its visibility is rechecked.
            if (!value?.message.isNullOrBlank()) {
                findViewById<TextView>(DialogViewIds.throwableLoadingErrorTextView).text =
                    throwable!!.message
            }
            findViewById<TextView>(DialogViewIds.throwableLoadingErrorTextView).hideIfEmpty()
        }

    var title: CharSequence
        get() {
            return findViewById<TextView>(DialogViewIds.textLoadingErrorTextView).text
        }
        set(value) {
            findViewById<TextView>(DialogViewIds.textLoadingErrorTextView).apply {
                text = value
                hideIfEmpty()
            }
        }

    /**
     * A null id keeps the current title text but still rechecks visibility, so a blank title
     * written just before stays hidden.
     */
    var titleRes: Int? = null
        set(value) {
            value?.let { findViewById<TextView>(DialogViewIds.textLoadingErrorTextView).setText(it) }
            findViewById<TextView>(DialogViewIds.textLoadingErrorTextView).hideIfEmpty()
        }

    /**
     * Takes a color resource id, which ContextCompat resolves to a color on each assignment.
     */
    @ColorRes
    var titleTextColor: Int = Color.WHITE
        set(value) {
            findViewById<TextView>(DialogViewIds.textLoadingErrorTextView).setTextColor(
                ContextCompat.getColor(
                    context,
                    value
                )
            )
        }

    var message: CharSequence
        get() {
            return findViewById<TextView>(DialogViewIds.throwableLoadingErrorTextView).text
        }
        set(value) {
            findViewById<TextView>(DialogViewIds.throwableLoadingErrorTextView).apply {
                text = value
                hideIfEmpty()
            }
        }

    var messageRes: Int? = null
        set(value) {
            value?.let {
                findViewById<TextView>(DialogViewIds.throwableLoadingErrorTextView).setText(
                    it
                )
            }
            findViewById<TextView>(DialogViewIds.throwableLoadingErrorTextView).hideIfEmpty()
        }

    @ColorRes
    var messageTextColor: Int = Color.WHITE
        set(value) {
            findViewById<TextView>(DialogViewIds.throwableLoadingErrorTextView).setTextColor(
                ContextCompat.getColor(
                    context,
                    value
                )
            )
        }

    var buttonText: CharSequence
        get() {
            return findViewById<Button>(DialogViewIds.buttonLoadingErrorButton).text
        }
        set(value) {
            findViewById<Button>(DialogViewIds.buttonLoadingErrorButton).text = value
        }

    /**
     * A null id leaves the current button label in place.
     */
    var buttonRes: Int? = null
        set(value) {
            value?.let {
                findViewById<Button>(DialogViewIds.buttonLoadingErrorButton).setText(
                    it
                )
            }
        }

    /**
     * Called by the button's forwarding listener with the data property as it stands at click
     * time. showError and showLoading do not assign data, so it holds only what was last set
     * through the data setter.
     */
    var buttonOnClickListener: ((Data?) -> Unit)? = null
    var mode = Mode.LOADING
    var id: Int? = null

    /**
     * Exposes the button so callers can attach their own click listener. If one is attached before
     * updateState runs, the forwarding listener is never installed.
     */
    val loadingErrorButton: Button
        get() {
            return findViewById(DialogViewIds.buttonLoadingErrorButton)
        }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout, so the panel does not
     * shift when the button toggles.
     */
    fun setButtonVisible(visible: Boolean) {
        findViewById<Button>(DialogViewIds.buttonLoadingErrorButton).visibility =
            if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * @see updateState
     */
    fun showError(
        id: Int,
        titleRes: Int?,
        title: CharSequence?,
        messageRes: Int?,
        message: CharSequence?,
        throwable: Throwable?,
        buttonRes: Int?,
        buttonText: CharSequence?,
        buttonVisible: Boolean
    ) {
        updateState(
            mode = Mode.ERROR,
            id = id,
            titleRes = titleRes,
            title = title,
            messageRes = messageRes,
            message = message,
            throwable = throwable,
            buttonRes = buttonRes,
            buttonText = buttonText,
            buttonVisible = buttonVisible
        )
    }

    fun showErrorData(data: Data) {
        showError(
            data.id,
            data.titleRes,
            data.title,
            data.messageRes,
            data.message,
            data.throwable,
            data.buttonRes,
            data.buttonText,
            data.isButtonVisible
        )
    }

    /**
     * Clears any throwable and hides the button. Because buttonRes and buttonText are passed as
     * null, the label from an earlier error stays on the hidden button.
     */
    fun showLoading(
        id: Int = -1,
        @StringRes titleRes: Int? = null,
        title: CharSequence? = null,
        @StringRes messageRes: Int? = null,
        message: CharSequence? = null,
    ) {
        updateState(
            mode = Mode.LOADING,
            id = id,
            titleRes = titleRes,
            title = title,
            messageRes = messageRes,
            message = message,
            throwable = null,
            buttonRes = null,
            buttonText = null,
            buttonVisible = false
        )
    }

    fun showLoadingData(data: Data) {
        showLoading(
            data.id,
            data.titleRes,
            data.title,
            data.messageRes,
            data.message
        )
    }

    /**
     * @param throwable the message of the throwable, if not blank, replaces the message.
     * @param titleRes resource id of title. Has also priority over [title].
     * @param messageRes resource id of message. Has also priority over [message].
     * @param buttonRes resource id of button text. [buttonText] has priority over it.
     * A click on the button is forwarded to [buttonOnClickListener], unless the button already has a click listener.
     */
    fun updateState(
        mode: Mode,
        id: Int,
        @StringRes titleRes: Int?,
        title: CharSequence?,
        @StringRes messageRes: Int?,
        message: CharSequence?,
        throwable: Throwable?,
        @StringRes buttonRes: Int?,
        buttonText: CharSequence?,
        buttonVisible: Boolean
    ) {
        this.mode = mode
        this.id = id

        // The order of these writes sets priority. title is written first and a non-null titleRes
        // then replaces it, so title "A" together with a resource id shows the resource string.
        // messageRes likewise replaces message, and a non-blank throwable message replaces both. A
        // null title or message becomes empty text, which clears stale text and hides that view.
        this.title = title ?: ""
        this.titleRes = titleRes
        this.message = message ?: ""
        this.messageRes = messageRes
        this.throwable = throwable
        this.buttonRes = buttonRes
        buttonText?.let { this.buttonText = it }

        this.setButtonVisible(buttonVisible)

        // Like the button, the spinner becomes INVISIBLE rather than GONE, so its space is kept in
        // error mode.
        findViewById<ProgressBar>(DialogViewIds.loadingLoadingErrorProgressBar).visibility =
            if (mode == Mode.LOADING) View.VISIBLE else View.INVISIBLE

        // The forwarding listener is installed only when the button has none, so it is set once
        // and never replaces a listener a caller attached.
        if (!findViewById<Button>(DialogViewIds.buttonLoadingErrorButton).hasOnClickListeners()) {
            findViewById<Button>(DialogViewIds.buttonLoadingErrorButton)?.setOnClickListener {
                buttonOnClickListener?.invoke(data)
            }
        }
    }
}
