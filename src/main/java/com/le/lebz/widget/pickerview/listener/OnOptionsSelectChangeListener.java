/*
 * Callback reporting all three current option indices whenever the selection changes.
 */
package com.le.lebz.widget.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
