/*
 * Shows a centered, title-less loading indicator from the dialog_loading layout. All three
 * constructors delegate to init, so every instance gets the same window setup no matter which
 * theme or cancel settings the caller passes.
 */
package com.le.lebz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.le.lebz.R;

public class LoadingDialog extends Dialog {

    private Context mContext;
    public LoadingDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }


    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        init();
    }

    /**
     * Touch-outside dismissal is turned off in init regardless; whether Back cancels still follows
     * the cancelable argument, and cancelListener is notified on cancel.
     */
    protected LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        init();
    }

    /**
     * Runs after the Dialog constructor so getWindow is available; the feature request must come
     * before setContentView or Android throws.
     */
    private void init(){
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        // The second setType replaces the first, so the window type that takes effect is
        // TYPE_APPLICATION.
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        //不显示标题

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置布局文件
        setContentView(R.layout.dialog_loading);
        //点击空白区域时不消失
        setCanceledOnTouchOutside(false);
    }

}
