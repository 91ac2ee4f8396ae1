/*
 * Normalizes trimmed numeric text: blank input becomes empty, and text longer than two characters
 * loses leading zeros, gains a zero before a leading point and loses trailing zeros after a point.
 * A trailing point is then dropped at any length.
 */
package com.synevik.library.utils.views.input.text_return_strategy

internal class FloatTextReturnStrategy : TextReturnStrategy {

    override fun formatText(input: CharSequence?): String {
        val clearText = input?.toString()
            ?.trim()
            ?: ""
        val sb = StringBuilder(clearText)
        if (sb.isBlank()) return ""
        if (sb.length > 2) {
            if (sb.first() == '0') {
                // For "000.00" this loop leaves ".00", the next step gives "0.00", trimming zeros
                // gives "0." and the final step yields "0".
                do {
                    sb.delete(0, 1)
                } while (sb.getOrNull(0)?.equals('0') == true)
                // An input made of zeros only keeps a single zero
                if (sb.isEmpty()) {
                    sb.append(0)
                }
            }
            if (sb.first() == '.') {
                sb.insert(0, "0")
            }
            // Trailing zeros are only dropped from the fractional part
            if (sb.contains('.') && sb.last() == '0') {
                while (sb.last() == '0') {
                    val lastIndex = sb.lastIndex
                    sb.delete(lastIndex, lastIndex + 1)
                }
            }
        }
        if (sb.lastOrNull()?.equals('.') == true) {
            sb.delete(sb.length - 1, sb.length)
            if (sb.isBlank()) {
                sb.append(0)
            }
        }
        return sb.toString()
    }

}
