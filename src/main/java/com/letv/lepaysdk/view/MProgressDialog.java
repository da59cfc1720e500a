/*
 * Shows a modal progress dialog whose layout holds a spinning image and an optional text line,
 * with every resource looked up by name through ResourceUtil. The static showProgressDialog
 * overloads build a new dialog from the given context, store it in one shared static field and
 * show it. dismissProgressDialog closes that shared dialog and clears the field. show and dismiss
 * are overridden so the image animation starts each time the dialog appears and is cleared when it
 * closes.
 */
package com.letv.lepaysdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * 文件名:MProgressDialog
 * <p/>
 * 描述:自定义ProgressDialog
 */
public class MProgressDialog extends Dialog
{
    /**
     * Kept so that init and roll can resolve resources by name after the superclass constructor
     * has run.
     */
    private Context context;
    private TextView mDesc;
    private ImageView iv;
    private Animation animation;
    private LayoutInflater inflater;

    public MProgressDialog(Context context)
    {
        super(context, ResourceUtil.getStyleResource(context, "LePayCommonDialog"));
        this.context = context;
        init();
    }

    public MProgressDialog(Context context, int theme)
    {
        super(context, theme);
        this.context = context;
        init();
    }

    private void init()
    {
        inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the layout's root is not attached to a container before
        // setContentView takes it.
        View v = inflater.inflate(ResourceUtil.getLayoutResource(context, "lepay_progress_dialog"), null);
        this.setContentView(v);

        iv = (ImageView) v.findViewById(ResourceUtil.getIdResource(context, "lepay_progess_image"));

        // One Animation instance is stored so that show can restart it and dismiss can stop it.
        animation = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimResource(context, "lepay_progressdialog_anim"));
        iv.startAnimation(animation);

        mDesc = (TextView) v.findViewById(ResourceUtil.getIdResource(context, "lepay_progess_textview"));
    }

    /**
     * Makes the text line visible before filling it; the null check skips this when the layout has
     * no view with that id.
     */
    public void setDesc(String desc)
    {
        if (mDesc != null)
        {
            mDesc.setVisibility(View.VISIBLE);
            mDesc.setText(desc);
        }
    }

    /**
     * Single instance shared by all static helpers; it holds the context of the most recently
     * created dialog until dismissProgressDialog clears it.
     */
    private static MProgressDialog mProgressDialog;

    /**
     * 带有布尔值判断是否可以取消的
     *
     * @param context
     * @param isCancle
     */
    public static void showProgressDialog(Context context, boolean isCancle)
    {
        // Closes the previous dialog before the field is overwritten, so that dialog does not stay
        // on screen without a reference.
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new MProgressDialog(context);
        mProgressDialog.setCancelable(isCancle);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public static void showProgressDialog(Context context)
    {
        if (context == null)
        {
            return;
        }
        // If a dialog is already showing, this overload only dismisses it and returns; a new one
        // is created only when none is showing.
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
            return;
        }
        mProgressDialog = new MProgressDialog(context);
        mProgressDialog.setCancelable(true);
        // The context must be an Activity, or this cast throws ClassCastException; a finishing
        // Activity gets no dialog.
        if (!mProgressDialog.isShowing() && !((Activity) context).isFinishing())
        {
            mProgressDialog.show();
        }
    }

    public static void showProgressDialog(Context context, String desc)
    {
        // This overload replaces the field without dismissing an earlier dialog.
        mProgressDialog = new MProgressDialog(context);
        mProgressDialog.setDesc(desc);
        mProgressDialog.setCancelable(true);
        if (!mProgressDialog.isShowing())
        {
            mProgressDialog.show();
        }
    }

    public static void showProgressDialog(Context context, String desc, boolean cancelable)
    {
        // As in the one-argument overload, a call made while a dialog is showing only dismisses
        // it.
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
            return;
        }
        mProgressDialog = new MProgressDialog(context);
        mProgressDialog.setDesc(desc);
        mProgressDialog.setCancelable(cancelable);
        if (!mProgressDialog.isShowing())
        {
            mProgressDialog.show();
        }
    }

    public static void dismissProgressDialog()
    {
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
            // The field is cleared only when the dialog was showing; a dialog that was created but
            // is hidden stays referenced.
            mProgressDialog = null;
        }
    }

    /**
     * Finds the image again by id and starts a freshly loaded animation, separate from the stored
     * one.
     */
    public void roll()
    {
        ImageView iv = (ImageView) this.findViewById(ResourceUtil.getIdResource(context, "lepay_progess_image"));
        Animation anim = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimResource(context, "lepay_progressdialog_anim"));
        iv.startAnimation(anim);
    }

    @Override
    public void show()
    {
        super.show();
        if (iv != null && animation != null)
        {
            iv.startAnimation(animation);
        }
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        if (iv != null && animation != null)
        {
            iv.clearAnimation();
        }
    }
}
