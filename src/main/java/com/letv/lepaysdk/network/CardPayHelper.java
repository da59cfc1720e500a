package com.letv.lepaysdk.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.letv.lepaysdk.LePayManager;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.ThreadUtil;

/** The cashier's payment queries: whether a payment was paid (ok), else its errorcode and message. */
public class CardPayHelper {
    private final NetworkManager networkManager;

    public CardPayHelper(Context context, String contextKey) {
        this.networkManager = LePayManager.getInstance().getmNetworkManager(contextKey);
    }

    public void queryOrderState(final String lepayPaymentNo, final String businessId, final String channelId,
                                final TaskListener<Bundle> listener) {
        listener.onPreExcuete();
        ThreadUtil.execUi(new ThreadUtil.IThreadTask() {
            private Message msg;

            @Override
            public void didCommand() {
                try {
                    msg = networkManager.createQueryOrderState(lepayPaymentNo, businessId, channelId);
                } catch (LePaySDKException e) {
                    msg = new Message();
                    msg.arg1 = -1;
                    msg.getData().putString(Result.ResultConstant.errormsg, "网络异常");
                }
            }

            @Override
            public void didCommandFinishInvokeMainThread() {
                TaskResult<Bundle> result = new TaskResult<Bundle>();
                result.setResultCode(msg.arg1 == 0);
                result.setResult(msg.getData());
                result.setDesc(msg.getData().getString(Result.ResultConstant.errormsg));
                listener.onFinish(result);
            }
        });
    }
}
