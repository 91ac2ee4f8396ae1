/*
 * Stand-in for AvatarDrawable of the AvatarView library (com.goodayapps.widget), which is served by
 * no registry reachable here. Draws a round avatar: an image cropped to a circle, or the placeholder
 * text on a coloured circle, inside an optional border ring; "volumetric" adds a soft light from
 * the top over the chosen layer.
 */
package com.goodayapps.widget

import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap
import kotlin.math.min

class AvatarDrawable : Drawable() {

    enum class Volumetric { ALL, NONE, PLACEHOLDER, DRAWABLE }

    var image: Drawable? = null
    var placeholderText: String = ""
    var textColor: Int = Color.WHITE
    var backgroundPlaceholderColor: Int = Color.TRANSPARENT
    var textSizePercentage: Float = 0.8f
    var textTypeface: Typeface? = null
    var borderColor: Int = Color.TRANSPARENT
    var borderWidth: Int = 0
    var volumetricType: Volumetric = Volumetric.NONE

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas) {
        val size = min(bounds.width(), bounds.height()).toFloat()
        if (size <= 0f) return
        val cx = bounds.exactCenterX()
        val cy = bounds.exactCenterY()
        val radius = size / 2f
        val inner = radius - borderWidth
        paint.shader = null
        paint.style = Paint.Style.FILL
        if (borderWidth > 0) {
            paint.color = borderColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = borderWidth.toFloat()
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, paint)
            paint.style = Paint.Style.FILL
        }
        val picture = image
        if (picture != null) {
            val side = (inner * 2).toInt().coerceAtLeast(1)
            val bitmap = if (picture is BitmapDrawable && picture.bitmap != null) {
                android.graphics.Bitmap.createScaledBitmap(picture.bitmap, side, side, true)
            } else {
                picture.toBitmap(side, side)
            }
            paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
                setLocalMatrix(android.graphics.Matrix().apply { setTranslate(cx - inner, cy - inner) })
            }
            canvas.drawCircle(cx, cy, inner, paint)
            paint.shader = null
        } else {
            paint.color = backgroundPlaceholderColor
            canvas.drawCircle(cx, cy, inner, paint)
            // The text fills textSizePercentage of the circle's width, at most.
            paint.color = textColor
            paint.typeface = textTypeface
            paint.textAlign = Paint.Align.CENTER
            paint.textSize = inner
            val width = paint.measureText(placeholderText)
            if (width > 0f) paint.textSize = min(inner, inner * textSizePercentage * inner * 2 / width / 2)
            canvas.drawText(placeholderText, cx, cy - (paint.descent() + paint.ascent()) / 2, paint)
        }
        val lit = when (volumetricType) {
            Volumetric.ALL -> true
            Volumetric.NONE -> false
            Volumetric.PLACEHOLDER -> picture == null
            Volumetric.DRAWABLE -> picture != null
        }
        if (lit) {
            paint.shader = LinearGradient(
                cx, cy - inner, cx, cy + inner, 0x40FFFFFF, 0x14000000, Shader.TileMode.CLAMP
            )
            canvas.drawCircle(cx, cy, inner, paint)
            paint.shader = null
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
