/*
 * Collects options through chained setters and passes them to the TimePickerView constructor in
 * build. Anything left unset reaches the view as null or 0: the shown date becomes today, and the
 * range has no limits.
 */
package com.le.lebz.widget.pickerview.builder;

import android.content.Context;

import com.le.lebz.widget.pickerview.listener.CustomListener;
import com.le.lebz.widget.pickerview.listener.OnTimeSelectListener;
import com.le.lebz.widget.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Builds a TimePickerView: the date shown, the range, the custom top bar layout and which of
 * year, month, day, hour, minute, second are picked.
 */
public class TimePickerBuilder {
    final Context context;
    final OnTimeSelectListener listener;
    Calendar date;
    Calendar startDate;
    Calendar endDate;
    /**
     * The layout resource is inflated by TimePickerView, so setLayoutRes must be called before
     * build. The default of 0 names no layout.
     */
    int layoutRes;
    CustomListener customListener;
    /**
     * By default only year, month and day are set to true.
     */
    boolean[] type = {true, true, true, false, false, false};
    boolean centerLabel;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    /**
     * Either end may be null, which leaves that side of the range open.
     */
    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    public TimePickerBuilder setLayoutRes(int res, CustomListener customListener) {
        this.layoutRes = res;
        this.customListener = customListener;
        return this;
    }

    public TimePickerBuilder isCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        return this;
    }

    public TimePickerBuilder setType(boolean[] type) {
        // The caller's array is stored as is, not copied.
        this.type = type;
        return this;
    }

    public TimePickerView build() {
        // Each call creates a new view with its own dialog.
        return new TimePickerView(context, listener, date, startDate, endDate, layoutRes, customListener, type);
    }
}
