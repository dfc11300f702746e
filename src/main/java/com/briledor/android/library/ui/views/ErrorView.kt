/*
 * Shows an error message with an optional retry button inflated from a layout, and reports retry
 * clicks to a registered callback along with the current errorId. showError and showErrorData set
 * the message, the button label and its visibility, and store the id that a later click passes on.
 */
package com.briledor.android.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.briledor.android.library.ui.IconButton

import app.resources.DialogLayoutIds
import app.resources.DialogViewIds
import app.util.ErrorData

class ErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    private var errorClickListener: ((errorId: Int) -> Unit)? = null
    var errorId: Int = -1

    init {
        setupViews()
    }

    fun setupViews() {
        inflate(getContext(), DialogLayoutIds.common_view_error, this)
        // The lambda reads errorClickListener and errorId at click time, so a listener set later,
        // or a new id from showError, takes effect without rewiring the button.
        findViewById<IconButton>(DialogViewIds.retryButton).setOnClickListener {
            errorClickListener?.invoke(errorId)
        }
    }

    fun showError(
        errorId: Int = -1,
        textRes: Int? = null,
        text: String? = null,
        buttonTextRes: Int? = null,
        buttonText: String? = null,
        retryVisible: Boolean = true
    ) {
        val retryButton = findViewById<IconButton>(DialogViewIds.retryButton)
        retryButton.visibility = if (retryVisible) View.VISIBLE else View.GONE
        this.errorId = errorId
        // A literal string wins over a resource id. When both are null, the previous message stays
        // on screen.
        when {
            text != null -> findViewById<TextView>(DialogViewIds.errorTextView).text = text
            textRes != null -> findViewById<TextView>(DialogViewIds.errorTextView).setText(textRes)
        }
        when {
            buttonText != null -> retryButton.setTextContent(text = buttonText)
            buttonTextRes != null -> retryButton.setText(buttonTextRes)
        }
    }

    fun showErrorData(errorData: ErrorData) {
        showError(
            errorId = errorData.id,
            textRes = null,
            text = errorData.getText(context),
            buttonTextRes = null,
            buttonText = errorData.getButtonText(context),
            retryVisible = errorData.isButtonVisible
        )
    }

    fun setOnErrorViewClickListener(listener: (Int) -> Unit) {
        errorClickListener = listener
    }
}
