/*
 * Builds its three text views in code and places them in one FrameLayout by gravity: the left
 * button at the start edge, the title centred, and the right button at the end edge. The setters
 * only pass text, click listeners and visibility through to those views.
 */
package com.letv.lepaysdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The cashier screens' title bar: a back button on the left, the title, and a button on the right. */
public class LePayActionBar extends FrameLayout {
    private final TextView leftButton;
    private final TextView title;
    private final TextView rightButton;

    public LePayActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftButton = new TextView(context);
        leftButton.setText("<");
        title = new TextView(context);
        // The title gets the id named lepay_actionbar_main_title in the host app, so it can be
        // found by that id; if no such id exists, it gets 0.
        title.setId(com.letv.lepaysdk.utils.ResourceUtil.getIdResource(context, "lepay_actionbar_main_title"));
        // The right button gets no text here.
        rightButton = new TextView(context);
        // Both buttons fill the bar's height, so their touch area spans the whole bar.
        addView(leftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(rightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftButtonOnClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightButtonOnClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setLeftButtonVisable(int visibility) {
        leftButton.setVisibility(visibility);
    }

    public void setRightButtonVisable(int visibility) {
        rightButton.setVisibility(visibility);
    }
}
