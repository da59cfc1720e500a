/*
 * Indexed item source for a wheel: item count, lookup by index, reverse lookup.
 */
package com.le.lebz.widget.wheelview.adapter;

public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
