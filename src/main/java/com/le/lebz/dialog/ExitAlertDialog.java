/*
 * Shows a fixed, centered, title-less exit confirmation with OK and cancel buttons from its
 * layout. It sets no click listeners itself, so the caller must attach them through the two
 * getters; touching outside does not close it.
 */
package com.le.lebz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.le.lebz.R;

/**
 * message:  退出apk弹窗
 */
public class ExitAlertDialog extends Dialog{

    private TextView mOkView;
    private TextView mCancelView;


    /**
     * Unlike AlertDialog, this sets no window width, so the size comes from the style and layout.
     */
    public ExitAlertDialog(@NonNull Context context) {
        super(context, R.style.AlertDialog);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setGravity(Gravity.CENTER);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exit_dialog_alert);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView(){
        mOkView = (TextView) findViewById(R.id.exit_dialog_ok);
        mCancelView = (TextView) findViewById(R.id.exit_dialog_cancel);
    }

    public TextView getOkView(){
        return this.mOkView;
    }
    public TextView getCancelView(){
        return this.mCancelView;
    }
}
