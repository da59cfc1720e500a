// Stand-in for FlycoTabLayout 2.1 (com.flyco.tablayout), not served by any registry: only the members this app calls.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

/** A segmented control: a row of titled segments, the current one filled with the bar colour. */
public class SegmentTabLayout extends LinearLayout {

    private OnTabSelectListener listener;
    private int currentTab;
    private int textSelectColor = Color.WHITE;
    private int barColor = Color.parseColor("#7138EF");
    private int dividerColor = Color.parseColor("#7138EF");

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** One segment a title; a tap selects it and tells the listener. */
    public void setTabData(String[] titles) {
        // Unlike FlycoTabLayout, which throws IllegalStateException for null or empty titles, an
        // empty array here gives a bar with no segments, and a null array fails on titles.length.
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> {
                if (listener == null) {
                    setCurrentTab(position);
                } else if (position == currentTab) {
                    listener.onTabReselect(position);
                } else {
                    setCurrentTab(position);
                    listener.onTabSelect(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        update();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        update();
    }

    public void setTextSelectColor(int color) {
        textSelectColor = color;
        update();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        update();
    }

    /**
     * In the library this colours only the bar's outer border. Here the same colour also fills the
     * selected segment and colours the unselected titles.
     */
    public void setBarStrokeColor(int color) {
        barColor = color;
        update();
    }

    private void update() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == currentTab;
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(selected ? barColor : Color.TRANSPARENT);
            // Here the divider colour draws a one-pixel border round every segment, where the
            // library draws lines between segments.
            bg.setStroke(1, dividerColor);
            tab.setBackground(bg);
            tab.setTextColor(selected ? textSelectColor : barColor);
        }
    }
}
