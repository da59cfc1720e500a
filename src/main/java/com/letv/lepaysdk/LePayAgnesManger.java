/*
 * Reports analytics events through the Agnes tracker, held in a lazily created singleton.
 * initialize picks the tracker region and app name from the payment country, attaches the context,
 * sets a fixed version string and reports the app start. Every other reporting method reads the
 * agnes and app fields that initialize sets, so initialize must run first or those calls throw
 * NullPointerException. App-level events go through addAppProps. Page, widget and click events all
 * go into addWidgetProps, which builds a widget event, copies the non-null properties and reports
 * it at once.
 */
package com.letv.lepaysdk;

import android.content.Context;
import android.text.TextUtils;

import com.letv.lepaysdk.utils.DeviceUtils;
import com.letv.tracker2.agnes.Agnes;
import com.letv.tracker2.agnes.App;
import com.letv.tracker2.agnes.Event;
import com.letv.tracker2.enums.Area;
import com.letv.tracker2.enums.EventType;
import com.letv.tracker2.enums.HwType;
import com.letv.tracker2.enums.Key;

import java.util.HashMap;
import java.util.Map;

public class LePayAgnesManger {

    /**
     * Single shared instance, created on the first getInstance call and never reset.
     */
    private static LePayAgnesManger lePayAgnesManger;
    private Context context;
    private Agnes agnes;
    private App app;
    private String deviceId;
    /**
     * Timestamp suffix for page_uuid; set only when addAc receives acStart and reused by later
     * page events until the next start.
     */
    private String page_uuid_time;


    /**
     * Returns the shared instance without initializing it; callers still need initialize before
     * any reporting method.
     */
    public static LePayAgnesManger getInstance() {

        if (null == lePayAgnesManger) {
            lePayAgnesManger = new LePayAgnesManger();
        }
        return lePayAgnesManger;
    }


    public void initialize(final Context context, ELePayCountry ePayCountry) {
        this.context = context;
        deviceId = DeviceUtils.getDeviceId();
        // equals is called on the enum constant, so a null country does not throw; null or any
        // country other than HK, US, IN or RU falls to the CN region and the default app name.
        if (ELePayCountry.HK.equals(ePayCountry)) {
            agnes = Agnes.getInstance(HwType.PHONE_COMMON, Area.HK);
            app = agnes.getApp("HKLePaySDK-Android");
        } else if (ELePayCountry.US.equals(ePayCountry)) {
            agnes = Agnes.getInstance(HwType.PHONE_COMMON, Area.US);
            app = agnes.getApp("USLePaySDK-Android");
        } else if (ELePayCountry.IN.equals(ePayCountry)) {
            agnes = Agnes.getInstance(HwType.PHONE_COMMON, Area.IN);
            app = agnes.getApp("INLePaySDK-Android");
        } else if (ELePayCountry.RU.equals(ePayCountry)) {
            agnes = Agnes.getInstance(HwType.PHONE_COMMON, Area.RU);
            app = agnes.getApp("RULePaySDK-Android");
        } else {
            agnes = Agnes.getInstance(HwType.PHONE_COMMON, Area.CN);
            app = agnes.getApp("LePaySDK-Android");
        }
        // Context and logging are set after the branches because agnes is only assigned inside
        // them.
        agnes.setContext(context);
        agnes.getConfig().enableLog();
        app.getVersion().setVersion("3.6.0"); // 设置版本型号
        // run marks the app started before report sends it; addAppQuit later calls exit on this
        // same app object.
        app.run();
        agnes.report(app);
    }

    /* type= 1
            launchTime 启动时间，毫秒
            quitTime 退出时间，毫秒
            isContinuousmonth 是否续费
            status 1
            hashalf 是否半屏
            device_id 设备的唯一标识
    */

    public void addAppLaunch(String uid, String business_id, String isContinuousmonth, String hashalf) {
        // Arguments are not filtered here; addAppProps drops entries whose value is null, so a
        // null hashalf is simply absent from the event. launchTime is the current clock in
        // milliseconds, turned into a string.
        Map<String, String> props = new HashMap<String, String>();
        props.put("uid", uid);
        props.put("type", "1");
        props.put("business_id", business_id);
        props.put("launchTime", "" + System.currentTimeMillis());
        props.put("isContinuousmonth", isContinuousmonth);
        props.put("status", "1");
        props.put("hashalf", hashalf);
        Event event = addAppProps("launch", props);
        agnes.report(event);
    }

    /**
     * Records the quit time and the device id captured in initialize; the event is created while
     * the app is still running, and app.exit runs before the event is reported.
     */
    public void addAppQuit(String uid) {
        Map<String, String> props = new HashMap<String, String>();
        props.put("quitTime", "" + System.currentTimeMillis());
        props.put("uid", uid);
        props.put("device_id", deviceId);
        Event event = addAppProps("quit", props);
        app.exit();
        agnes.report(event);
    }

    /**
     * Builds an app-level event named by the caller and returns it unreported, so the caller
     * decides when to send it. The key "type" maps to the tracker's Key.Type enum, every other key
     * is added as a plain string, and entries with a null key or value are skipped.
     */
    private Event addAppProps(String event, Map<String, String> props) {
        Event e = app.createEvent(event);
        for (Map.Entry<String, String> entry : props.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            System.out.println("key=" + key + " value=" + value);
            if (key != null && value != null) {
                if ("type".equals(key))
                    e.addProp(Key.Type, value);
                else
                    e.addProp(key, value);
            }
        }
        return e;
    }


    /**
     * Reports a page event whose page_uuid joins the page id and the last start time. For example,
     * pageId "pay" started at 1000 ms gives "pay-1000", and a later non-start event for that page
     * reuses "pay-1000". If no start was ever recorded, the suffix is the string "null".
     */
    public void addAc(String pageId, EventType type) {
        if (EventType.acStart.equals(type))
            page_uuid_time = String.valueOf(System.currentTimeMillis()); // 每次记录start都去更新时间
        Map<String, String> props = new HashMap<String, String>();
        props.put("page_uuid", pageId + "-" + page_uuid_time);
        props.put("page_id", pageId);

        addWidgetProps(type, pageId, props);
    }


    /**
     * Does nothing when widgetId is null or empty or props is null; otherwise the map is reported
     * as given, with any "type" entry mapped to Key.Type.
     */
    public void sendAcWidget(EventType type, String widgetId, Map<String, String> props) {
        if (!TextUtils.isEmpty(widgetId) && null != props)
            addWidgetProps(type, widgetId, props);

    }

    /**
     * 点击埋点
     * @param widgetId
     * @param buttonId
     * @param buttonName
     * @param cardType
     * @param paytypeId
     * @param paytypeName
     */
    public void addClick_version_cardpay(String widgetId, String buttonId, String buttonName,String cardType,String paytypeId,String paytypeName) {
        addCardPayClick(widgetId,buttonId,buttonName,cardType,paytypeId,paytypeName);
    }

    /**
     * 点击埋点
     * @param widgetId
     * @param buttonId
     * @param buttonName
     * @param paytypeId
     * @param iphoneNoType
     */
    public void addClick_version_pay2(String widgetId, String buttonId, String buttonName, String paytypeId, String iphoneNoType) {
        // Arguments follow addClick's parameter order by position: paytypeId fills paytype_id and
        // iphoneNoType fills the last slot, and every null slot is dropped when reported.
        addClick(widgetId, buttonId, buttonName, null, null, paytypeId, null, null, null, null,null, iphoneNoType);
    }

    /**
     * 点击埋点
     * @param widgetId
     * @param buttonId
     * @param buttonName
     *
     */
    public void addClick_version_pay(String widgetId, String buttonId, String buttonName, String paytypeId, String paytypeName) {
        addClick(widgetId, buttonId, buttonName, null, null, paytypeId, paytypeName, null, null, null,null, null);
    }

    /**
     * 点击埋点
     * @param widgetId
     * @param buttonId
     * @param buttonName
     * @param hbfq_channelid_num
     */
    public void addClick_version_4(String widgetId, String buttonId, String buttonName, String hbfq_channelid_num) {
        addClick(widgetId, buttonId, buttonName, null, null, null, null, null, null, null, hbfq_channelid_num, null);
    }

    public void addClick_version(String widgetId, String buttonId, String buttonName,String iphoneNoType) {
        addClick(widgetId, buttonId, buttonName, null, null, null, null, null, null, null, null, iphoneNoType);
    }


    /**
     * 点击埋点, widgetId = “1.2”
     *  button_id：按钮唯一标识
     *  button_name：按钮中文名称
     *  paymentchanel_id：支付方式
     *  paymentchanel_name：支付方式
     *  paytype_id：支付类型
     *  paytype_name：支付类型
     *  bankcode：银行id
     *  bankname：银行名称
     *  save_card_status：自动续费状态
     */
    public void addClick_version_1_2(String buttonId, String buttonName, String paymentchanel_id,
                                     String paymentchanel_name, String paytype_id, String paytype_name
            , String bankcode, String bankname, String save_card_status) {
        // The widget id is fixed to "1.2"; the other fields pass through by position, with
        // hbfq_channelid_num and iphoneNoType left null.
        addClick("1.2", buttonId, buttonName, paymentchanel_id, paymentchanel_name
                , paytype_id, paytype_name, bankcode, bankname, save_card_status, null, null);
    }


    /**
     * Reports the caller's map as a click without the empty-id check that sendAcWidget makes; a
     * null map still returns early in addWidgetProps.
     */
    public void addClick_payTypelist(String widgetId, Map<String, String> props) {
        addWidgetProps(EventType.Click, widgetId, props);
    }

    /**
     * 支付方式点击, 只上报非空字段
     */

    private void addCardPayClick(String widgetId, String button_id, String button_name,String card_type, String paytype_id,
                          String paytype_name) {
        // Unlike addClick, this drops empty strings as well as nulls, and card_type is sent under
        // the key "CardType".
        Map<String, String> props = new HashMap<String, String>();

        if (!TextUtils.isEmpty(button_id)) {
            props.put("button_id", button_id);
        }
        if (!TextUtils.isEmpty(button_name)){
            props.put("button_name", button_name);
        }
        if (!TextUtils.isEmpty(card_type)){
            props.put("CardType", card_type);
        }
        if (!TextUtils.isEmpty(paytype_id)){
            props.put("paytype_id", paytype_id);
        }
        if (!TextUtils.isEmpty(paytype_name)){
            props.put("paytype_name", paytype_name);
        }
        addWidgetProps(EventType.Click, widgetId, props);
    }

    private void addClick(String widgetId, String button_id, String button_name, String paymentchanel_id,
                          String paymentchanel_name, String paytype_id, String paytype_name
            , String bankcode, String bankname, String save_card_status , String hbfq_channelid_num,String iphonetype) {

        // Every parameter is put even when null; addWidgetProps skips null values, so only
        // supplied fields reach the event, but an empty string is still sent.
        Map<String, String> props = new HashMap<String, String>();
        props.put("button_id", button_id);
        props.put("button_name", button_name);
        props.put("paymentchanel_id", paymentchanel_id);
        props.put("paymentchanel_name", paymentchanel_name);
        props.put("paytype_id", paytype_id);
        props.put("paytype_name", paytype_name);
        props.put("bankcode", bankcode);
        props.put("bankname", bankname);
        props.put("save_card_status", save_card_status);
        props.put("hbfq_channelid_num", hbfq_channelid_num);
        props.put("iphoneNoType", iphonetype);
        addWidgetProps(EventType.Click, widgetId, props);
    }



    /**
     * Shared sink for page, widget and click events: creates a widget under the app and an event
     * of the given type on it, then copies the non-null entries and reports the event immediately.
     */
    private void addWidgetProps(EventType type, String widgetId, Map<String, String> props) {
        if (null == props) return;
        Event event = app.createWidget(widgetId).createEvent(type);
        for (Map.Entry<String, String> entry : props.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            System.out.println("key=" + key + " value=" + value);
            if (key != null && value != null) {
                if ("type".equals(key))
                    event.addProp(Key.Type, value);
                else
                    event.addProp(key, value);
            }
        }
        agnes.report(event);
    }


    /**
     * The null checks let exit run before initialize without throwing; the app is exited before
     * the tracker.
     */
    public void exit() {
        if (null != app)
            app.exit();
        if (null != agnes)
            agnes.exit();
    }


    /**
     * Version labels held as string constants; a leading zero after the underscore gives a
     * different value, e.g. data_vserion_5_01 is "5.01" while data_vserion_5_1 is "5.1".
     */
    public interface IDataVersion {
        public static final String data_vserion_1 = "1.0";
        public static final String data_vserion_1_1 = "1.1";
        public static final String data_vserion_1_2 = "1.2";
        public static final String data_vserion_1_3 = "1.3";

        public static final String data_vserion_2 = "2.0";
        public static final String data_vserion_2_1 = "2.1";
        public static final String data_vserion_2_2 = "2.2";

        public static final String data_vserion_3 = "3.0";
        public static final String data_vserion_3_1 = "3.1";
        public static final String data_vserion_3_2 = "3.2";

        public static final String data_vserion_4 = "4.0";
        public static final String data_vserion_4_1 = "4.1";
        public static final String data_vserion_4_2 = "4.2";
        public static final String data_vserion_5 = "5.0";
        public static final String data_vserion_5_01 = "5.01";
        public static final String data_vserion_5_02 = "5.02";
        public static final String data_vserion_5_1 = "5.1";
        public static final String data_vserion_5_11 = "5.11";
        public static final String data_vserion_5_12 = "5.12";
        public static final String data_vserion_5_13 = "5.13";
        public static final String data_vserion_6 = "6.0";
        public static final String data_vserion_7 = "7.0";

        public static final String data_vserion_8 = "8.0";
        public static final String data_vserion_8_1 = "8.1";
        public static final String data_vserion_8_2 = "8.2";

        public static final String data_vserion_9 = "9.0";
        public static final String data_vserion_9_1 = "9.1";
        public static final String data_vserion_9_2 = "9.2";
        public static final String data_vserion_9_3 = "9.3";

        public static final String data_vserion_10 = "10.0";
        public static final String data_vserion_10_1 = "10.1";
        public static final String data_vserion_10_2 = "10.2";

        public static final String data_vserion_11 = "11.0";
        public static final String data_vserion_11_1 = "11.1";
        public static final String data_vserion_11_2 = "11.2";

        public static final String data_vserion_12 = "12.0";
        public static final String data_vserion_12_1 = "12.1";
        public static final String data_vserion_12_2 = "12.2";

        public static final String data_vserion_13 = "13.0";
        public static final String data_vserion_13_1 = "13.1";
        public static final String data_vserion_13_2 = "13.2";
        public static final String data_vserion_13_3 = "13.3";

        public static final String data_vserion_14 = "14.0";
        public static final String data_vserion_14_1 = "14.1";
        public static final String data_vserion_14_2 = "14.2";
        public static final String data_vserion_14_3 = "14.3";

        public static final String data_vserion_15 = "15.0";
        public static final String data_vserion_15_1 = "15.1";
        public static final String data_vserion_15_2 = "15.2";
        public static final String data_vserion_15_3 = "15.3";
    }

}
