/*
 * Shows a button made of a text label and an icon from an inflated layout, and hides each part
 * when it has no content. setTextContent and setIconContent set the label and icon and both
 * recompute visibility. applyAttributes feeds XML attributes into those same methods. It defaults
 * to this class's own styleable but accepts another styleable and other indices, which
 * ContactSearchBarView uses to style its two buttons from its own attributes.
 */
package com.briledor.android.library.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.briledor.android.launcher.R
import app.util.DensityUtils

class IconButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.common_icon_button, this)

        // Attributes are applied before the size defaults below, and only when attrs is non-null.
        applyAttributes(attributes = attrs)

        // A minimum of 0 or less counts as unset and becomes 48 dp high and 90 dp wide.
        if (minHeight <= 0) {
            minHeight = DensityUtils.dpToPx(context, 48)
        }
        if (minWidth <= 0) {
            minWidth = DensityUtils.dpToPx(context, 90)
        }
        // Raises elevation on press and lowers it on release or cancel. Returning false lets normal
        // click handling still run.
        setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    elevation = context.resources.getDimension(R.dimen.default_padding_x0_5)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    elevation = context.resources.getDimension(R.dimen.default_padding_x0_125)
                }
            }
            false
        }
    }

    /**
     * Goes through setTextContent, so it also updates the label's visibility; assigning text
     * directly leaves visibility as it is.
     */
    fun setText(@StringRes res: Int) {
        setTextContent(textRes = res)
    }

    var text: CharSequence
        get() = this@IconButton.findViewById<TextView>(R.id.iconButtonTextTextView).text
        set(value) {
            this@IconButton.findViewById<TextView>(R.id.iconButtonTextTextView).text = value
        }

    /**
     * textRes takes precedence, and text is ignored when both are given. The label is GONE when
     * its trimmed text is empty, so "  " hides it; with both arguments null the text stays and
     * only visibility is recomputed.
     */
    fun setTextContent(@StringRes textRes: Int? = null, text: String? = null) {
        textRes?.apply { this@IconButton.findViewById<TextView>(R.id.iconButtonTextTextView).setText(textRes) }
                ?: text?.apply {
                    this@IconButton.findViewById<TextView>(R.id.iconButtonTextTextView).text = text
                }
        this@IconButton.findViewById<TextView>(R.id.iconButtonTextTextView).setVisibility(if (this@IconButton.findViewById<TextView>(R.id.iconButtonTextTextView).text.trim()
                        .isEmpty()) View.GONE else View.VISIBLE)
    }

    /**
     * Both arguments may apply, and drawable is set last, so it wins. The image is GONE whenever
     * it ends up with no drawable.
     */
    fun setIconContent(@DrawableRes iconRes: Int? = null, drawable: Drawable? = null) {
        iconRes?.apply {
            this@IconButton.findViewById<ImageView>(R.id.iconButtonIconImageView).setImageResource(iconRes)
        }
        drawable?.run {
            this@IconButton.findViewById<ImageView>(R.id.iconButtonIconImageView).setImageDrawable(drawable)
        }
        this@IconButton.findViewById<ImageView>(R.id.iconButtonIconImageView).setVisibility(if (this@IconButton.findViewById<ImageView>(R.id.iconButtonIconImageView).drawable == null) View.GONE else View.VISIBLE)
    }

    fun applyAttributes(
            attributes: AttributeSet?,
            attrsStyleableRes: IntArray = R.styleable.IconButton,
            @StyleableRes textAttr: Int = R.styleable.IconButton_text,
            @StyleableRes textColorAttr: Int = R.styleable.IconButton_textColor,
            @StyleableRes textSizeAttr: Int = R.styleable.IconButton_textSize,
            @StyleableRes iconAttr: Int = R.styleable.IconButton_icon) {

        // Null attributes change nothing. Only attributes present in the XML are applied, so unset
        // ones keep the layout's values.
        attributes?.let {
            context.obtainStyledAttributes(it, attrsStyleableRes).run {

                if (hasValue(textAttr))
                    // getString may return null, and in that case setTextContent keeps the current
                    // text.
                    setTextContent(text = getString(textAttr))
                if (hasValue(textColorAttr))
                    this@IconButton.findViewById<TextView>(R.id.iconButtonTextTextView).setTextColor(getColor(textColorAttr, Color.BLACK))
                if (hasValue(textSizeAttr))
                    this@IconButton.findViewById<TextView>(R.id.iconButtonTextTextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(textSizeAttr, 16).toFloat())
                if (hasValue(iconAttr))
                    setIconContent(drawable = getDrawable(iconAttr))

                recycle()
            }
        }
    }
}
