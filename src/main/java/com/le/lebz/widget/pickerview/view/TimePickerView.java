/*
 * Builds a bottom-anchored Dialog in its constructor. Its content is a vertical layout with the
 * inflated top bar above a DatePicker limited to the optional range. The CustomListener receives
 * the bar so it can set up that view. show and dismiss only pass through to the dialog. returnData
 * reads the picker and calls the OnTimeSelectListener.
 */
package com.le.lebz.widget.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.le.lebz.widget.pickerview.listener.CustomListener;
import com.le.lebz.widget.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * A bottom dialog with the builder's top bar layout over a date picker limited to the range;
 * returnData hands the picked date to the listener.
 */
public class TimePickerView {
    private final Dialog dialog;
    private final DatePicker picker;
    private final OnTimeSelectListener listener;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar date, Calendar start, Calendar end,
                          int layoutRes, CustomListener customListener, boolean[] type) {
        this.listener = listener;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The bar is inflated against root with attachToRoot false, so it gets the layout params
        // of root and is added right after.
        View bar = LayoutInflater.from(context).inflate(layoutRes, root, false);
        root.addView(bar);
        picker = new DatePicker(context);
        // Null start or end leaves that side of the range open.
        if (start != null) picker.setMinDate(start.getTimeInMillis());
        if (end != null) picker.setMaxDate(end.getTimeInMillis());
        Calendar shown = date != null ? date : Calendar.getInstance();
        // Calendar.MONTH is 0-based, the same as DatePicker, so no conversion is needed.
        picker.updateDate(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        root.addView(picker);
        // The listener is called after the bar is in the layout, so the bar's views are ready to
        // set up.
        if (customListener != null) customListener.customLayout(bar);
        dialog = new Dialog(context);
        dialog.setContentView(root);
        // The window can be null, in which case the dialog keeps its default position.
        if (dialog.getWindow() != null) dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void returnData() {
        Calendar c = Calendar.getInstance();
        // Only year, month and day are replaced. Hour, minute and second stay those of the moment
        // returnData runs.
        c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        listener.onTimeSelect(c.getTime(), picker);
    }
}
