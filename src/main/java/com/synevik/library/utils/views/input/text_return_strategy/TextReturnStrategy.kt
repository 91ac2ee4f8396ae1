package com.synevik.library.utils.views.input.text_return_strategy

/** Turns what the user typed into the value an input field returns. */
internal interface TextReturnStrategy {
    fun formatText(input: CharSequence?): String
}
