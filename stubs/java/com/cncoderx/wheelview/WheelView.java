// Stand-in for cncoderx WheelView (com.cncoderx.wheelview), not served by any registry: only the members this app calls.
package com.cncoderx.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A wheel as a vertical scrolling list of its entries: tapping an entry selects it, and the
 * selected one is highlighted and scrolled into view.
 */
public class WheelView extends ScrollView {

    private static final int COLOR_TEXT = Color.parseColor("#666666");
    private static final int COLOR_SELECTED_TEXT = Color.parseColor("#222222");
    private static final int COLOR_SELECTED_BG = Color.parseColor("#E8E0FF");

    private final LinearLayout mList;
    private final List<CharSequence> mEntries = new ArrayList<>();
    private int mCurrentIndex;
    private OnWheelChangedListener mListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        // In this stub a ScrollView holds a column of TextViews and the attrs go only to
        // ScrollView, so no wheel attributes are read from XML. The library's WheelView draws its
        // entries itself as a custom View.
        super(context, attrs);
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Replaces the entries; the selected index stays, cut to the new last entry, without telling the listener. */
    public void setEntries(Collection<? extends CharSequence> entries) {
        mEntries.clear();
        if (entries != null) mEntries.addAll(entries);
        mList.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        for (int i = 0; i < mEntries.size(); i++) {
            final int index = i;
            TextView row = new TextView(getContext());
            row.setText(mEntries.get(i));
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setPadding(0, padding, 0, padding);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentIndex(index);
                }
            });
            mList.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        mCurrentIndex = Math.max(0, Math.min(mCurrentIndex, mEntries.size() - 1));
        showSelection();
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /** Selects an entry; the listener hears of it when the index changes. */
    public void setCurrentIndex(int index) {
        if (mEntries.isEmpty()) return;
        index = Math.max(0, Math.min(index, mEntries.size() - 1));
        int old = mCurrentIndex;
        mCurrentIndex = index;
        showSelection();
        if (old != index && mListener != null) {
            mListener.onChanged(this, old, index);
        }
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        mListener = listener;
    }

    private void showSelection() {
        for (int i = 0; i < mList.getChildCount(); i++) {
            TextView row = (TextView) mList.getChildAt(i);
            boolean selected = i == mCurrentIndex;
            row.setTextColor(selected ? COLOR_SELECTED_TEXT : COLOR_TEXT);
            row.setBackgroundColor(selected ? COLOR_SELECTED_BG : Color.TRANSPARENT);
        }
        final View row = mList.getChildAt(mCurrentIndex);
        if (row != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(0, Math.max(0, row.getTop() - (getHeight() - row.getHeight()) / 2));
                }
            });
        }
    }
}
