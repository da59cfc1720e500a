/*
 * Runs a cashier request on a background thread and hands the raw Message to the listener on the
 * main thread, wrapped in a TaskResult whose ok flag is arg1 == 0. cnPay and hkPay differ only in
 * their path, so both go through load and the same NetworkManager, which is looked up once by the
 * context key.
 */
package com.letv.lepaysdk.network;

import android.content.Context;
import android.os.Message;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.LePayManager;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.ThreadUtil;

/**
 * Loads the cashier of a trade for a cashier screen. The listener gets a Message: arg1 0 with the
 * TradeInfo in obj, 1 with the server's message, -1 when the network failed.
 */
public class LePayHelper {
    private final NetworkManager networkManager;

    public LePayHelper(Context context, String contextKey) {
        // The context is not kept; only the key chooses the NetworkManager.
        this.networkManager = LePayManager.getInstance().getmNetworkManager(contextKey);
    }

    public void cnPay(final String reqstxt, final TaskListener<Message> listener) {
        load(Constants.NetWorkURl.SHOWCASHIER_URL, reqstxt, listener);
    }

    /** The overseas cashier of a trade (the host chosen for its country). */
    public void hkPay(final String reqstxt, final TaskListener<Message> listener) {
        load(Constants.NetWorkURl.SHOWCASHIER_HW_URL, reqstxt, listener);
    }

    private void load(final String path, final String reqstxt, final TaskListener<Message> listener) {
        listener.onPreExcuete();
        ThreadUtil.execUi(new ThreadUtil.IThreadTask() {
            private Message msg;

            @Override
            public void didCommand() {
                try {
                    // createShowcashier turns an ok answer into a TradeInfo, and a
                    // LePaySDKException is turned into arg1 -1 with the fixed network text
                    // instead.
                    msg = networkManager.createShowcashier(path, reqstxt);
                } catch (LePaySDKException e) {
                    msg = new Message();
                    msg.arg1 = -1;
                    msg.getData().putString(Result.ResultConstant.errormsg, "网络异常");
                }
            }

            @Override
            public void didCommandFinishInvokeMainThread() {
                TaskResult<Message> result = new TaskResult<Message>();
                // The whole Message is the result rather than just the TradeInfo, so on failure
                // the listener reads errorcode and errormsg from its data; desc is never set here.
                result.setResultCode(msg.arg1 == 0);
                result.setResult(msg);
                listener.onFinish(result);
            }
        });
    }
}
