/*
 * Callback receiving the index of the wheel item that became selected.
 */
package com.le.lebz.widget.wheelview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
