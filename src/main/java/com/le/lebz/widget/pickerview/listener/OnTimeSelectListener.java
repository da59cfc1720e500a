/*
 * Callback delivering the confirmed Date together with the View that triggered it.
 */
package com.le.lebz.widget.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
