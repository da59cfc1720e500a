// Stand-in for BaseRecyclerViewAdapterHelper 2.9.x (com.chad.library.adapter.base), not served by any registry: only the members this app calls.
package com.chad.library.adapter.base;

import android.support.annotation.LayoutRes;

import java.util.List;

/** A BaseQuickAdapter whose rows could be dragged or swiped away; the app turns neither on, so it binds like its base. */
public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseItemDraggableAdapter(@LayoutRes int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
