/*
 * Shows a network error screen for the abroad payment activity, with texts from the
 * boardCashierUI_ZH string array and a retry button that calls the host activity's refresh.
 * getInstance packs the currency type into the arguments, onCreate unpacks it and loads the array,
 * and onCreateView inflates the layout and fills it. The host must be an AbroadPayActivity, or the
 * cast in onCreate throws ClassCastException.
 */
package com.letv.lepaysdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.letv.lepaysdk.ETypeCY;
import com.letv.lepaysdk.activity.AbroadPayActivity;
import com.letv.lepaysdk.utils.ResourceUtil;

/**
 *  境外支付网络错误界面
 */
public class AbroadNetErrorFragment extends Fragment {
    public static final String TAG_ETYPE = "TAG_ETYPE";
    private AbroadPayActivity context;
    private ETypeCY mETypeCY;
    private String[] wordZH;

    /**
     * Arguments must come from this factory, since onCreate reads TAG_ETYPE from getArguments with
     * no null check.
     */
    public static Fragment getInstance(ETypeCY eTypeCY) {
        Fragment fragment = new AbroadNetErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(TAG_ETYPE,eTypeCY);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (AbroadPayActivity) getActivity();
        mETypeCY = (ETypeCY) getArguments().getSerializable(TAG_ETYPE);
        wordZH = getResources().getStringArray(ResourceUtil.getArrayIdResouce(context,"boardCashierUI_ZH"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtil.getLayoutResource(context,"lepay_abroad_network_error_fragment"), container ,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        TextView tv_text = (TextView) view.findViewById(ResourceUtil.getIdResource(context,"tv_text"));
        TextView tv_tip = (TextView) view.findViewById(ResourceUtil.getIdResource(context,"tv_tip"));
        Button btn_retry = (Button) view.findViewById(ResourceUtil.getIdResource(context,"btn_retry"));
        // Indexes 9, 10 and 11 give the message, tip and button label, so the array needs at least
        // twelve entries.
        tv_text.setText(getStringByLang(9));
        tv_tip.setText(getStringByLang(10));
        btn_retry.setText(getStringByLang(11));
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry is handled entirely by the host activity; this fragment holds no state to
                // reset.
                context.refresh();
            }
        });

    }

    /**
     * Reads only wordZH; an id at or past its length throws ArrayIndexOutOfBoundsException.
     */
    private String getStringByLang(int id){
       return wordZH[id];
    }

}
