/*
 * Stand-in for AvatarView of the AvatarView library (com.goodayapps.widget), which is served by no
 * registry reachable here. An ImageView that shows an AvatarDrawable: the loaded image in a circle,
 * or the placeholder text (initials) on a coloured circle. Only the setters the project calls.
 */
package com.goodayapps.widget

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class AvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    // Null while the ImageView constructor runs (it may set a drawable before this class's init).
    private var avatar: AvatarDrawable? = null

    init {
        avatar = AvatarDrawable()
        super.setImageDrawable(avatar)
    }

    /** A loaded image replaces the placeholder; null brings the placeholder back. */
    override fun setImageDrawable(drawable: Drawable?) {
        val avatar = avatar
        if (avatar == null || drawable === avatar) return super.setImageDrawable(drawable)
        avatar.image = drawable
        super.setImageDrawable(null)
        super.setImageDrawable(avatar)
    }

    fun setTextColor(color: Int) = update { textColor = color }

    fun setBackgroundPlaceholderColor(color: Int) = update { backgroundPlaceholderColor = color }

    fun setTextSizePercentage(percentage: Float) = update { textSizePercentage = percentage }

    fun setPlaceholderText(text: String) = update { placeholderText = text }

    fun setVolumetricType(type: AvatarDrawable.Volumetric) = update { volumetricType = type }

    fun setTextTypeface(typeface: Typeface?) = update { textTypeface = typeface }

    fun setBorderColor(color: Int) = update { borderColor = color }

    fun setBorderWidth(width: Int) = update { borderWidth = width }

    private fun update(change: AvatarDrawable.() -> Unit) {
        avatar?.change()
        invalidate()
    }
}
