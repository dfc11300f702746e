/*
 * Draws an adaptive icon's two layers clipped to a rounded rectangle of the view's size. The
 * setters store the layers, radius, velocity and factors. onDraw sizes each layer by the inset and
 * its velocity-scaled growth, and offsets it by velocity times its shift factor.
 */
package com.briledor.android.modules.launcher.icon.adaptive

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import app.launcher.anim.FloatDelegate
import app.launcher.anim.ViewProperty
import kotlin.math.hypot
import kotlin.math.min

/**
 * Draws the two layers of an adaptive icon inside a rounded square. While the view moves, the
 * velocity (-1..1 on each axis) shifts and enlarges each layer by its own factors, so that the
 * foreground moves against the background (parallax).
 */
class AdaptiveIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private var backgroundLayer: Drawable? = null
    private var foregroundLayer: Drawable? = null

    private var radius by ViewProperty(0f)
    private var horizontalVelocity by ViewProperty(0f)
    private var verticalVelocity by ViewProperty(0f)

    // Translate and scale factors, fractions of the view size kept within 0..1
    private var foregroundShift by FloatDelegate(0f)
    private var backgroundShift by FloatDelegate(0f)
    private var foregroundGrowth by FloatDelegate(0f)
    private var backgroundGrowth by FloatDelegate(0f)

    private val clipPath = Path()
    private val clipRect = RectF()

    fun setIcon(icon: AdaptiveIconDrawable) {
        backgroundLayer = icon.background
        foregroundLayer = icon.foreground
        invalidate()
    }

    /**
     * Unlike the factor setters, this setter and the velocity setters call no invalidate in this
     * class.
     */
    fun setCornerRadius(cornerRadius: Float) {
        radius = cornerRadius
    }

    fun setVelocityX(velocity: Float) {
        // Clamping keeps each axis within -1..1; for example, 2.5 is stored as 1.
        horizontalVelocity = velocity.coerceIn(-1f, 1f)
    }

    fun setVelocityY(velocity: Float) {
        verticalVelocity = velocity.coerceIn(-1f, 1f)
    }

    fun setForegroundTranslateFactor(factor: Float) {
        foregroundShift = factor
        invalidate()
    }

    fun setBackgroundTranslateFactor(factor: Float) {
        backgroundShift = factor
        invalidate()
    }

    fun setForegroundScaleFactor(factor: Float) {
        foregroundGrowth = factor
        invalidate()
    }

    fun setBackgroundScaleFactor(factor: Float) {
        backgroundGrowth = factor
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // An unmeasured view has nothing to clip or scale against, so drawing is skipped.
        if (width == 0 || height == 0) return

        clipRect.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW)

        // Saving before the clip and restoring afterwards keeps the rounded clip from reaching
        // whatever draws after this onDraw.
        val saveCount = canvas.save()
        canvas.clipPath(clipPath)
        drawLayer(canvas, backgroundLayer, backgroundShift, backgroundGrowth)
        drawLayer(canvas, foregroundLayer, foregroundShift, foregroundGrowth)
        canvas.restoreToCount(saveCount)
    }

    private fun drawLayer(canvas: Canvas, layer: Drawable?, translateFactor: Float, scaleFactor: Float) {
        layer ?: return
        // A layer is larger than the icon by the adaptive inset on each side (108dp for 72dp).
        val inset = AdaptiveIconDrawable.getExtraInsetFraction()
        // With an inset of 0.25, growth 0.1 and velocity (0.6, 0.8), hypot is 1, so scale = 1.5 ×
        // 1.1 = 1.65. At rest the layer is 1.5 times the view, and min caps a diagonal speed such
        // as (1, 1) at 1.
        val scale = (1f + 2f * inset) * (1f + scaleFactor * min(1f, hypot(horizontalVelocity, verticalVelocity)))
        val layerWidth = width * scale
        val layerHeight = height * scale
        // The layer is centred, then moved by velocity × shift × size; for a 100 px wide view,
        // velocity 0.5 and shift 0.1 move it 5 px right.
        val left = (width - layerWidth) / 2f + horizontalVelocity * translateFactor * width
        val top = (height - layerHeight) / 2f + verticalVelocity * translateFactor * height
        layer.setBounds(left.toInt(), top.toInt(), (left + layerWidth).toInt(), (top + layerHeight).toInt())
        layer.draw(canvas)
    }
}
