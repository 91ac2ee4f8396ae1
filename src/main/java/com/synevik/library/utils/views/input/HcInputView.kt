package com.synevik.library.utils.views.input

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.LinearLayout
import com.synevik.library.R
import com.synevik.library.utils.theme_controller.ThemeController
import com.synevik.library.utils.views.edit_text.RichEditText

/** The chat's input row: attach button, text field (rich content aware) and send button. */
class HcInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    enum class InputState { INPUT_ONLY, HIDDEN }

    /** Told when the text field gets the focus (the warden folds its widgets then). */
    interface Listener {
        fun onInputFocused()
    }

    private val attachButton: ImageButton
    private val sendButton: ImageButton
    private val editText: RichEditText
    private var listener: Listener? = null
    private var focusListener: OnFocusChangeListener? = null

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.layout_hc_input, this, true)
        attachButton = findViewById(R.id.hc_input_attach)
        sendButton = findViewById(R.id.hc_input_send)
        editText = findViewById(R.id.hc_input_text)
        sendButton.isEnabled = false
        editText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) listener?.onInputFocused()
            focusListener?.onFocusChange(v, hasFocus)
        }
    }

    val messageText: String get() = editText.text?.toString().orEmpty()

    fun applyTheme(theme: ThemeController) {
        setBackgroundColor(theme.getColor("inputArea.backgroundColor"))
        editText.setTextColor(theme.getColor("inputArea.textColor"))
        attachButton.setColorFilter(theme.getColor("inputArea.iconsColor"))
        sendButton.setColorFilter(theme.getColor("inputArea.iconsColor"))
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setAttachListener(action: () -> Unit) = attachButton.setOnClickListener { action() }

    fun setSendListener(action: () -> Unit) = sendButton.setOnClickListener { action() }

    fun addTextWatcher(watcher: TextWatcher) = editText.addTextChangedListener(watcher)

    fun setRichTextListener(listener: RichEditText.Listener) = editText.setListener(listener)

    fun setOnInputFocusChangeListener(listener: OnFocusChangeListener) {
        focusListener = listener
    }

    fun setText(text: String?) {
        editText.setText(text)
        editText.setSelection(editText.length())
    }

    fun setInputEnabled(enabled: Boolean) {
        editText.isEnabled = enabled
        attachButton.isEnabled = enabled
    }

    fun setSendEnabled(enabled: Boolean) {
        sendButton.isEnabled = enabled
    }

    fun setInputState(state: InputState) {
        visibility = if (state == InputState.HIDDEN) View.GONE else View.VISIBLE
    }

    fun focusInput() {
        editText.requestFocus()
    }

    /** Focuses the field and shows the keyboard. */
    fun open() {
        focusInput()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
