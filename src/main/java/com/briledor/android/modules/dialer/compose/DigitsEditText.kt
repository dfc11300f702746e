package com.briledor.android.modules.dialer.compose

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/** The number field of the keypad: it takes focus and a caret, but never opens the soft keyboard. */
class DigitsEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {
    init {
        showSoftInputOnFocus = false
    }
}
