/*
 * Displays an app icon either as a plain image in an `ImageView` or, on tablets running API 26 or
 * later when given an `AdaptiveIconDrawable`, in an `AdaptiveIconView`. The adaptive view is
 * created on first use and placed over the whole frame. Every setter stores the image first and
 * then switches visibility, so that only the view just updated is shown and the contact icon view
 * is always hidden.
 */
package com.briledor.android.modules.launcher.icon

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.briledor.android.launcher.R
import app.util.DeviceUtils2
import com.briledor.android.modules.launcher.icon.adaptive.AdaptiveIconView
import f.e.a.b.n.ui.hide
import f.e.a.b.n.ui.show

class IconView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * This stays null until the first adaptive drawable arrives, which is why the show and hide
     * calls use `?.`.
     */
    private var adaptiveIconView: AdaptiveIconView? = null

    /**
     * This must run before the `findViewById` property initializers below, since Kotlin runs
     * initializers in declaration order and the views only exist after inflation.
     */
    init {
        inflate(context, R.layout.launcher_view_icon, this)
    }

    private val iconImageView: ImageView = findViewById(R.id.iconImageView)
    private val iconContactIconView: View = findViewById(R.id.iconContactIconView)
    private val rootLayout: View = findViewById(R.id.rootLayout)

    private fun showAdaptiveIcon() {
        iconImageView.hide(View.GONE)
        adaptiveIconView?.show()
        iconContactIconView.hide(View.GONE)
    }

    private fun showImage() {
        iconImageView.show()
        adaptiveIconView?.hide(View.GONE)
        iconContactIconView.hide(View.GONE)
    }

    /**
     * Sizes `rootLayout` rather than this frame. Reassigning `layoutParams` is what triggers a new
     * layout pass.
     */
    fun setRootSize(width: Int, height: Int) {
        val layoutParams = rootLayout.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        rootLayout.layoutParams = layoutParams
    }

    /**
     * Returns a bitmap only when the image view holds a `BitmapDrawable`, and null otherwise. The
     * adaptive path never writes to the image view.
     */
    val bitmap: Bitmap?
        get() {
            val bitmapDrawable = iconImageView.drawable as? BitmapDrawable
            return bitmapDrawable?.bitmap
        }

    fun setImageBitmap(bitmap: Bitmap) {
        iconImageView.setImageBitmap(bitmap)
        showImage()
    }

    fun setImageDrawable(drawable: Drawable?) {
        // When all three conditions hold, the drawable goes to the adaptive view. Any other
        // drawable, including null, goes to the image view instead.
        if (DeviceUtils2.isTablet(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable is AdaptiveIconDrawable) {
            adaptiveIconView?.let {
                it.setIcon(drawable)
            } ?: AdaptiveIconView(context).also {
                adaptiveIconView = it
                it.id = R.id.card_view
                it.setIcon(drawable)
                // The 16 dp radius is converted to pixels, so a display density of 2 gives 32 px.
                it.setCornerRadius(16f * it.resources.displayMetrics.density)
                it.setVelocityX(0.0f)
                it.setVelocityY(0.0f)
                it.setForegroundTranslateFactor(0.1f)
                it.setBackgroundTranslateFactor(0.08f)
                it.setForegroundScaleFactor(0.2f)
                it.setBackgroundScaleFactor(0.3f)
                addView(adaptiveIconView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
            showAdaptiveIcon()
        } else {
            iconImageView.setImageDrawable(drawable)
            showImage()
        }
    }

    fun setImageResource(resId: Int) {
        iconImageView.setImageResource(resId)
        showImage()
    }
}
