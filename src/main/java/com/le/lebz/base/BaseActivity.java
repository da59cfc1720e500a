/*
 * Stores the activity as its own mContext and sets the shared base layout on creation, so mContext
 * is only set once onCreate has run.
 */
package com.le.lebz.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.le.lebz.R;

public class BaseActivity extends FragmentActivity {
    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_base);
    }
}
