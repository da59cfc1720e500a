/*
 * Takes a short numeric code and reports it when complete. The input type and a length filter
 * limit entry to at most mCount digits. A TextWatcher calls the listener whenever the text holds
 * exactly that many characters.
 */
package com.draretec.voice.voice.lib.widget

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet

/**
 * A field for a short numeric code (4 digits): it takes digits only, at most 4, and reports the
 * code to the InputCompleteListener each time all 4 are in.
 */
class NumberInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    /**
     * The code length, used by both the filter and the completion check.
     */
    private val mCount = 4
    private var mListener: InputCompleteListener? = null

    init {
        // Brings up the number keyboard.
        inputType = InputType.TYPE_CLASS_NUMBER
        // Cuts input after 4 characters, pasted text included.
        filters = arrayOf(InputFilter.LengthFilter(mCount))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Fires each time the text reaches 4 characters. For example, deleting one digit
                // and typing another reports the code again.
                if (s != null && s.length == mCount) {
                    mListener?.onInputComplete(s.toString())
                }
            }
        })
    }

    /**
     * Only one listener is kept; a new one replaces the old.
     */
    fun setInputCompleteListener(listener: InputCompleteListener) {
        mListener = listener
    }

    interface InputCompleteListener {
        fun onInputComplete(content: String)
    }
}
