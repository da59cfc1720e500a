/*
 * Builds its message and two buttons in code and shows itself from the constructor, so the button
 * setters run on a dialog already on screen.
 */
package com.letv.lepaysdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The quick-pay confirmation: it shows on creation, asking to pay with the bound account, with a cancel and a confirm button. */
public class SelectDialog extends Dialog {
    /**
     * The button labels stay empty until the setters give them text.
     */
    private final Button negative;
    private final Button positive;

    public SelectDialog(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(activity);
        message.setText("确认使用已绑定的账户支付？");
        root.addView(message);
        LinearLayout buttons = new LinearLayout(activity);
        negative = new Button(activity);
        positive = new Button(activity);
        // The button row is horizontal, so the negative button sits left of the positive one.
        buttons.addView(negative);
        buttons.addView(positive);
        root.addView(buttons);
        setContentView(root);
        show();
    }

    /**
     * The listener replaces any earlier one. Nothing here dismisses the dialog on a click, so the
     * listener must do it.
     */
    public void setNegativeButton(String text, View.OnClickListener listener) {
        negative.setText(text);
        negative.setOnClickListener(listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positive.setText(text);
        positive.setOnClickListener(listener);
    }
}
