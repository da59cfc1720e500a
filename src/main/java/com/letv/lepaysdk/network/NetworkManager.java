/*
 * Posts form bodies to one server host and turns each JSON answer into either a Message or a
 * callback. post is the single point of contact: it adds the saved order sign and the device
 * suffix, sends the body, and parses the answer. toMessage and async sit on top of post, and the
 * create* methods only build the query and pick the path. The sign from setSign is shared by every
 * later request of the instance, so requests sent before it is set carry no lepay_sign.
 */
package com.letv.lepaysdk.network;

import android.content.Context;
import android.os.Message;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.callback.ILePayNetWorkCallback;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.ThreadUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * The cashier's requests to the LePay server (Constants.NetWorkURl.DEV_HOST). Each answer is
 * {code, errorcode, msg, data}. The create* methods that return a Message run on the caller's
 * (background) thread: arg1 0 with the data in obj, or arg1 1 with errorcode and msg in its data;
 * a request that fails throws LePaySDKException. The ones with an ILePayNetWorkCallback run in the
 * background and answer on the main thread: state 0 with the data, else the error code (0 when
 * the network failed) and the message.
 */
public class NetworkManager {
    /**
     * getInstance keeps one process-wide instance built from the first context it is given and
     * ignores later ones; the public constructor still allows separate instances, each with its
     * own sign.
     */
    private static NetworkManager instance;

    private final Context context;
    private String sign;

    public NetworkManager(Context context) {
        // Only the application context is held, so a manager does not keep alive the activity that
        // created it.
        this.context = context.getApplicationContext();
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    /** The order's sign from the cashier's answer, sent with each later request. */
    public void setSign(String sign) {
        this.sign = sign;
    }

    static String enc(String s) {
        // A null becomes an empty value and an encoding failure also yields ""; for example,
        // enc("a b&c") gives "a+b%26c".
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** POSTs the query (trade text plus the device's d_* parameters) and returns the answer's JSON. */
    JSONObject post(String path, String query) throws LePaySDKException {
        HttpURLConnection conn = null;
        try {
            String body = query;
            // The sign is appended only once setSign has given a non-null one, and the device
            // suffix always comes last.
            if (sign != null) body += "&lepay_sign=" + enc(sign);
            body += "&" + NetworkUtils.getUrlSuffix(context);
            String url = Constants.NetWorkURl.DEV_HOST + path;
            LOG.logI("lepay request " + url);
            conn = NetworkUtils.openHttpURLConnection(context, url);
            // Connecting and reading get 15 s each, so a stalled server ends in a timeout
            // exception, which the catch below wraps as a data fault.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
            // Any status other than 200 is thrown before the body is read, with the status in the
            // message, for example "http 500".
            if (conn.getResponseCode() != 200) {
                throw new LePaySDKException("http " + conn.getResponseCode(), null);
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) out.write(buf, 0, n);
            is.close();
            return new JSONObject(out.toString("UTF-8"));
        } catch (LePaySDKException e) {
            throw e;
        } catch (Exception e) {
            throw new LePaySDKException(Constants.NetWork_DATAFault, e);
        } finally {
            // The connection is released on every path, success or failure.
            if (conn != null) conn.disconnect();
        }
    }

    Message toMessage(JSONObject json) {
        Message msg = new Message();
        Result result = Result.fromJsonObject(json);
        // code 0 alone marks success, whatever errorcode says; if data is missing, obj is null
        // while arg1 is still 0.
        if (result.code == 0) {
            msg.arg1 = 0;
            msg.obj = json.optJSONObject("data");
        } else {
            msg.arg1 = 1;
            msg.getData().putInt(Result.ResultConstant.errorcode, result.errorcode);
            msg.getData().putString(Result.ResultConstant.errormsg, result.msg);
        }
        return msg;
    }

    void async(final String path, final String query, final ILePayNetWorkCallback callback) {
        // post runs on the background thread and keeps only the answer or the exception's message;
        // the callback then runs on the main thread.
        ThreadUtil.execUi(new ThreadUtil.IThreadTask() {
            private JSONObject answer;
            private String error;

            @Override
            public void didCommand() {
                try {
                    answer = post(path, query);
                } catch (LePaySDKException e) {
                    error = e.getMessage();
                }
            }

            @Override
            public void didCommandFinishInvokeMainThread() {
                if (answer == null) {
                    // A failed request reports state -1 with the exception's message, for example
                    // "http 404", and no data.
                    callback.callBackResult(-1, 0, error, null);
                    return;
                }
                Result result = Result.fromJsonObject(answer);
                if (result.code == 0) {
                    callback.callBackResult(0, 0, result.msg, answer.optJSONObject("data"));
                } else {
                    // A refusal passes the answer's non-zero code as the state, together with its
                    // errorcode and msg, and no data.
                    callback.callBackResult(result.code, result.errorcode, result.msg, null);
                }
            }
        });
    }

    /** The cashier for a trade: the order and its pay channels. */
    public void createGetShowcashier(String reqstxt, ILePayNetWorkCallback callback) {
        async(Constants.NetWorkURl.SHOWCASHIER_URL, reqstxt, callback);
    }

    /** The cashier's order at path (the CN or the overseas cashier), read into a TradeInfo (in obj). */
    public Message createShowcashier(String path, String reqstxt) throws LePaySDKException {
        Message msg = toMessage(post(path, reqstxt));
        // Only an ok answer with a data object is converted; a refusal keeps its error bundle, and
        // obj stays null.
        if (msg.arg1 == 0 && msg.obj != null) {
            msg.obj = TradeInfo.fromJsonObject((JSONObject) msg.obj);
        }
        return msg;
    }

    /** Direct pay in one channel (8 Alipay, 24 WeChat): answers the price and the channel's pay content. */
    public void createGetdirectpay(String channelId, String reqstxt, ILePayNetWorkCallback callback) {
        async(Constants.NetWorkURl.DIRECTPAY + channelId, reqstxt, callback);
    }

    /** The channels a trade may be paid in directly. */
    public void createDirectshowCashier(String reqstxt, ILePayNetWorkCallback callback) {
        async(Constants.NetWorkURl.DIRECT_PAYTYPE, reqstxt, callback);
    }

    static String order(String channelId, String lepayOrderNo, String businessId) {
        // All three values go through enc, so a null channel id is sent as an empty channel_id.
        return "channel_id=" + enc(channelId) + "&lepay_order_no=" + enc(lepayOrderNo)
                + "&merchant_business_id=" + enc(businessId);
    }

    /** A payment's state: arg1 0 when paid, else errorcode 2005 while it waits to be paid. */
    public Message createQueryOrderState(String lepayPaymentNo, String businessId, String channelId)
            throws LePaySDKException {
        return toMessage(post(Constants.NetWorkURl.QUERYSTATE_URL, "lepay_payment_no=" + enc(lepayPaymentNo)
                + "&merchant_business_id=" + enc(businessId) + "&channel_id=" + enc(channelId)));
    }

    /** Pays the order in a channel: answers the channel's pay content and the payment's number. */
    public Message createPay(String channelId, String lepayOrderNo, String businessId, String bindId,
                             String phone, String verifycode) throws LePaySDKException {
        String query = order(channelId, lepayOrderNo, businessId);
        // Each optional part is added only when it is non-null; an empty string is still sent.
        if (bindId != null) query += "&bind_id=" + enc(bindId);
        if (phone != null) query += "&phone=" + enc(phone);
        if (verifycode != null) query += "&verifycode=" + enc(verifycode);
        // The channel id also picks the path, so it appears both in the URL and in the body.
        return toMessage(post(Constants.NetWorkURl.ALIWXPAY_URL + channelId, query));
    }

    /** Alipay's contract pay: answers the content to open and the payment's number. */
    public Message createAlipayContractPay(String channelId, String lepayOrderNo, String businessId,
                                           String returnUrl) throws LePaySDKException {
        return toMessage(post(Constants.NetWorkURl.ALIWXPAY_URL + channelId,
                order(channelId, lepayOrderNo, businessId) + "&return_url=" + enc(returnUrl)));
    }

    /** Quick pay with a bound account or card. */
    public Message createQuickPay(String channelId, String lepayOrderNo, String businessId, String bindId)
            throws LePaySDKException {
        // Quick pay posts to the same path as card verification; only its parameters differ.
        return toMessage(post(Constants.NetWorkURl.CARD_VERIFY_URL,
                order(channelId, lepayOrderNo, businessId) + "&bind_id=" + enc(bindId)));
    }

    /** WeChat's contract pay: answers the contract page's url and WeChat's app id. */
    public Message createWxQianyue(String channelId, String lepayOrderNo, String businessId, String type)
            throws LePaySDKException {
        return toMessage(post(Constants.NetWorkURl.WXQIANYUE + channelId,
                order(channelId, lepayOrderNo, businessId) + "&type=" + enc(type)));
    }

    /** Phone-bill pay: answers the operator's page (url), the page it returns to (pagenotify) and the payment's number. */
    public Message createPhoneBillPay(String channelId, String lepayOrderNo, String businessId, String phone)
            throws LePaySDKException {
        return toMessage(post(Constants.NetWorkURl.GETMOBILESHOWCONTENT_URL,
                order(channelId, lepayOrderNo, businessId) + "&phone=" + enc(phone)));
    }

    /** Alipay Huabei in instalments: the number of periods and the seller's share of the fee; answers Alipay's pay content. */
    public Message createHbzfPay(String channelId, String lepayOrderNo, String businessId, String num,
                                 String sellerPercent) throws LePaySDKException {
        return toMessage(post(Constants.NetWorkURl.ALIWXPAY_URL + channelId, order(channelId, lepayOrderNo, businessId)
                + "&hb_fq_num=" + enc(num) + "&hb_fq_seller_percent=" + enc(sellerPercent)));
    }
}
