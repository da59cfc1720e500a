/*
 * Shared constants for the payment SDK: a log tag, version and platform strings, numeric request
 * and result codes, intent extra keys, result keys, channel identifiers, query parameter names,
 * request paths and agreement pages. Most values are final, but a few static fields hold runtime
 * state. NetWorkURl keeps the active host in DEV_HOST, chosen by chooseHost from a country, and
 * keeps the mainland host, which setCNHost can replace. YinLian.serverMode can be reassigned by
 * any caller. chooseHost also initialises LePayAgnesManger, so a country choice takes effect only
 * through that call.
 */
package com.letv.lepaysdk;

import android.content.Context;
import android.os.StrictMode;
import android.text.TextUtils;

public class Constants {


    public static final String TAG = "LePaySDK";

    public static final boolean DEBUG = true;

    public static final String USER_CANCEl = "用户取消";

    public static final String NetWork_DATAFault = "网络数据异常";

    /**
     * Installs StrictMode policies. On the calling thread, disk reads, disk writes and network
     * access are logged; process-wide, a leaked SQLite object is logged and then kills the process
     * through penaltyDeath.
     */
    public static void setStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()   // or .detectAll() for all detectable problems
                .penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
    }

    public static final String TERMINAL_TYPE = "PHONE";



    /**
     * sdk版本号
     */
    public static final String SDK_VERSION = "3.6.0";

    /**
     * phone版本号
     */
    public static final String APP_VERSION = "3.6.0";

    public static final String APK_PKGNAME = "com.letv.lepaysdk";

    /**
     * os 名称
     */
    public static final String OS_NAME = "android";

    /**
     * Request codes run 1 to 13 plus 85; each is distinct and none overlaps the result codes 16 to
     * 22 below.
     */
    public static class ApiReqeustCode {
        public static final int ReqeustCode_BindedCard = 1;
        public static final int ReqeustCode_CreditCard = 2;
        public static final int ReqeustCode_DebitCard = 3;
        public static final int ReqeustCode_Cashier = 4;
        public static final int ReqeustCode_HBFQCashier = 5;
        public static final int ReqeustCode_ABROADPay = 6;
        public static final int ReqeustCode_SCanCard = 7;
        public static final int ReqeustCode_CCRCard = 8;
        public static final int ReqeustCode_HUAFei = 9;
        public static final int ReqeustCode_YinLian = 10;
        public static final int ReqeustCode_CyberPayWeb = 11;
        public static final int ReqeustCode_HwCashier = 12;
        public static final int ReqeustCode_PayForAnother = 13;
        public static final int ReqeustCode_UNPay_BindCard = 85;
    }

    public static class ApiResultCode {
        public static final int ResultCode_CardPay_success = 16;
        public static final int ResultCode_CardPay_fail = 17;
        public static final int ResultCode_CMCCPay_Success = 18;
        public static final int ResultCode_HuafeiPay_Success = 19;
        public static final int ResultCode_CardPay_query = 20;
        public static final int ResultCode_HuafeiPay_Cancel = 21;
        public static final int ResultCode_HuafeiPay_Fail = 22;
    }

    /**
     * String keys for intent extras; the same key must be used when putting and reading each
     * value.
     */
    public interface ApiIntentExtraKEY {
        public static final String LEPAY_INFO = "lepayinfo";
        public static final String LEPAY_CONFIG = "lepay_config";
        public static final String LEPAY_CONTEXT = "lepay_context";
        public static final String LEPAY_LOCATE = "locate";
        public static final String MERCHANT_NO = "merchant_no";
    }

    /**
     * Keys for the status and content entries of a result.
     */
    public interface LePayApiResult {
        public static final String LEPAY_EPAYSTATUS = "ePayStatus";
        public static final String LEPAY_CONTENT = "content";
    }

    /**
     * Channel identifiers are numeric values held as strings, so they must be compared with
     * equals, not as integers.
     */
    public interface ILepayChannel {
        //微信支付渠道id
        public static final String wx_channelId = "24";
        public static final String wxQuickPay_channelId = "57";
        public static final String wxQianyue_channelId = "56";
        //支付宝支付渠道id
        public static final String alipay_channelId = "8";
        public static final String alipayQuickPay_channelId = "47";
        public static final String alipayQianyue_channelId = "46";

        public static final String huafeiPay = "368";
        public static final String huafeiSinglePay = "369";
    }

    /**
     * Query parameter names, each prefixed with d_; note that VERSION_NAME carries the
     * package-name key and VERSION_CODE the package-version key.
     */
    public static class UrlSuffixCode {
        public static final String SDK_VER = "d_sdk_version";
        public static final String APP_VER = "d_app_version";
        public static final String TERMINAL = "d_terminal";
        public static final String VERSION_NAME = "d_package_name";
        public static final String VERSION_CODE = "d_package_version";
        public static final String NET = "d_net";
        public static final String IMSI = "d_imsi";
        public static final String IMEI = "d_imei";
        public static final String MODEL = "d_model";
        public static final String OS_VERSION = "d_os_version";
        public static final String OS_Name = "d_osname";
        public static final String DISPLAY = "d_display";
        public static final String RAM = "d_ram";
        public static final String DEVICEID = "d_deviceid";
        public static final String WIFI_MAC = "d_wifi_mac";
    }

    public interface IAction {
        public static final String QIANYUE_ACTION = "com.letv.lepaysdk.Constants.IAction.qianyue_Action";
    }

    /**
     * Locale markers held as plain strings; hk is lower case while America is capitalised, so
     * exact matching needs the same spelling.
     */
    public static class LocalType {
        public static final String hk = "hk";

        public static final String America = "America";
    }

    public static class NetWorkURl {

        /**
         * Region hosts are private; only CN_HOST can change, through setCNHost, and the others are
         * reachable only by being copied into DEV_HOST.
         */
        private static String CN_HOST = "https://cn-pay.example";
        private static String HK_HOST= "https://hk-pay.example";//香港环境
        private static String US_HOST =  "https://us-pay.example";
        private static String IN_HOST =  "https://in-pay.example";//印度环境
        private static String RU_HOST =  "https://ru-pay.example";//俄罗斯环境


        /*
         * 绑卡支付url
		 */
        public static final String ALIWXPAY_URL = "/pay/app/";

        /**
         * 香港支付
         */
        public static final String PAY_HK = "/hk/";

        /**
         * 服务端获取结果轮询接口
         */
        public static final String QUERYSTATE_URL = "/pay/app/querystat";

        /**
         * 此接口用于获取渠道与渠道id对应关系
         */
        public static final String GETSUPPORTBANKLIST_URL = "/api/getsupportbanklist";


        /**
         * 获取收银台信息
         */
        public static final String SHOWCASHIER_URL = "/app/showcashier";

        /**
         * 获取收银台信息
         */
        public static final String SHOWCASHIER_HW_URL = "/app/hw/showcashier";

        /*
         *获取卡bin信息
		 */
        public static final String GETCARDINFO_URL = "/api/getcardinfo";

        /*
         *获取短信验证码
		 */
        public static final String GETVERIFYCODE_URL = "/api/pay/getverifycode";

        /**
         * These per-region cashier paths end with a slash, unlike SHOWCASHIER_URL, so text
         * appended directly forms a further path segment.
         */
        public static final String SHOWCASHIER_US = "/us/app/showcashier/";
        public static final String SHOWCASHIER_RU = "/ru/app/showcashier/";
        public static final String SHOWCASHIER_HK = "/hk/app/showcashier/";
        public static final String SHOWCASHIER_IN = "/india/app/showcashier/";

        /**
         * Among these constants, token paths exist only for the US and HK regions.
         */
        public static final String GETTOKEN_US_URL = "/us/gettoken";
        public static final String GETTOKEN_HK_URL = "/hk/gettoken";

        /*
        验证汇付天下的银行卡
         */
        public static final String CHEACKCYBERCARD_HK = "/hk/checkCard";

        /*
          请求认证服务
         */
        public static final String VERIFYCODE_URL = "/api/pay/verifycode";


        public static final String DIRECTPAY = "/directpay/app/";

        /*
          获取手机支付验证码
         */
        public static final String GETMOBILEPAY_VERIFYCODE_URL = "/mobilepay/verifycode";

        /**
         * 获取手机支付内容
         */
        public static final String GETMOBILESHOWCONTENT_URL = "/mobilepay/showcontent";


        /**
         * 获取手机支付信息
         */
        public static final String GETMOBILEFEECHANNEL_URL = "/mobilepay/mobilefeechannel";

        public static final String WXQIANYUE = "/pay/getcontract/";

        /**
         * 请求快捷支付银行卡列表的url
         */
        public static final String CARDLIST_URL = "/quick/querybindlist";

        /**
         * 请求快捷支付的验证码信息
         */
        public static final String CARD_VERIFYCODE_URL = "/quick/sendpaymsg";


        /**
         * 请求快捷支付的验证信息的验证
         */
        public static final String CARD_VERIFY_URL = "/quick/pay";

        /**
         * 快捷支付 验证整个银行卡的内容是否正确 包含银行 卡类型 以及银行卡号
         */
        public static final String CHECK_CARDTYPE_URL = "/quick/checkbank";


        /**
         * 善融一键代签约
         */
        public static final String GETBINDINFO = "/pay/getbindinfo";

        /**
         * Agreement pages are complete absolute addresses, unlike the host-relative paths above.
         */
        public static final String PROTOCOL_CNC_URL = "https://ds.alipay.com/fd-iiiblm8p/m-index.html";//协议地址
        public static final String PROTOCOL_H5_URL = "http://minisite.example/zt2016/5020/zt1003282241/index.shtml";//多端会员协议地址
        /**
         * Same address as PROTOCOL_H5_URL.
         */
        public static final String PROTOCOL_PER_MONTH_H5_URL = "http://minisite.example/zt2016/5020/zt1003282241/index.shtml";//绑定一键会员协议
        public static final String PROTOCOL_MONTH_CONTINUE = "http://cms.example/compile/view?tid=444&ENTITYID=1003155020&view=2&filter=noad";//连续包月协议

        /**
         * 请求网络时的主机地址，由 chooseHost 根据国家设定
         */
         public static String DEV_HOST = CN_HOST;

        /**
         * 获取直充支持的通道
         */
        public static final String DIRECT_PAYTYPE = "/app/paytype";

        /**
         * Replaces the mainland host unless the argument is null, empty or the text null in any
         * letter case. DEV_HOST copied CN_HOST at class load, so the new value is used only after
         * chooseHost next runs with a country other than HK, US, IN or RU.
         */
        public static void setCNHost(String url){
            if(TextUtils.isEmpty(url) || "null".equalsIgnoreCase(url)){

            }else{
                CN_HOST = url;
            }
        }

        public static void chooseHost(Context context, ELePayCountry country) {
            // A null country leaves DEV_HOST unchanged and skips the manager initialisation below.
            if (country == null) {
                return;
            }

            // Example: HK selects the Hong Kong host; any country other than HK, US, IN or RU
            // falls back to CN_HOST as it stands at this moment.
            if (ELePayCountry.HK.equals(country)) {
                DEV_HOST = HK_HOST;
            } else if(ELePayCountry.US.equals(country)){
                DEV_HOST = US_HOST;
            }else if(ELePayCountry.IN.equals(country)){
                DEV_HOST = IN_HOST;
            }else if(ELePayCountry.RU.equals(country)){
                DEV_HOST = RU_HOST;
            }else {
                DEV_HOST = CN_HOST;
            }

            // Runs after DEV_HOST is set, so anything the initialisation reads from DEV_HOST
            // already sees the new host.
            LePayAgnesManger.getInstance().initialize(context, country);
        }
    }

    /**
     * serverMode is public and non-final, so any caller can switch the mode at runtime.
     */
    public static class YinLian {
        /**
         * 连接模式 生产 00 测试 01
         */
        public static String serverMode = "00";
    }
}
