/*
 * Sends the cashier's card-pay and order-state requests through the NetworkManager registered for
 * a context key, and shows the final pay result in a dialog. The methods that take a TaskListener
 * call onPreExcuete at once, post on a background thread, and on the main thread turn the
 * resulting Message into a TaskResult. The methods that take an ILePayNetWorkCallback pass their
 * query straight to NetworkManager.async. Queries are built as form text, with most values passed
 * through NetworkManager.enc. hasToast is the one piece of shared state: it is set while the
 * result dialog is up and cleared when the dialog closes.
 */
package com.letv.lepaysdk.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.LePayManager;
import com.letv.lepaysdk.callback.ILePayNetWorkCallback;
import com.letv.lepaysdk.callback.PayResultCallBack;
import com.letv.lepaysdk.model.CardPayInfo;
import com.letv.lepaysdk.model.PayCard;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.view.LePayCustomDialog;

import org.json.JSONObject;

import java.util.Map;

/**
 * The cashier's card payments (bound cards, UnionPay's card forms, SMS codes) and payment queries,
 * and the pay result it shows. Each request answers on the main thread: a TaskListener gets ok
 * with the answer's data, else the server's message (or "网络异常") as its desc.
 */
public class CardPayHelper {
    private final Context context;
    private final NetworkManager networkManager;
    /** True while a pay result is shown, so a second one is not shown over it. */
    public boolean hasToast = false;

    public CardPayHelper(Context context, String contextKey) {
        this.context = context;
        // The NetworkManager is looked up once here, so the helper keeps using the one registered
        // for contextKey when it was built.
        this.networkManager = LePayManager.getInstance().getmNetworkManager(contextKey);
    }

    /**
     * The callback for request: on runs on the main thread with the Message that was built in the
     * background.
     */
    private interface Answer {
        void on(Message msg);
    }

    /** POSTs the query in the background and hands the answer (arg1 0 ok, 1 refused, -1 no network) to the main thread. */
    private void request(final String path, final String query, final Answer answer) {
        ThreadUtil.execUi(new ThreadUtil.IThreadTask() {
            private Message msg;

            @Override
            public void didCommand() {
                // A LePaySDKException becomes a Message with arg1 -1 and the fixed network text as
                // errormsg, so the listener sees a failure rather than the exception.
                try {
                    msg = networkManager.toMessage(networkManager.post(path, query));
                } catch (LePaySDKException e) {
                    msg = new Message();
                    msg.arg1 = -1;
                    msg.getData().putString(Result.ResultConstant.errormsg, "网络异常");
                }
            }

            @Override
            public void didCommandFinishInvokeMainThread() {
                answer.on(msg);
            }
        });
    }

    /**
     * ok means exactly arg1 == 0, so both a refusal (1) and a network failure (-1) come out as not
     * ok; desc is errormsg, which toMessage fills only for a refusal.
     */
    private static <T> TaskResult<T> result(Message msg, T value) {
        TaskResult<T> result = new TaskResult<T>();
        result.setResultCode(msg.arg1 == 0);
        result.setResult(value);
        result.setDesc(msg.getData().getString(Result.ResultConstant.errormsg));
        return result;
    }

    private static JSONObject data(Message msg) {
        // Falls back to an empty object for a refusal, a network failure or an ok answer with no
        // data object, so callers can use optString or toString without a null check; a refused
        // checkCode, for example, yields sendby "".
        return msg.arg1 == 0 && msg.obj instanceof JSONObject ? (JSONObject) msg.obj : new JSONObject();
    }

    private static String order(String lepayOrderNo, String businessId) {
        // Both values go through enc, so a null becomes an empty value: order(null, "b") gives
        // "lepay_order_no=&merchant_business_id=b".
        return "lepay_order_no=" + NetworkManager.enc(lepayOrderNo) + "&merchant_business_id=" + NetworkManager.enc(businessId);
    }

    public void queryOrderState(final String lepayPaymentNo, final String businessId, final String channelId,
                                final TaskListener<Bundle> listener) {
        // Runs on the caller's thread before the request starts; onFinish comes later on the main
        // thread, with the whole data Bundle as its result so that the listener can read errorcode
        // from it.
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

    /** Sends the bound card's SMS code: answers the payment's card info (CardPayInfo's JSON). */
    public void getVerifyCode(PayCard card, String sendby, final TaskListener<String> listener) {
        listener.onPreExcuete();
        // sendby is appended only when it is given, after the card's own fields, which come in the
        // order they were set on the PayCard.
        String query = card.toQuery() + (sendby == null ? "" : "&sendby=" + NetworkManager.enc(sendby));
        request(Constants.NetWorkURl.CARD_VERIFYCODE_URL, query, new Answer() {
            @Override
            public void on(Message msg) {
                // The data object is passed back as its JSON text, and as "{}" when the request
                // was not ok.
                listener.onFinish(result(msg, data(msg).toString()));
            }
        });
    }

    /** Asks for an SMS code for the card: answers the sendby the code was sent by. */
    public void checkCode(PayCard card, final TaskListener<String> listener) {
        listener.onPreExcuete();
        request(Constants.NetWorkURl.GETVERIFYCODE_URL, card.toQuery(), new Answer() {
            @Override
            public void on(Message msg) {
                listener.onFinish(result(msg, data(msg).optString("sendby")));
            }
        });
    }

    /** Checks the SMS code the user typed. */
    public void queryVerifyCode(String lepayOrderNo, String businessId, String phone, String verifycode,
                                String sendby, final TaskListener<Void> listener) {
        listener.onPreExcuete();
        // Every parameter is named explicitly here, so a null argument is sent as an empty value
        // rather than left out.
        String query = order(lepayOrderNo, businessId) + "&phone=" + NetworkManager.enc(phone)
                + "&verifycode=" + NetworkManager.enc(verifycode) + "&sendby=" + NetworkManager.enc(sendby);
        request(Constants.NetWorkURl.VERIFYCODE_URL, query, new Answer() {
            @Override
            public void on(Message msg) {
                listener.onFinish(result(msg, (Void) null));
            }
        });
    }

    /** Pays with the bound card and the SMS code: ok carries the order's number as desc. */
    public void validateCode(CardPayInfo info, String sendby, String verifycode, final TaskListener<Void> listener) {
        listener.onPreExcuete();
        // channel_id is appended as given, without enc, while the other values are encoded.
        String query = order(info.getLePayOrderNo(), info.getBizId()) + "&channel_id=" + info.getChannelId()
                + "&bind_id=" + NetworkManager.enc(info.getBindId()) + "&payment_id=" + NetworkManager.enc(info.getPaymentId())
                + "&sign=" + NetworkManager.enc(info.getSign()) + "&verifycode=" + NetworkManager.enc(verifycode);
        request(Constants.NetWorkURl.CARD_VERIFY_URL, query, new Answer() {
            @Override
            public void on(Message msg) {
                TaskResult<Void> result = result(msg, (Void) null);
                // On success the desc slot carries the returned order number in place of the null
                // errormsg; on failure desc keeps the server's message.
                if (result.isOk()) result.setDesc(data(msg).optString("lepay_order_no"));
                listener.onFinish(result);
            }
        });
    }

    /** Pays the order in the card channel with the code: answers the payment (lepay_payment_no). */
    public void pay(String channelId, String lepayOrderNo, String businessId, String verifycode,
                    String ddVerifyCode, String sendby, final TaskListener<JSONObject> listener) {
        listener.onPreExcuete();
        String query = order(lepayOrderNo, businessId) + "&channel_id=" + NetworkManager.enc(channelId)
                + "&verifycode=" + NetworkManager.enc(verifycode) + "&dd_vertify_code=" + NetworkManager.enc(ddVerifyCode)
                + "&sendby=" + NetworkManager.enc(sendby);
        // The channel id is also the last segment of the path, so it is sent twice: once in the
        // URL and once as channel_id in the body.
        request(Constants.NetWorkURl.ALIWXPAY_URL + channelId, query, new Answer() {
            @Override
            public void on(Message msg) {
                listener.onFinish(result(msg, data(msg)));
            }
        });
    }

    /** The card's details the bank needs (CardPayInfo's otherParamsNeed) for a bound card. */
    public void checkCard(CardPayInfo info, final TaskListener<JSONObject> listener) {
        listener.onPreExcuete();
        String query = order(info.getLePayOrderNo(), info.getBizId()) + "&channel_id=" + info.getChannelId()
                + "&bind_id=" + NetworkManager.enc(info.getBindId()) + "&sign=" + NetworkManager.enc(info.getSign());
        request(Constants.NetWorkURl.GETCARDINFO_URL, query, new Answer() {
            @Override
            public void on(Message msg) {
                listener.onFinish(result(msg, data(msg)));
            }
        });
    }

    /** Sends UnionPay's SMS code for the payment. */
    public void createGetSendmsg(String channelId, String paymentId, String businessId, String sign,
                                 ILePayNetWorkCallback callback) {
        // This query carries no lepay_order_no: the payment is identified by payment_id and signed
        // by sign.
        networkManager.async(Constants.NetWorkURl.CARD_VERIFYCODE_URL, "channel_id=" + NetworkManager.enc(channelId)
                + "&payment_id=" + NetworkManager.enc(paymentId) + "&merchant_business_id=" + NetworkManager.enc(businessId)
                + "&sign=" + NetworkManager.enc(sign), callback);
    }

    /** Pays with the card form's details. */
    public void createGetPay(PayCard card, String idcardtype, ILePayNetWorkCallback callback) {
        // idcardtype follows the card's own fields and is always sent, as an empty value when it
        // is null.
        networkManager.async(Constants.NetWorkURl.CARD_VERIFY_URL, card.toQuery()
                + "&idcardtype=" + NetworkManager.enc(idcardtype), callback);
    }

    /** Which bank and card type a card number is. */
    public void checkCardType(Map<String, String> params, ILePayNetWorkCallback callback) {
        // Parameters are written in the map's iteration order, so a LinkedHashMap keeps the
        // caller's order; keys go in unencoded and values through enc.
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(e.getKey()).append('=').append(NetworkManager.enc(e.getValue()));
        }
        networkManager.async(Constants.NetWorkURl.CHECK_CARDTYPE_URL, query.toString(), callback);
    }

    /** Binds the typed card to UnionPay for the order: answers what else the bank needs. */
    public void createGetUPPayBindPay(String channelId, String lepayOrderNo, String businessId, String cardno,
                                      ILePayNetWorkCallback callback) {
        networkManager.async(Constants.NetWorkURl.GETBINDINFO, order(lepayOrderNo, businessId)
                + "&channel_id=" + NetworkManager.enc(channelId) + "&cardno=" + NetworkManager.enc(cardno), callback);
    }

    /** Takes the order in a bound card's channel: answers the payment and the sign for its SMS code. */
    public void createGetTakeorder(String channelId, String lepayOrderNo, String businessId, String bindId,
                                   ILePayNetWorkCallback callback) {
        networkManager.async(Constants.NetWorkURl.ALIWXPAY_URL + channelId, order(lepayOrderNo, businessId)
                + "&channel_id=" + NetworkManager.enc(channelId) + "&bind_id=" + NetworkManager.enc(bindId), callback);
    }

    public void showPayStatus(String contextKey, ELePayState state, String content) {
        showPayStatus(contextKey, state, content, null);
    }

    /**
     * Shows the payment's outcome. Paid (OK, PAYED): closing it hands the outcome to the payer's
     * callback and closes the cashier with it. Not paid: closing it returns to the cashier, and
     * with a callback its button pays again.
     */
    public void showPayStatus(final String contextKey, final ELePayState state, final String content,
                              final PayResultCallBack back) {
        // Only OK and PAYED count as paid; every other state, null included, takes the not-paid
        // branch.
        final boolean paid = state == ELePayState.OK || state == ELePayState.PAYED;
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        // A failure with null or empty content falls back to the generic failure text, and a paid
        // result does not show content at all.
        text.setText(paid ? "支付成功" : (content == null || content.length() == 0 ? "支付失败" : content));
        LePayCustomDialog.Builder builder = new LePayCustomDialog.Builder(context);
        builder.setContentView(text);
        // The button reads as repay only for an unpaid result that has a callback to repay
        // through; otherwise it shows the plain confirm label.
        builder.getTv_Title().setText(back != null && !paid ? "重新支付" : "确定");
        final LePayCustomDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Cleared on every close, whatever made the dialog go away, so the flag covers
                // only the time the dialog is shown.
                hasToast = false;
                if (paid) {
                    // The payer's callback is told first; then the cashier activity returns
                    // RESULT_OK with the state as ePayStatus and the content, and closes. With a
                    // context that is not an activity, only the callback runs.
                    LePay.getInstance(context).finishPay(contextKey, state, content);
                    if (context instanceof Activity) {
                        Intent intent = new Intent();
                        intent.putExtra("ePayStatus", state);
                        intent.putExtra("content", content);
                        ((Activity) context).setResult(Activity.RESULT_OK, intent);
                        ((Activity) context).finish();
                    }
                } else if (back != null) {
                    // An unpaid result with no callback just closes and leaves the user on the
                    // cashier.
                    back.onRePay();
                }
            }
        });
        // Set just before show, so a caller that checks hasToast before showing another result
        // sees this dialog as up.
        hasToast = true;
        dialog.show();
    }
}
