/*
 * Runs one phone-bill payment request. The caller's listener is told first, then NetworkManager's
 * call runs on a pool thread, and its Message becomes a TaskResult on the main thread. The
 * anonymous task's msg field carries the outcome between its two steps, so the finish step reads
 * only what the command step stored.
 */
package com.letv.lepaysdk.network;

import android.content.Context;
import android.os.Message;

import com.letv.lepaysdk.LePayManager;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.ThreadUtil;

import org.json.JSONObject;

/** Asks the LePay server for a phone-bill payment's page. */
public class PhoneBillPayHelper {
    private final NetworkManager networkManager;

    public PhoneBillPayHelper(Context context, String contextKey) {
        // The manager is looked up once by contextKey, so every request from this helper uses that
        // same manager.
        this.networkManager = LePayManager.getInstance().getmNetworkManager(contextKey);
    }

    public void getPhoneBillPay(final String channelId, final String lepayOrderNo, final String businessId,
                                final String phone, final TaskListener<JSONObject> listener) {
        listener.onPreExcuete();
        ThreadUtil.execUi(new ThreadUtil.IThreadTask() {
            private Message msg;

            @Override
            public void didCommand() {
                try {
                    msg = networkManager.createPhoneBillPay(channelId, lepayOrderNo, businessId, phone);
                } catch (LePaySDKException e) {
                    // A LePaySDKException becomes a Message with arg1 -1 and a fixed error text,
                    // so the main-thread step always has a message to read.
                    msg = new Message();
                    msg.arg1 = -1;
                    msg.getData().putString(Result.ResultConstant.errormsg, "网络异常");
                }
            }

            @Override
            public void didCommandFinishInvokeMainThread() {
                TaskResult<JSONObject> result = new TaskResult<JSONObject>();
                // Only arg1 == 0 counts as success; on the failure path obj is null, so the result
                // carried is null too.
                result.setResultCode(msg.arg1 == 0);
                result.setResult((JSONObject) msg.obj);
                result.setDesc(msg.getData().getString(Result.ResultConstant.errormsg));
                listener.onFinish(result);
            }
        });
    }
}
