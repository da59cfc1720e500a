// Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh.layout), not served by any registry: only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Pull-to-refresh around one content view: pulling down past the header height, while the content is
 * at its top, shows the header and calls the refresh listener until {@link #finishRefresh()}.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private View header;
    private float headerHeightDp = 100f;
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Accepts any View, where the library takes a RefreshHeader.
     */
    public SmartRefreshLayout setRefreshHeader(View header) {
        if (this.header != null) removeView(this.header);
        this.header = header;
        header.setVisibility(refreshing ? VISIBLE : GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeightPx(), Gravity.TOP));
        return this;
    }

    /** The header's height in dp, also the distance to pull. */
    public SmartRefreshLayout setHeaderHeight(float heightDp) {
        headerHeightDp = heightDp;
        if (header != null) header.getLayoutParams().height = headerHeightPx();
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        refreshing = false;
        if (header != null) header.setVisibility(GONE);
        return this;
    }

    /** Shows the header and calls the refresh listener, as a pull would. */
    public boolean autoRefresh() {
        if (refreshing) return false;
        refreshing = true;
        if (header != null) header.setVisibility(VISIBLE);
        if (refreshListener != null) refreshListener.onRefresh(this);
        return true;
    }

    private int headerHeightPx() {
        return (int) (headerHeightDp * getResources().getDisplayMetrics().density);
    }

    private boolean contentAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header) return !child.canScrollVertically(-1);
        }
        return true;
    }

    /**
     * In this stub the header appears at once when the pull passes its height. The library moves
     * the content with the finger and springs back on release.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
                && ev.getY() - downY > headerHeightPx() && contentAtTop()) {
            refreshing = true;
            if (header != null) header.setVisibility(VISIBLE);
            if (refreshListener != null) refreshListener.onRefresh(this);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
