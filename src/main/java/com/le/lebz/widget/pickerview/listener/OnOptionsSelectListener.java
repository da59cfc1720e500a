/*
 * Callback delivering the three chosen option indices plus the originating View.
 */
package com.le.lebz.widget.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int option2, int options3, View v);
}
