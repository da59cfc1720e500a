/*
 * Callback that hands over a View so the caller can customise its layout.
 */
package com.le.lebz.widget.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
