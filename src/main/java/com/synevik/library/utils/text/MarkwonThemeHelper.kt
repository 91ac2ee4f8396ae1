/*
 * Carries the colours and heading scale set through its Builder into a Markwon theme. Builder
 * starts from fixed defaults, and build copies them into the immutable helper. applyTo writes
 * everything except the text colour into a MarkwonTheme.Builder; the text colour is only read back
 * through getTextColor.
 */
package com.synevik.library.utils.text

import android.graphics.Color
import io.noties.markwon.core.MarkwonTheme

/** The colours and heading size with which message text is rendered from Markdown. */
class MarkwonThemeHelper private constructor(
    private val textColor: Int,
    private val linkColor: Int,
    private val codeColor: Int,
    private val codeBackgroundColor: Int,
    private val blockQuoteColor: Int,
    private val sizeMultiplier: Float
) {
    fun getTextColor() = textColor

    /** Applies the colours; sizeMultiplier is the largest heading's size, the others in proportion. */
    fun applyTo(builder: MarkwonTheme.Builder) {
        builder.linkColor(linkColor)
            .codeTextColor(codeColor)
            .codeBackgroundColor(codeBackgroundColor)
            .blockQuoteColor(blockQuoteColor)
            .headingTextSizeMultipliers(
                HEADINGS.map { it * sizeMultiplier / HEADINGS[0] }.toFloatArray()
            )
    }

    class Builder {
        private var textColor = Color.BLACK
        private var linkColor = Color.BLUE
        private var codeColor = Color.BLACK
        private var codeBackgroundColor = Color.LTGRAY
        private var blockQuoteColor = Color.GRAY
        /**
         * Defaults to the first heading size, so applyTo keeps the stock proportions unless this
         * is changed.
         */
        private var sizeMultiplier = HEADINGS[0]

        fun textColor(color: Int) = apply { textColor = color }
        fun linkColor(color: Int) = apply { linkColor = color }
        fun codeColor(color: Int) = apply { codeColor = color }
        fun codeBackgroundColor(color: Int) = apply { codeBackgroundColor = color }
        fun blockQuoteColor(color: Int) = apply { blockQuoteColor = color }
        fun sizeMultiplier(multiplier: Float) = apply { sizeMultiplier = multiplier }

        fun build() = MarkwonThemeHelper(
            textColor, linkColor, codeColor, codeBackgroundColor, blockQuoteColor, sizeMultiplier
        )
    }

    private companion object {
        /**
         * Six base multipliers, one for each heading level from the first to the sixth.
         */
        val HEADINGS = floatArrayOf(2f, 1.5f, 1.17f, 1f, .83f, .67f)
    }
}
