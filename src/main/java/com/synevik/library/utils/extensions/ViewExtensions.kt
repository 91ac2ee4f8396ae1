/*
 * View and Context helpers for the chat UI: dp and resource conversions, a contrasting text
 * colour, fading a view in, detaching it, finding its LifecycleOwner, loading images through
 * Coil's ImageView extension, drawing text into a bitmap, trimming text and setting the status bar
 * colour. A view's context may be a wrapper, so the helpers that need an Activity walk the
 * ContextWrapper chain to reach one.
 */
package com.synevik.library.utils.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import coil.load
import com.synevik.library.utils.uri.SUri

/**
 * Rounds to the nearest px: 3 dp at density 1.5 is 4.5, which Math.round makes 5.
 */
fun Context.dpToPx(dp: Int): Int = Math.round(dp * resources.displayMetrics.density)

/**
 * The Float overload keeps the fraction, with no rounding.
 */
fun Context.dpToPx(dp: Float): Float = dp * resources.displayMetrics.density

fun Context.getDimensionPx(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

fun Context.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

/** Dark text on a light background, white text on a dark one. */
fun @receiver:ColorInt Int.contrastTextColor(): Int =
    if (ColorUtils.calculateLuminance(this) > 0.5) 0xDE000000.toInt() else 0xFFFFFFFF.toInt()

/**
 * Alpha is set to 0 before the view is made visible, so the fade always starts from transparent,
 * even for a view already shown.
 */
fun View.showAnimated(duration: Long) {
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(duration).start()
}

fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

/**
 * An index outside 0 until childCount, including a negative one, gives null instead of an
 * exception.
 */
fun ViewGroup.childAtOrNull(index: Int): View? = if (index in 0 until childCount) getChildAt(index) else null

/** The view tree's owner, else the activity the context wraps (before the view is attached). */
fun View.findLifecycleOwner(): LifecycleOwner {
    // Before the view is attached the tree lookup gives null, so the search moves on to the
    // context chain.
    ViewTreeLifecycleOwner.get(this)?.let { return it }
    var base: Context? = context
    // An Activity is a ContextWrapper, so an activity that is a LifecycleOwner ends the walk. A
    // context that is not a wrapper skips the loop and reaches the throw.
    while (base is ContextWrapper) {
        if (base is LifecycleOwner) return base
        base = base.baseContext
    }
    throw IllegalStateException("No LifecycleOwner for $this")
}

fun ImageView.loadUrl(url: String?) {
    load(url)
}

fun ImageView.loadUri(uri: SUri) {
    load(uri.toUri())
}

fun ImageView.loadImage(url: String) {
    load(url)
}

/** A square bitmap of the background colour with the text centred on it (sizes in px). */
fun String.createTextBitmap(@ColorInt textColor: Int, @ColorInt backgroundColor: Int, textSize: Int, size: Int): Bitmap {
    // For example, size 96 and textSize 40 give a 96 px square filled with backgroundColor, with
    // the text centred both ways by the same baseline shift as the avatar.
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(backgroundColor)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        this.textSize = textSize.toFloat()
        textAlign = Paint.Align.CENTER
    }
    canvas.drawText(this, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint)
    return bitmap
}

/** The text trimmed, or null when it is null or blank. */
fun String?.normalize(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

fun Context.showToast(@StringRes message: Int) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.setStatusBarColor(@ColorInt color: Int) {
    var base: Context? = this
    // Stops at the first Activity in the chain. When the chain holds none, the call does nothing.
    while (base is ContextWrapper && base !is Activity) base = base.baseContext
    (base as? Activity)?.window?.statusBarColor = color
}
