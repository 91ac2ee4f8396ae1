/*
 * Shared helpers for the chat screens: a retry loop for suspending IO calls, formatting and
 * parsing of times and dates, filling string resources with styled texts, initials, round avatar
 * bitmaps and an avatar load through Coil's image loader. Each function stands alone and keeps no
 * state between calls. Each date function builds its own SimpleDateFormat on every call.
 */
package com.synevik.library.utils.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import androidx.annotation.StringRes
import androidx.core.graphics.ColorUtils
import coil.Coil
import coil.request.ImageRequest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/** Runs block, retrying on an exception up to times attempts in all (the last one throws). */
suspend fun <T> retryIO(times: Int, block: suspend () -> T): T {
    // With times = 3, the first two attempts each swallow an exception and wait 300 ms. The third
    // runs outside the loop, so its exception reaches the caller. With times of 1 or less the loop
    // runs zero times and block runs once.
    repeat(times - 1) {
        try {
            return block()
        } catch (e: Exception) {
            delay(300L)
        }
    }
    return block()
}

/**
 * Formats epoch milliseconds in the device's locale and default time zone, using the pattern as
 * given.
 */
fun Long.formatTime(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(this))

fun Long.toFormattedTime(): String = formatTime("HH:mm")

fun Long.toDisplayTime(): String = toFormattedTime()

/**
 * Tries the patterns in the order given and returns the first parse that succeeds. It gives null
 * when none parses or no pattern is passed.
 */
fun String.parseDate(vararg patterns: String): Date? = patterns.firstNotNullOfOrNull { pattern ->
    try {
        SimpleDateFormat(pattern, Locale.US).parse(this)
    } catch (e: Exception) {
        null
    }
}

/**
 * A null date gives the empty string rather than an exception.
 */
fun Date?.formatDate(pattern: String): String = this?.let { SimpleDateFormat(pattern, Locale.US).format(it) } ?: ""

/** The string resource with %1$s, %2$s … replaced by the given (possibly styled) texts. */
fun formatSpanned(context: Context, @StringRes res: Int, vararg args: CharSequence): CharSequence {
    val builder = SpannableStringBuilder(context.getString(res))
    // Only the first occurrence of each placeholder is replaced, and an arg with no placeholder is
    // skipped. Replacing inside the builder keeps the arg's spans.
    args.forEachIndexed { i, arg ->
        val key = "%${i + 1}\$s"
        val at = builder.indexOf(key)
        if (at >= 0) builder.replace(at, at + key.length, arg)
    }
    return builder
}

/**
 * Takes the initials of the first two words: "anna  maria lee" gives "AM", and null or blank gives
 * "".
 */
fun String?.formatName(): String = this.orEmpty().trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
    .take(2).joinToString("") { it.first().uppercase() }

fun Int.isDarkColor() = ColorUtils.calculateLuminance(this) < 0.5

/** A round avatar: the drawable over the colour, else the initials. */
fun createAvatarBitmap(context: Context, color: Int, name: String, theme: Int, drawable: Drawable? = null): Bitmap? {
    // The size is 48 dp in px. At density 2 the bitmap is 96 px square, the circle fills it, and
    // the drawable sits in the middle half, from 24 to 72.
    val size = (48 * context.resources.displayMetrics.density).toInt()
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
    if (drawable != null) {
        drawable.setBounds(size / 4, size / 4, size * 3 / 4, size * 3 / 4)
        drawable.draw(canvas)
    } else {
        paint.color = if (color.isDarkColor()) Color.WHITE else Color.BLACK
        paint.textSize = size / 2.5f
        paint.textAlign = Paint.Align.CENTER
        // Ascent is negative, so subtracting half of descent + ascent moves the baseline down
        // until the text is centred vertically on the circle.
        canvas.drawText(name, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint)
    }
    return bitmap
}

fun loadAvatar(context: Context, url: String?, onSuccess: (Drawable) -> Unit, onError: () -> Unit) {
    Coil.imageLoader(context).enqueue(
        ImageRequest.Builder(context).data(url)
            .target(onSuccess = onSuccess, onError = { onError() })
            .build()
    )
}
