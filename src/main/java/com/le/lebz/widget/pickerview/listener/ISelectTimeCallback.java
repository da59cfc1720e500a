/*
 * Single no-argument notification raised when a time selection changes.
 */
package com.le.lebz.widget.pickerview.listener;

public interface ISelectTimeCallback {
    void onTimeSelectChanged();
}
