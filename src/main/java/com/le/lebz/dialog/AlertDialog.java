/*
 * Builds a centered, title-less dialog whose title, message and one or two buttons are filled from
 * the web page's request, and reports the tapped button back through BindInject. setData fills an
 * ordinary alert and answers through the fun_Alert callback; setBackData fills a back-press
 * confirmation and fires onBackInterrupt into the page's JavaScript. Both rebind the button
 * listeners on every call, so the most recent call decides which channel a tap reports to, and
 * each tap closes the dialog.
 */
package com.le.lebz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le.lebz.R;
import com.le.lebz.api.BindInject;
import com.le.lebz.bridge.CallBack;

import java.util.List;

/**
 *  message:  alert弹窗 会利用WebView的fun_alert给h5返回一个点击事件的结果集
 */
public class AlertDialog extends Dialog {

    private TextView mOkView;
    private TextView mCancelView;
    private LinearLayout mTitleLayout;
    private LinearLayout mContentLayout;
    private View mLineView;
    private TextView mTitleView;
    private TextView mContentView;

    /**
     * The window feature must be requested before setContentView, otherwise Android throws; the
     * width comes from a dimension resource while the height wraps the content.
     */
    public AlertDialog(@NonNull Context context) {
        super(context, R.style.AlertDialog);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setGravity(Gravity.CENTER);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
        setCanceledOnTouchOutside(false);
        getWindow().setLayout((int) context.getResources().getDimension(R.dimen.alert_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
    }

    /**
     * Must run after setContentView in the constructor, because findViewById only finds views once
     * the layout is inflated.
     */
    private void initView() {
        mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
        mTitleLayout = (LinearLayout) findViewById(R.id.title_layout);
        mTitleView = (TextView) findViewById(R.id.alert_title);
        mContentView = (TextView) findViewById(R.id.alert_content);
        mOkView = (TextView) findViewById(R.id.alert_ok);
        mCancelView = (TextView) findViewById(R.id.alert_cancel);
        mLineView = findViewById(R.id.alert_line);
    }

    /**
     *
     * @param title 标题
     * @param content 文字内容
     * @param okCallBackId 按钮文字，第一个为确定按钮，第二个为取消按钮
     */
    public void setData(String title, String content, List<String> okCallBackId){
        // Chooses which sections show: empty content shows only the title, an empty title shows
        // only the content, otherwise both show. If both are empty the first branch wins and shows
        // an empty title.
        if(TextUtils.isEmpty(content)){
            mTitleLayout.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.GONE);
            mTitleView.setText(title);
        }else if(TextUtils.isEmpty(title)){
            mTitleLayout.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
            mContentView.setText(content);
        }else {
            mTitleLayout.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.VISIBLE);
            mTitleView.setText(title);
            mContentView.setText(content);
        }
        // Zero or one entries hide the cancel button and the divider. With zero entries the OK
        // button keeps its current text.
        if(okCallBackId.size() == 0 || okCallBackId.size() <= 1){
            mCancelView.setVisibility(View.GONE);
            if(okCallBackId.size() > 0){
                mOkView.setText(okCallBackId.get(0));
            }
            mLineView.setVisibility(View.GONE);
        }else {
            mCancelView.setVisibility(View.VISIBLE);
            mOkView.setText(okCallBackId.get(0));
            mCancelView.setText(okCallBackId.get(1));
            mLineView.setVisibility(View.VISIBLE);
        }
        // Sends a btn key set to ok as the fun_Alert result, then cancel() dismisses the dialog;
        // the cancel button below does the same with btn set to cancel.
        mOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallBack callBack = new CallBack();
                callBack.addKeyValue("btn","ok");
                BindInject.callBack(callBack.getString(),"fun_Alert");
                AlertDialog.this.cancel();
            }
        });
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallBack callBack = new CallBack();
                callBack.addKeyValue("btn","cancel");
                BindInject.callBack(callBack.getString(),"fun_Alert");
                AlertDialog.this.cancel();
            }
        });
    }

    /**
     * Only hides the content and shows the divider; title-layout visibility, button texts and
     * listeners stay as an earlier call or the layout left them.
     */
    public void setData(String title) {
        mContentLayout.setVisibility(View.GONE);
        mLineView.setVisibility(View.VISIBLE);
        mTitleView.setText(title);
    }

    /**
     * These let callers attach their own listeners, but a later setData(title, content, list) or
     * setBackData call replaces them.
     */
    public TextView getOkView(){
        return this.mOkView;
    }
    public TextView getCancelView(){
        return this.mCancelView;
    }


    /**
     * Uses the same section rules as setData, but updates the buttons only when both texts are
     * non-empty.
     */
    public void setBackData(String title, String content, String okText,String cancelText){
        if(TextUtils.isEmpty(content)){
            mTitleLayout.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.GONE);
            mTitleView.setText(title);
        }else if(TextUtils.isEmpty(title)){
            mTitleLayout.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
            mContentView.setText(content);
        }else {
            mTitleLayout.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.VISIBLE);
            mTitleView.setText(title);
            mContentView.setText(content);
        }
        // When either text is empty, the cancel button, divider and button texts keep whatever
        // state they had before.
        if(TextUtils.isEmpty(okText) || TextUtils.isEmpty(cancelText)){}
        else {
            mCancelView.setVisibility(View.VISIBLE);
            mOkView.setText(okText);
            mCancelView.setText(cancelText);
            mLineView.setVisibility(View.VISIBLE);
        }
        mOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallBack callBack = new CallBack();
                callBack.addKeyValue("result","ok");
                // Hands a result key of ok to callJs under the onBackInterrupt name and
                // LBZBridge.fireEvent; the cancel button sends result cancel the same way.
                BindInject.callJs(callBack.getString(),"onBackInterrupt","LBZBridge.fireEvent","onBackInterrupt");
                AlertDialog.this.cancel();
            }
        });
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallBack callBack = new CallBack();
                callBack.addKeyValue("result","cancel");
                BindInject.callJs(callBack.getString(),"onBackInterrupt","LBZBridge.fireEvent","onBackInterrupt");
                AlertDialog.this.cancel();
            }
        });
    }

}
