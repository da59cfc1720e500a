// Stand-in for BottomBarLayout (com.chaychan.library), a bottom tab bar no registry serves: only the members this app calls.
package com.chaychan.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal bar of BottomBarItem children (from the layout), bound to a ViewPager: tapping an item shows
 * its page, paging selects its item; the listener hears every selection, also of the item already selected.
 */
public class BottomBarLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    public interface OnItemSelectedListener {
        void onItemSelected(BottomBarItem bottomBarItem, int previousPosition, int currentPosition);
    }

    private final List<BottomBarItem> mItems = new ArrayList<>();
    private ViewPager mViewPager;
    private OnItemSelectedListener mListener;
    private int mCurrentItem;

    public BottomBarLayout(Context context) {
        this(context, null);
    }

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collectItems();
    }

    private void collectItems() {
        mItems.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BottomBarItem) {
                final int position = mItems.size();
                mItems.add((BottomBarItem) child);
                child.setOnClickListener(v -> select(position));
            }
        }
        for (int i = 0; i < mItems.size(); i++) mItems.get(i).setStatus(i == mCurrentItem);
    }

    /**
     * Nothing checks that the pager has as many pages as there are items, whereas the library
     * throws an IllegalArgumentException on a mismatch.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int currentItem) {
        select(currentItem);
    }

    public BottomBarItem getBottomItem(int position) {
        return mItems.get(position);
    }

    public void showNotify(int position) {
        mItems.get(position).showNotify();
    }

    public void hideNotify(int position) {
        mItems.get(position).hideNotify();
    }

    private void select(int position) {
        int previous = mCurrentItem;
        mCurrentItem = position;
        for (int i = 0; i < mItems.size(); i++) mItems.get(i).setStatus(i == position);
        if (mViewPager != null && mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position, false);
        }
        if (mListener != null && position < mItems.size()) {
            mListener.onItemSelected(mItems.get(position), previous, position);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (position != mCurrentItem) select(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
