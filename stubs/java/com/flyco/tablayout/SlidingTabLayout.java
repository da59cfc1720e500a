// Stand-in for FlycoTabLayout 2.1 (com.flyco.tablayout), not served by any registry: only the members this app calls.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of tabs, one per page of a ViewPager (its page titles); the current page's tab is bold. */
public class SlidingTabLayout extends LinearLayout {

    private ViewPager viewPager;
    private com.flyco.tablayout.listener.OnTabSelectListener listener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Builds the tabs from the pager's titles; a tap selects that page. */
    public void setViewPager(ViewPager vp) {
        viewPager = vp;
        removeAllViews();
        // Here a null adapter gives an empty row of tabs. The library throws IllegalStateException
        // when the pager or its adapter is null.
        PagerAdapter adapter = vp.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setOnClickListener(v -> {
                boolean reselect = viewPager.getCurrentItem() == position;
                viewPager.setCurrentItem(position);
                if (listener != null) {
                    if (reselect) listener.onTabReselect(position);
                    else listener.onTabSelect(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }
        });
        updateTabs(vp.getCurrentItem());
    }

    private void updateTabs(int current) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTypeface(null, i == current ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /** Told when a tab is tapped: a new one (onTabSelect) or the current one again (onTabReselect). */
    public void setOnTabSelectListener(com.flyco.tablayout.listener.OnTabSelectListener listener) {
        this.listener = listener;
    }
}
