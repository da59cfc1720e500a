/*
 * Shows the outcome of a payment in a dialog pinned to the bottom of the screen and reports the
 * user's choice to a PayStateResultListener. onCreateDialog builds the window and binds the views.
 * onActivityCreated then reads the arguments and calls initText, which needs those views already
 * bound, to choose the success or failure layout. onClick dismisses the dialog before calling the
 * listener and, when agens_upload is set, records a click event. When agens_upload is true, the
 * "12.0" activity event is started in payFailt and ended in onDestroy.
 */
package com.letv.lepaysdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.letv.lepaysdk.LePayAgnesManger;
import com.letv.lepaysdk.utils.DisplayUtil;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.tracker2.enums.EventType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

/**
 * @Description: 半屏支付结果界面
 */
public class HalfPayResultFragment extends DialogFragment implements View.OnClickListener {

    // 支付结果
    private String payResult;

    /**
     * Gates every analytics call in this class. It is read from the HALF_Pay_agens_upload argument
     * and stays false when that key is absent.
     */
    private boolean agens_upload = false;

    // 支付状态
    private PayResultState payResultState = PayResultState.payFailt;

    /**
     * The result icon. onDestroy clears its animation, and the null check there covers a dialog
     * that was never created.
     */
    private GifImageView lepay_gifImageView;

    private TextView lepay_tv_rePay;

    private TextView lepay_tv_cancel;

    private TextView lepay_tv_success_title;

    private TextView lepay_tv_paysuccess;

    private TextView lepay_halfpay_title;
    // 半屏支付结果
    public static final String HALF_Pay_payResult = "payResult";
    /**
     * Argument keys read in onActivityCreated. payState must hold a PayResultState stored with
     * putSerializable. payResult carries the paid amount on success or a message on failure.
     */
    public static final String HALF_Pay_payState = "payState";
    public static final String HALF_Pay_agens_upload = "agens_upload";

    // 半屏支付监听类
    private PayStateResultListener payResultListener;

    /**
     * 支付状态
     */

    public interface PayStateResultListener {
        // 取消
        void cancel();

        // 支付失败继续支付
        void payFailt(String payResult);

        // 支付成功更新调用
        void paySuccess(String payResult);
    }

    public PayStateResultListener getPayResultListener() {
        return payResultListener;
    }

    public void setPayResultListener(PayStateResultListener payResultListener) {
        this.payResultListener = payResultListener;
    }

    /**
     * Serializable so it can travel in the arguments Bundle. Every state other than paySuccess,
     * including paying, gets the failure layout and buttons.
     */
    public enum PayResultState implements Serializable {
        // 支付中
        paying,
        // 支付成功
        paySuccess,
        // 支付失败
        payFailt;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateDialog, so it takes precedence over the
        // dialog.setCancelable(true) applied in setDialogWindow.
        setCancelable(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(HALF_Pay_payResult)) {
                payResult = bundle.getString(HALF_Pay_payResult);
            }

            if (bundle.containsKey(HALF_Pay_payState)) {
                // When the key is missing, payResultState keeps its payFailt default and the
                // failure layout is shown.
                payResultState = (PayResultState) bundle.getSerializable(HALF_Pay_payState);
            }

            if (bundle.containsKey(HALF_Pay_agens_upload)) {
                agens_upload = bundle.getBoolean(HALF_Pay_agens_upload);
            }
        }

        // The views are already bound here because DialogFragment creates the dialog through
        // onCreateDialog before this callback.
        initText();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.logD("onDestroy()");


        // Ends the "12.0" activity event that payFailt starts. It runs for either state whenever
        // agens_upload is set.
        if (agens_upload) {
            LePayAgnesManger.getInstance().addAc("12.0", EventType.acEnd);
        }

        if (lepay_gifImageView != null) {
            lepay_gifImageView.clearAnimation();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = setDialogWindow();
        // Must follow setDialogWindow, because the view lookups in init search the content view
        // that setDialogWindow installs.
        init(dialog);
        return dialog;
    }

    @Override
    public void onClick(View v) {


        // This one button reads "OK" on success and "pay again" on failure, as set by initText.
        // The branch therefore follows payResultState, not the label.
        if (v == lepay_tv_rePay) {

            LOG.logD("payResultState: " + payResultState.toString());
            if (PayResultState.paySuccess.equals(payResultState)) {
                dismiss();

                if (payResultListener != null) {
                    // Falls back to the localized success text when no payResult argument was
                    // passed.
                    payResultListener.paySuccess(TextUtils.isEmpty(payResult) ? getString(ResourceUtil.getStringResource(getActivity(), "lepay_half_pay_paySuccess")) : payResult);
                }

            } else {

                dismiss();

                if (payResultListener != null) {
                    payResultListener.payFailt(TextUtils.isEmpty(payResult) ? getString(ResourceUtil.getStringResource(getActivity(), "lepay_half_pay_payFailt")) : payResult);
                }

                // Click tracking is sent only on the failure branch, with button_id "7" and the
                // button's current label as its name.
                Map<String, String> map1 = new HashMap<>();
                map1.put("button_id", "7");
                map1.put("button_name", lepay_tv_rePay.getText().toString());
                if (agens_upload) {
                    LePayAgnesManger.getInstance().addClick_payTypelist("12.1", map1);
                }
            }


        } else if (v == lepay_tv_cancel) {


            dismiss();

            if (payResultListener != null) {
                payResultListener.cancel();
            }

            // Cancel clicks are tracked as button_id "4". This button is visible only in the
            // failure state.
            Map<String, String> map1 = new HashMap<>();
            map1.put("button_id", "4");
            map1.put("button_name", lepay_tv_cancel.getText().toString());

            if (agens_upload) {
                LePayAgnesManger.getInstance().addClick_payTypelist("12.2", map1);
            }
        }
    }

    /**
     * Builds a full-width dialog of fixed height, anchored to the bottom, using a theme and a
     * layout that ResourceUtil looks up by name.
     */
    private Dialog setDialogWindow() {
        int styleResource = ResourceUtil.getStyleResource(getActivity(), "lepay_half_pay_Theme");
        Dialog dialog = new Dialog(getActivity(), styleResource);
        // 这个必须放在setContentView之前，否则无效
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceUtil.getLayoutResource(getActivity(), "lepay_half_payresult_fragment"));

        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();

        window.getWindowManager().getDefaultDisplay().getHeight();

        WindowManager.LayoutParams lp = window.getAttributes();

        lp.gravity = Gravity.BOTTOM;

        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // Converts 363.6 dp to pixels for the current screen density, so the dialog keeps the same
        // physical height across devices.
        lp.height = DisplayUtil.dip2px(getActivity(), 363.6F);

        window.setAttributes(lp);

        dialog.setCancelable(true);
        // 设置外部可点击
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    void init(Dialog dialog) {

        lepay_tv_success_title = (TextView) dialog.findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_tv_success_title"));

        lepay_gifImageView = (GifImageView) dialog.findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_gifImageView"));

        lepay_tv_paysuccess = (TextView) dialog.findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_tv_paysuccess"));

        lepay_tv_rePay = (TextView) dialog.findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_tv_rePay"));

        lepay_tv_cancel = (TextView) dialog.findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_tv_cancel"));

        // Both buttons route to onClick, which tells them apart by reference against the fields
        // bound above.
        lepay_tv_rePay.setOnClickListener(this);

        lepay_tv_cancel.setOnClickListener(this);
    }

    /**
     * Picks the icon, the main button text and the cancel visibility for the current state.
     * Because onConfigurationChanged calls this again, each call in the failure state reruns
     * payFailt, which starts another "12.0" event when agens_upload is set.
     */
    void initText() {


        if (PayResultState.paySuccess.equals(payResultState)) {

            lepay_gifImageView.setImageResource(ResourceUtil.getDrawableResource(getActivity(), "succeed"));

            lepay_tv_rePay.setText(ResourceUtil.getStringResource(getActivity(), "lepay_half_pay_ok"));

            lepay_tv_cancel.setVisibility(View.GONE);

            paySuccess();
        } else {
            lepay_gifImageView.setImageResource(ResourceUtil.getDrawableResource(getActivity(), "failed"));

            lepay_tv_rePay.setText(ResourceUtil.getStringResource(getActivity(), "lepay_half_pay_rePay"));

            lepay_tv_cancel.setVisibility(View.VISIBLE);

            payFailt();
        }

        // The cancel label is set in both states, but it is only visible in the failure state.
        lepay_tv_cancel.setText(ResourceUtil.getStringResource(getActivity(), "lepay_half_pay_cancel"));

    }

    void paySuccess() {
        lepay_tv_success_title.setText(ResourceUtil.getStringResource(getActivity(), "lepay_half_pay_paySuccess"));

        // Example: payResult "9.90" produces the payMoney label followed by "￥9.90". An empty
        // payResult hides the amount line entirely.
        if (!TextUtils.isEmpty(payResult)) {
            StringBuffer sbf = new StringBuffer(getString(ResourceUtil.getStringResource(getActivity(), "lepay_half_pay_payMoney"))).append("￥").append(payResult);
            lepay_tv_paysuccess.setText(sbf.toString());
            lepay_tv_paysuccess.setVisibility(View.VISIBLE);
        } else {
            lepay_tv_paysuccess.setVisibility(View.GONE);
        }

    }

    void payFailt() {

        // On failure the detail line is always shown. It holds payResult, or the generic failure
        // text when payResult is empty.
        lepay_tv_success_title.setText(ResourceUtil.getStringResource(getActivity(), "lepay_half_pay_payFailt"));

        if (!TextUtils.isEmpty(payResult)) {
            lepay_tv_paysuccess.setText(payResult);

        } else {
            lepay_tv_paysuccess.setText(ResourceUtil.getStringResource(getActivity(), "lepay_half_pay_payFailt"));
        }

        if (agens_upload) {
            LePayAgnesManger.getInstance().addAc("12.0", EventType.acStart);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LOG.logD("onDestroyView()");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("HalfPayResultFragment", "onConfigurationChanged");
        Log.e("HalfPayResultFragment", "agens_upload: "+ agens_upload);

        // Resolves the state-dependent texts again from resources after a configuration change.
        initText();
    }
}
