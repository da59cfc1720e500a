/*
 * Dismissal callback that receives the affected object typed only as Object.
 */
package com.le.lebz.widget.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
