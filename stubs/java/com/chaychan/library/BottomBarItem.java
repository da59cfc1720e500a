// Stand-in for BottomBarLayout (com.chaychan.library), a bottom tab bar no registry serves: only the members this app calls.
package com.chaychan.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One tab of a BottomBarLayout: its title (android:text) and a red notify dot at the top right that
 * showNotify / hideNotify switch; the selected tab's title is coloured.
 */
public class BottomBarItem extends FrameLayout {

    private final TextView mTextView;
    private final TextView mTvNotify;

    public BottomBarItem(Context context) {
        this(context, null);
    }

    /**
     * Only android:text is read and only a title is drawn, whereas the library's tab also shows an
     * icon that switches between a normal and a selected image.
     */
    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence text = a.getText(0);
        a.recycle();
        mTextView = new TextView(context);
        mTextView.setText(text);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextSize(13f);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTvNotify = new TextView(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        mTvNotify.setBackground(dot);
        mTvNotify.setVisibility(View.GONE);
        int size = (int) (8 * context.getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.END);
        lp.topMargin = size;
        lp.rightMargin = size * 2;
        addView(mTvNotify, lp);
        setStatus(false);
    }

    public TextView getTextView() {
        return mTextView;
    }

    public TextView getTvNotify() {
        return mTvNotify;
    }

    public void showNotify() {
        mTvNotify.setVisibility(View.VISIBLE);
    }

    public void hideNotify() {
        mTvNotify.setVisibility(View.GONE);
    }

    public void setStatus(boolean selected) {
        // The colours are fixed here, whereas the library reads the normal and selected title
        // colours from the item's attributes.
        mTextView.setTextColor(selected ? Color.parseColor("#FF6B9A") : Color.parseColor("#666666"));
    }
}
