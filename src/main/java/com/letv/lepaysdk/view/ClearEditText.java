/*
 * Reformats the text after every change and reports the shown text, not the raw typing, to the
 * listener. The formatting flag stops the setText inside afterTextChanged from starting a second
 * round, so each edit is reported once.
 */
package com.letv.lepaysdk.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * The card forms' input. With showType its digits are shown in groups of four (a card number);
 * with showExpType as MM/YY (an expiry date). Its listener hears each change (the text as shown)
 * and the focus.
 */
public class ClearEditText extends EditText {
    public interface OnTextChangedListener {
        void onTextChanged(String str);

        void onFocusChange(boolean hasFocus);
    }

    public boolean showType;
    public boolean showExpType;
    private OnTextChangedListener listener;
    /**
     * True only while the watcher is replacing the text itself.
     */
    private boolean formatting;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) return;
                String shown = format(s.toString());
                if (!shown.equals(s.toString())) {
                    formatting = true;
                    setText(shown);
                    // Separators added or removed shift positions, so the cursor always goes to
                    // the end, even after an edit in the middle.
                    setSelection(shown.length());
                    formatting = false;
                }
                if (listener != null) listener.onTextChanged(shown);
            }
        });
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener != null) listener.onFocusChange(hasFocus);
            }
        });
    }

    private String format(String text) {
        // With neither flag the text passes as typed. With both flags the expiry format wins,
        // because it is checked first.
        if (!showType && !showExpType) return text;
        // Spaces, slashes and other non-digits are dropped first, so formatting text that is
        // already formatted returns it unchanged.
        String digits = text.replaceAll("[^0-9]", "");
        if (showExpType) {
            if (digits.length() > 4) digits = digits.substring(0, 4);
            // Keeps at most four digits and adds the slash only after the second: "123" shows
            // "12/3", and "12345" shows "12/34".
            return digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Puts a space before every fourth digit from the fifth on: "411111111" shows "4111
            // 1111 1". Length is not capped here.
            if (i > 0 && i % 4 == 0) sb.append(' ');
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.listener = listener;
    }
}
