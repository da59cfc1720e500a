/*
 * Implements the native functions that web pages reach through the bridge. Each handler is tagged
 * with a BindMethod function name and takes the calling context plus a JSON parameter string. Most
 * parse the parameters, act on the device, clipboard, user store or UI, and return a
 * CallBack-built JSON string such as {"status":true}. The date picker reports its result later
 * through BindInject.callBack, and several handlers return nothing. Parse failures are printed and
 * usually produce a partial or empty "{}" reply; only openDetail lets the JSONException escape.
 */
package com.le.lebz.bridge;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.le.lebz.R;
import com.le.lebz.activity.WebViewActivity;
import com.le.lebz.api.BindInject;
import com.le.lebz.api.LbzApi;
import com.le.lebz.bridge.annotation.BindMethod;
import com.le.lebz.common.Constants;
import com.le.lebz.dialog.AlertDialog;
import com.le.lebz.user.UserManager;
import com.le.lebz.util.DeviceInfoUtils;
import com.le.lebz.util.LogUtils;
import com.le.lebz.util.ScreenUtils;
import com.le.lebz.util.StringUtils;
import com.le.lebz.util.ToastUtils;
import com.le.lebz.widget.pickerview.builder.TimePickerBuilder;
import com.le.lebz.widget.pickerview.listener.CustomListener;
import com.le.lebz.widget.pickerview.listener.OnTimeSelectListener;
import com.le.lebz.widget.pickerview.view.TimePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFuncManager {

    /**
     * Set only by setOrientation, from the context it casts to Activity; the share handlers use
     * their own local variable of the same name.
     */
    private Activity mContext;
    /**
     * Kept as a field so the picker's button click handlers, which are created before build
     * returns, can reach the view once it has been assigned.
     */
    private TimePickerView mTimePickerView;

    @BindMethod(fun = "core_getAppInfo")
    public String getAppInfo(Context context, String params) {
        // Returns fixed name and key values whatever the parameters are; params is only logged.
        CallBack callBack = new CallBack();
        callBack.addKeyValue("name", "android_letv");
        callBack.addKeyValue("key", "android_key111");
        LogUtils.d(params);
        return callBack.getString();
    }

    @BindMethod(fun = "core_hasInstalled")
    public String hasInstalled(Context context, String params) {
        // name stays null if params is not valid JSON and becomes "" when the field is missing;
        // either value is passed on to isAppInstall.
        String name = null;
        try {
            JSONObject json = new JSONObject(params);
            name = json.optString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallBack callBack = new CallBack();
        if (DeviceInfoUtils.isAppInstall(context, name)) {
            LogUtils.d(params);
            callBack.addKeyValue("status", true);
        } else {
            LogUtils.d(params);
            callBack.addKeyValue("status", false);
        }
        return callBack.getString();
    }

    @BindMethod(fun = "core_getDeviceInfo")
    public String getDeviceInfo(Context context, String params) {
        CallBack callBack = new CallBack();
        // deviceId is filled from the brand and name from the model. The reply nests the screen
        // object, e.g. ..."screen":{"width":1080,"height":1920}.
        callBack.addKeyValue("deviceId", DeviceInfoUtils.getBrand());
        callBack.addKeyValue("name", DeviceInfoUtils.getModel());
        callBack.addKeyValue("version", DeviceInfoUtils.getLebzSdkVersionName(context));
        CallBack screen = new CallBack();
        screen.addKeyValue("width", ScreenUtils.getWidth(context));
        screen.addKeyValue("height", ScreenUtils.getHeight(context));
        callBack.addCallBack("screen", screen);
        return callBack.getString();
    }

    @BindMethod(fun = "core_getNetwork")
    public String getNetwork(Context context, String params) {
        CallBack callBack = new CallBack();
        LogUtils.d(params);
        // Both values come straight from DeviceInfoUtils; params is used only for logging.
        callBack.addKeyValue("type", DeviceInfoUtils.getAPNType(context));
        callBack.addKeyValue("operator", DeviceInfoUtils.getOperator(context));
        return callBack.getString();
    }

    @BindMethod(fun = "core_setOrientation")
    public String setOrientation(Context context, String params) {
        int orientation;
        // The context must be an Activity, or this cast throws before any parsing happens.
        mContext = (Activity) context;
        try {
            JSONObject json = new JSONObject(params);
            orientation = json.optInt("orientation");
            // 3 requests landscape and 1 requests portrait, each only when the current
            // configuration is the other one. Any other value, including a missing field read as
            // 0, changes nothing.
            if (orientation == 3) {
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }else if (orientation == 1) {
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // status is true even when parsing failed and nothing changed.
        CallBack callBack = new CallBack();
        callBack.addKeyValue("status", true);
        LogUtils.d(params);
        return callBack.getString();
    }

    @BindMethod(fun = "fun_copyToClipboard")
    public String copyToClipboard(Context context, String params) {
        String data;
        try {
            JSONObject json = new JSONObject(params);
            // A missing "data" field reads as "", so the clipboard is set to empty text; malformed
            // JSON leaves the clipboard untouched.
            data = json.optString("data");
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", data);
            cmb.setPrimaryClip(clipData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // As in setOrientation, the reply is {"status":true} even after a parse failure.
        CallBack callBack = new CallBack();
        callBack.addKeyValue("status", true);
        LogUtils.d(params);
        return callBack.getString();
    }

    @BindMethod(fun = "fun_getClipboard")
    public String getClipboard(Context context, String params) {
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Starts empty, so an empty clipboard replies {"data":""}.
        String text = "";
        if (!(clipboard.hasPrimaryClip())) {
            LogUtils.d("Clipboard is empty");
        }else {
            ClipData clip = clipboard.getPrimaryClip();
            int itemCount = clip.getItemCount();
            // Every item is coerced to text and joined with no separator; e.g. items "ab" and "cd"
            // give "abcd".
            for (int i = 0; i < itemCount; i++) {
                ClipData.Item item = clip.getItemAt(i);
                CharSequence itemText = item.coerceToText(context);
                LogUtils.d("item : " + i + ": " + itemText);
                text += itemText;

            }
        }
        CallBack callBack = new CallBack();
        callBack.addKeyValue("data", text);
        LogUtils.d(params);
        return callBack.getString();
    }

    @BindMethod(fun = "core_getSpaceSize")
    public String getSpaceSize(Context context, String params) {
        CallBack callBack = new CallBack();
        // Available and total internal storage come from DeviceInfoUtils, and their value types
        // choose the matching addKeyValue overload.
        callBack.addKeyValue("spaceSize", DeviceInfoUtils.getAvailableInternalMemorySize());
        callBack.addKeyValue("totalSize", DeviceInfoUtils.getTotalInternalMemorySize());
        return callBack.getString();
    }

    @BindMethod(fun = "fun_userLogin")
    public void login(Context context, String params) {
        // Does nothing when no login callback is registered. Otherwise the context is cast to
        // Activity for doAuth; no reply is returned either way.
        if(LbzApi.mILoginCallBack != null){
            LbzApi.mILoginCallBack.doAuth((Activity) context);
        }
    }

    @BindMethod(fun = "fun_isLogin")
    public String isLogin(Context context, String params) {
        boolean isLogin = false;
        // getUserManager is called with the context before each static UserManager read, and its
        // result is discarded; the same pattern repeats in the user handlers below.
        UserManager.getUserManager(context);
        isLogin = UserManager.isLogin();
        CallBack callBack = new CallBack();
        callBack.addKeyValue("login", isLogin);
        return callBack.getString();
    }

    @BindMethod(fun = "fun_getUserInfo")
    public String getUserInfo(Context context, String params) {
        UserManager.getUserManager(context);
        // Passes UserManager's reply text through unchanged, without building a CallBack.
        return UserManager.getCallBackData();
    }

    @BindMethod(fun = "fun_setData")
    public String setData(Context context, String params) {
        LogUtils.e("setData", params);
        boolean isSet;
        // Created before parsing, so malformed JSON yields "{}" rather than a status. Missing key
        // or value fields read as "" and are still passed to setData.
        CallBack callBack = new CallBack();
        try {
            JSONObject json = new JSONObject(params);
            String key = json.optString("key");
            String value = json.optString("value");
            UserManager.getUserManager(context);
            isSet = UserManager.setData(key, value);
            callBack.addKeyValue("status", isSet);
            LogUtils.d(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return callBack.getString();
    }

    @BindMethod(fun = "fun_getData")
    public String getData(Context context, String params) {
        CallBack callBack = new CallBack();
        // params must hold a "key" array of names. E.g. {"key":["lbz_app_id","foo"]} replies with
        // the app id constant under lbz_app_id and UserManager's stored value under foo.
        try {
            JSONObject jsonParam = new JSONObject(params);
            JSONArray jsonArray = jsonParam.optJSONArray("key");
            // A missing or non-array "key" gives null here, so the loop is skipped and the reply
            // is "{}". A name listed twice is added twice.
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                String key = (String) jsonArray.get(i);
                if ("lbz_ticket".equals(key)) {
                    UserManager.getUserManager(context);
                    callBack.addKeyValue("lbz_ticket", UserManager.getTicket());
                } else if ("lbz_app_id".equals(key)) {
                    callBack.addKeyValue("lbz_app_id", Constants.APP_ID);
                } else if ("lbz_sdk_version".equals(key)) {
                    callBack.addKeyValue("lbz_sdk_version", DeviceInfoUtils.getLebzSdkVersionName(context));
                } else if ("lbz_uid".equals(key)) {
                    UserManager.getUserManager(context);
                    callBack.addKeyValue("lbz_uid", UserManager.getUid());
                } else if ("uid".equals(key)) {
                    UserManager.getUserManager(context);
                    callBack.addKeyValue("uid", UserManager.getLetvUid());
                } else if ("app_version".equals(key)) {
                    callBack.addKeyValue("app_version", DeviceInfoUtils.getLocalVersionName(context));
                } else if ("shy_ticket".equals(key)) {
                    UserManager.getUserManager(context);
                    callBack.addKeyValue("shy_ticket", UserManager.getData(key));
                } else if ("shy_app_id".equals(key)) {
                    callBack.addKeyValue("shy_app_id", "5");
                } else if ("shy_sdk_version".equals(key)) {
                    callBack.addKeyValue("shy_sdk_version", "v1.0");
                } else if ("shy_version".equals(key)) {
                    callBack.addKeyValue("shy_version", DeviceInfoUtils.getLocalVersionName(context));
                } else {
                    UserManager.getUserManager(context);
                    callBack.addKeyValue(key, UserManager.getData(key));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getString is called twice. Because nothing is added in between, the second call only
        // swaps the closing brace for itself and returns the same text.
        LogUtils.e("getData  :" + callBack.getString());
        return callBack.getString();
    }

    @BindMethod(fun = "fun_Alert")
    public void alert(final Context context, String params) {
        try {
            List<String> conditions = new ArrayList<String>();
            JSONObject json = new JSONObject(params);
            String title = json.optString("title");
            String content = json.optString("content");
            // Unlike the opt readers, getJSONArray throws when "buttons" is missing, so no dialog
            // appears in that case.
            JSONArray array = json.getJSONArray("buttons");
            for (int i = 0; i < array.length(); i++) {
                conditions.add(array.optString(i));
            }
            AlertDialog dialog = new AlertDialog(context);
            dialog.setData(title, content, conditions);
            // The dialog is marked non-cancelable, and the method returns no reply to the page.
            dialog.setCancelable(false);
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @BindMethod(fun = "fun_Toast")
    public void toast(final Context context, String params) {
        try {
            JSONObject json = new JSONObject(params);
            String content = json.optString("content");
            // Missing dur or pos fields read as 0 and are passed to ToastUtils unchanged.
            int duration = json.optInt("dur");
            int position = json.optInt("pos");
            ToastUtils.show(context, content, duration, position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @BindMethod(fun = "fun_selectDate")
    public void selectDate(final Context context, String params) {
        try {
            JSONObject mJsonSelDate = new JSONObject(params);
            String minDate = mJsonSelDate.optString("minDate");
            String maxDate = mJsonSelDate.optString("maxDate");
            String type = mJsonSelDate.optString("type");
            // Dashes become dots before StringUtils.getYMD reads parts 0, 1 and 2, which are then
            // used as year, month and day.
            minDate = minDate.replace('-', '.');
            int startYear = StringUtils.getYMD(minDate, 0);
            int startMonth = StringUtils.getYMD(minDate, 1);
            int startDay = StringUtils.getYMD(minDate, 2);
            maxDate = maxDate.replace('-', '.');
            int endYear = StringUtils.getYMD(maxDate, 0);
            int endMonth = StringUtils.getYMD(maxDate, 1);
            int endDay = StringUtils.getYMD(maxDate, 2);
            Calendar selectedDate = Calendar.getInstance();
            Calendar startDate = Calendar.getInstance();
            // Calendar months are zero-based, hence the minus one: if the parts are 2020, 3 and
            // 15, the calendar gets month index 2. The other time fields keep the current time of
            // day from getInstance.
            startDate.set(startYear, startMonth -1, startDay);
            Calendar endDate = Calendar.getInstance();
            endDate.set(endYear, endMonth -1, endDay);
            // The builder opens the picker at endDate and limits it to startDate through endDate.
            // It uses the custom layout wired below and turns on only the first two type flags,
            // which matches the year-and-month reply.
            mTimePickerView = new TimePickerBuilder(context, new OnTimeSelectListener() {

                @Override
                public void onTimeSelect(Date date, View v) {
                    // The chosen date is formatted, dotted and split the same way as the bounds.
                    // The reply carries only year and month without padding, e.g.
                    // {"value":"2020-3"}, and is sent later through BindInject.callBack under
                    // fun_selectDate rather than returned.
                    String mDate = StringUtils.getTime(date);
                    mDate = mDate.replace('-', '.');
                    int year = StringUtils.getYMD(mDate, 0);
                    int month = StringUtils.getYMD(mDate, 1);
                    int day = StringUtils.getYMD(mDate, 2);
                    CallBack callBack = new CallBack();
                    callBack.addKeyValue("value", year + "-" + month);

                    LogUtils.d(year + "-" + month);

                    BindInject.getSingleInstance(context);
                    BindInject.callBack(callBack.getString(), "fun_selectDate");

                }
            }).setDate(endDate)
                    .setRangDate(startDate, endDate)
                    .setLayoutRes(R.layout.pickerview_custom_date, new CustomListener() {

                        @Override
                        public void customLayout(View v) {
                            // Wires the two buttons of the custom layout; the picker field is read
                            // only inside their click handlers, after it has been assigned.
                            final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                            TextView ivCancel = (TextView) v.findViewById(R.id.iv_cancel);
                            tvSubmit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Submit hands the selection to the listener through
                                    // returnData before closing; cancel closes without calling
                                    // returnData.
                                    mTimePickerView.returnData();
                                    mTimePickerView.dismiss();
                                }
                            });
                            ivCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mTimePickerView.dismiss();
                                }
                            });
                        }
                    })
                    .isCenterLabel(true)
                    .setType(new boolean[]{true, true, false, false, false, false})
                    .isCenterLabel(false)
                    .build();
            // Reached only when params parsed; the page's reply comes solely from the selection
            // listener.
            mTimePickerView.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @BindMethod(fun = "fun_openDetail")
    public String openDetail(Context context, String params) throws JSONException {
        // Unlike the other handlers, a malformed params string throws JSONException to the caller
        // instead of being printed.
        JSONObject json = new JSONObject(params);
        String channel = json.optString("channel");
        String id = json.optString("id");
        String urlTaoBao = null;
        String urlTmall = null;
        String urlJdMobile = null;
        LogUtils.d(params);
        CallBack callBack = new CallBack();
        // Each known channel first checks that its app's package is installed. It then opens a
        // deep link for the item id with a VIEW intent and reports true, or reports false if the
        // app is not installed. An unrecognised or missing channel replies "{}".
        if (channel.equals("taobao")) {
            if (DeviceInfoUtils.isAppInstall(context, "com.taobao.taobao")) {
                urlTaoBao = "taobao://item.taobao.com/item.htm?id=" + id;
                LogUtils.d("urlTaoBao == " + urlTaoBao);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(urlTaoBao);
                intent.setData(uri);
                context.startActivity(intent);
                callBack.addKeyValue("status", true);
            } else {
                callBack.addKeyValue("status", false);
            }
        } else if (channel.equals("tmall")) {
            if (DeviceInfoUtils.isAppInstall(context, "com.tmall.wireless")) {
                urlTmall = "tmall://tmallclient/?{\"action\":\"item:id=" + id + "\"}";
                LogUtils.d("urlTmall == " + urlTmall);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(urlTmall);
                intent.setData(uri);
                context.startActivity(intent);
                callBack.addKeyValue("status", true);
            } else {
                callBack.addKeyValue("status", false);
            }
        } else if (channel.equals("jdmobile")) {
            if (DeviceInfoUtils.isAppInstall(context, "com.jingdong.app.mall")) {
                // The id is inserted as-is into link text that is already percent-encoded; e.g. id
                // 42 appears as 42 before the closing encoded quote.
                urlJdMobile = "openapp.jdmobile://virtual?params=%7B%22sourceValue%22:%220_productDetail_97%22,%22des%22:%22productDetail%22,%22skuId%22:%22" + id + "%22,%22category%22:%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D";
                LogUtils.d("urlJdMobile == " + urlJdMobile);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(urlJdMobile);
                intent.setData(uri);
                context.startActivity(intent);
                callBack.addKeyValue("status", true);
            }else{
                callBack.addKeyValue("status", false);
            }
        }
        return callBack.getString();
    }

    @BindMethod(fun = "fun_showMenuShare")
    public String showMenuShare(Context context, String params) {
        LogUtils.e("showMenuShare", params);
        CallBack callBack = new CallBack();
        try {
            // The context must be a WebViewActivity. The bubble is hidden before parsing, so it
            // stays hidden even if parsing then fails and the reply is "{}".
            WebViewActivity mContext = (WebViewActivity) context;
            mContext.titlebar.setBubbleGone();
            JSONObject mJsonSelDate = new JSONObject(params);
            // Stores the parameters re-serialized from the parsed object, not the raw string, in
            // the static Constants.shareData.
            Constants.shareData = mJsonSelDate.toString();
            String bubbleTxt = mJsonSelDate.optString("bubbleTxt");
            String shareIcon = mJsonSelDate.optString("shareIcon");
            String themes = mJsonSelDate.optString("themes");
            mContext.titlebar.setShareView(bubbleTxt, shareIcon, themes);
            callBack.addKeyValue("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return callBack.getString();
    }

    @BindMethod(fun = "fun_hideMenuShare")
    public String hideMenuShare(Context context, String params) {
        LogUtils.e("fun_hideMenuShare", params);
        final WebViewActivity mContext = (WebViewActivity) context;
        // Also requires a WebViewActivity, and always replies {"status":true}.
        mContext.titlebar.getShareView().setVisibility(View.GONE);
        CallBack callBack = new CallBack();
        callBack.addKeyValue("status", true);
        return callBack.getString();
    }

    @BindMethod(fun = "onMenuShare")
    public void onMenuShare(Context context, String params) {
        // Returns nothing to the page; malformed JSON is only printed.
        try {
            JSONObject mJsonSelDate = new JSONObject(params);
            int aSwitch = mJsonSelDate.optInt("switch");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Declares no context or params, unlike every other handler, and only logs.
     */
    @BindMethod(fun = "onBackInterrupt")
    public void onBackInterrupt(){
        LogUtils.e("onBackInterrupt");

    }


}
