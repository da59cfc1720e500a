/*
 * Static helpers for the SDK's HTTP layer: they check connectivity, open connections that go
 * through the carrier proxy on mobile networks, and build query strings. A ConnectivityManager and
 * a map of device parameters are kept in static fields, filled lazily on first use and shared by
 * every caller afterwards. getUrlSuffix must run before getBaseUrlSuffixCode, since only it fills
 * the parameter map. The remaining methods sort and join name/value pairs, parse query strings
 * back into maps, check phone and SMS code formats and turn a packed IPv4 int into dotted text.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class NetworkUtils {
    private final static String TAG = "NetworkUtils";
    private static final boolean DEBUG = true;

    /**
     * Cached on the first call to getConnectivityManager from whichever Context is passed first;
     * contexts passed later are ignored.
     */
    private static ConnectivityManager sCM;
    /**
     * Null until initUrlSuffixParams runs; after that it is never rebuilt, so values such as the
     * network type keep what they were at first use.
     */
    private static Map<String, String> sUrlSuffixParams;// 配置公共请求参数
    /**
     * Reflective handle to Proxy.getProxy(Context, String), looked up once when the class loads;
     * when it is null, the API-16 branch of getHost and getPort reports no proxy.
     */
    private static Method sGetProxyMethod;
    static {
        try {
            sGetProxyMethod = Proxy.class.getMethod("getProxy", Context.class,
                    String.class);
        } catch (NoSuchMethodException e) {
            sGetProxyMethod = null;
        }
    }

    // ConnectivityManager对象
    private static ConnectivityManager getConnectivityManager(Context context) {
        if (sCM == null)
            sCM = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
        return sCM;
    }

    // 是否有网络连接
    public static boolean isNetworkAvaialble(Context context) {
        NetworkInfo networkInfo = getConnectivityManager(context)
                .getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as unavailable, as does having no
        // active network at all.
        return (networkInfo != null) && (networkInfo.isConnected());
    }

    // 返回当前网络下可用的Http连接

    public static HttpURLConnection openHttpURLConnection(Context context,
                                                          String path) throws IOException {
        String host = null;
        int port = -1;
        // A proxy is only looked up on mobile data; Wi-Fi, other network types or no active
        // network always connect directly.
        if (isNetworkMobile(context)) {
            host = getHost(context, path);
            port = getPort(context, path);
        }
        // Both host and port must be found; a host with port -1 falls back to a direct connection.
        if ((host != null) && (port != -1)) {
            try {
                // InetSocketAddress rejects a port outside 0-65535 with IllegalArgumentException;
                // that is logged and control falls through to a direct connection instead of
                // failing.
                java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                        new InetSocketAddress(host, port));

                return (HttpURLConnection) new URL(path).openConnection(proxy);
            } catch (IllegalArgumentException e) {
                if (DEBUG) {
                    LibLogger.w(
                            "NetworkUtils",
                            "Unexpected exception: ",
                            e);
                }
            }
        }
        return (HttpURLConnection) new URL(path).openConnection();
    }

    // 获取HOST
    private static String getHost(Context context, String path) {
        // Three API bands: below 16 the Context-based Proxy.getHost is used, from 17 up the global
        // default host, and at exactly 16 the reflective getProxy with the request URL.
        if (Build.VERSION.SDK_INT < 16)
            return Proxy.getHost(context);

        if (Build.VERSION.SDK_INT >= 17)
            return Proxy.getDefaultHost();

        if (sGetProxyMethod != null)
            try {
                java.net.Proxy proxy = (java.net.Proxy) sGetProxyMethod
                        .invoke(null, context, path);
                // NO_PROXY is compared by identity, which works because it is a single shared
                // constant.
                if ((proxy == null)
                        || (proxy == java.net.Proxy.NO_PROXY))
                    return null;
                return ((InetSocketAddress) proxy.address()).getHostName();
            } catch (IllegalAccessException e) {
                return null;
            } catch (InvocationTargetException e) {
                return null;
            }
        return null;
    }

    // 获取PORT
    private static int getPort(Context context, String path) {
        // Mirrors getHost band for band, so host and port always come from the same source; -1
        // means no proxy port.
        if (Build.VERSION.SDK_INT < 16)
            return Proxy.getPort(context);

        if (Build.VERSION.SDK_INT >= 17)
            return Proxy.getDefaultPort();

        if (sGetProxyMethod != null)
            try {
                java.net.Proxy proxy = (java.net.Proxy) sGetProxyMethod
                        .invoke(null, context, path);
                if ((proxy == null)
                        || (proxy == java.net.Proxy.NO_PROXY))
                    return -1;
                return ((InetSocketAddress) proxy.address()).getPort();
            } catch (IllegalAccessException e) {
                return -1;
            } catch (InvocationTargetException e) {
                return -1;
            }
        return -1;
    }

    private static boolean isNetworkMobile(Context context) {
        NetworkInfo networkInfo = getConnectivityManager(context)
                .getActiveNetworkInfo();
        if (networkInfo != null) {
            // Only TYPE_MOBILE itself counts; other mobile variants report different type
            // constants and are treated as non-mobile.
            return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        return false;
    }

    // 获取url的公共参数
    public static String getUrlSuffix(Context context) {
        List pairs = new ArrayList();
        // Fills the shared parameter map on the first call only.
        initUrlSuffixParams(context);
        // Works on a copy so the shared map is not touched while iterating; pair order follows
        // HashMap iteration, not insertion or alphabetical order.
        HashMap params = new HashMap(sUrlSuffixParams);
        Iterator iterator = params.keySet().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                // The string is formatted twice, once for the log and once for the result; both
                // are the same key=value pairs joined by &, with values URL-encoded as UTF-8.
                LOG.logI(URLEncodedUtils.format(pairs, "UTF-8"));
                return URLEncodedUtils.format(pairs, "UTF-8");
            }
            String key = (String) iterator.next();
            insertValue(
                    key, (String) params.get(key), pairs);
        }
    }

    // 初始化公共的URL参数
    private static void initUrlSuffixParams(Context context) {
        // Built once; after that every caller sees the values read through the first Context
        // passed in.
        if (sUrlSuffixParams == null) {
            sUrlSuffixParams = new HashMap();
            // Every value goes through putToMap, so an empty or null device value is stored as
            // "unknown" and the map never holds empty strings.
            NetworkUtils.putToMap("d_sdk_version", DeviceUtils.getSDKVersion(context), sUrlSuffixParams);
            NetworkUtils.putToMap("d_app_version", DeviceUtils.getAPPVersion(context), sUrlSuffixParams);
            NetworkUtils.putToMap("d_imsi", DeviceUtils.getIMSI(context), sUrlSuffixParams);
            NetworkUtils.putToMap("d_imei", DeviceUtils.getIMEI(context), sUrlSuffixParams);
            NetworkUtils.putToMap("d_wifi_mac", DeviceUtils.getWifiMac(context), sUrlSuffixParams);
            NetworkUtils.putToMap("d_model", DeviceUtils.getModel(context), sUrlSuffixParams);
            NetworkUtils.putToMap("d_display", DeviceUtils.getResolution(context), sUrlSuffixParams);
            NetworkUtils.putToMap("d_package_version", DeviceUtils.getPkgVersionCode(context), sUrlSuffixParams);
            NetworkUtils.putToMap("d_package_name", DeviceUtils.getPkgVersionName(context), sUrlSuffixParams);
            NetworkUtils.putToMap("d_ram", DeviceUtils.getRam(context), sUrlSuffixParams);
            NetworkUtils.putToMap("d_net", DeviceUtils.getNetWorkType(context), sUrlSuffixParams);
            NetworkUtils.putToMap("d_terminal", DeviceUtils.getTerminalType(), sUrlSuffixParams);
            NetworkUtils.putToMap("d_osname", DeviceUtils.getOsName(), sUrlSuffixParams);
            NetworkUtils.putToMap("d_deviceid", DeviceUtils.getDeviceId(context), sUrlSuffixParams);
            NetworkUtils.putToMap("d_os_version", DeviceUtils.getOsVersion(), sUrlSuffixParams);
        }
    }

    public static HashMap<String, String> getBaseUrlSuffixCode() {
        // Returns a copy that callers may change freely; sUrlSuffixParams must already be built by
        // getUrlSuffix, because HashMap's copy constructor throws NullPointerException on null.
        return new HashMap(sUrlSuffixParams);
    }

    private static void insertValue(String name, String value,
                                    List<NameValuePair> pairs) {
        // Empty or null values become "unknown", so every key still appears in the query string.
        if (!(TextUtils.isEmpty(value)))
            pairs.add(new BasicNameValuePair(name, value));
        else
            pairs.add(new BasicNameValuePair(name, "unknown"));
    }

    private static Map<String, String> putToMap(String key,
                                                String value, Map<String, String> map) {
        if (!(TextUtils.isEmpty(value)))
            map.put(key, value);
        else
            map.put(key, "unknown");
        return map;
    }

    /**
     * Orders pairs by name ignoring case; names that differ only in case compare equal, and since
     * Collections.sort is stable such pairs keep their incoming order.
     */
    private static final Comparator<NameValuePair> DICCOMPARATOR = new Comparator<NameValuePair>() {
        @Override
        public int compare(NameValuePair v1, NameValuePair v2) {
            if (v1.getName().equals(v2.getName())) {
                return 0;
            }
            return v1.getName().compareToIgnoreCase(v2.getName()); // 忽略大小写
        }
    };

    public static String getUrlParams(List<NameValuePair> param) {
        if (param == null || param.size() == 0) {
            return "";
        }
        // Sorts the caller's list in place, so the caller sees the new order afterwards.
        Collections.sort(param, DICCOMPARATOR); // 排序
        // For [b=2, A=1] the result is A=1&b=2.
        return URLEncodedUtils.format(param, "UTF-8");
    }

    public static String getAppendUrlParams(List<NameValuePair> param) {
        if (param == null || param.size() == 0) {
            return "";
        }
        URLEncodedUtils.format(param, "UTF-8");
        Collections.sort(param, DICCOMPARATOR); // 排序
        // Unlike getUrlParams, values are appended raw without URL encoding and pairs with empty
        // values are dropped; e.g. [b=x y, a=, C=3] gives b=x y&C=3.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0, count = param.size(); i < count; i++) {
            if (!TextUtils.isEmpty(param.get(i).getValue())) {
                // The separator is added only once the buffer holds something, so skipped leading
                // pairs leave no stray &.
                if (buffer.length() > 0) {
                    buffer.append("&");
                }
                buffer.append(param.get(i).getName());
                buffer.append("=");
                buffer.append(param.get(i).getValue());
            }
        }
        String encodingStr = buffer.toString();
        LOG.logI("encodingStr===" + encodingStr);
        return encodingStr;
    }

    public static boolean isMobileNum(String mobiles) {
        // matches() covers the whole string, so only exactly 11 ASCII digits pass; spaces, a
        // leading + or a country code fail.
        Pattern p = Pattern.compile("^\\d{11}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public static boolean isSmsNum(String sms) {
        // Even without anchors, matches() needs the whole input to be six digits: "123456" passes
        // and "1234567" fails.
        Pattern p = Pattern.compile("[0-9]{6}");
        Matcher m = p.matcher(sms);
        return m.matches();
    }

    /**
     * 將int类型ip转换为string型
     */
    public static String int2ip(int ipInt) {
        // Reads the int lowest byte first: 0x0100A8C0 gives 192.168.0.1. Masking with 0xFF removes
        // the sign extension from >>.
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    public static String getLocalIpAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return int2ip(wifiInfo.getIpAddress());
        } catch (Exception e) {
        }
        return "undefind";
    }

    /**
     * 根据key,获取相应的value
     */
    public static String keysToValues(Map<String, String> map, String key) {
        LOG.logI(key + "="+map.get(key));
        // Returns null when the key is absent.
        return map.get(key);
    }

    /**
     * 根据url串获取相应的参数map
     */
    public static Map<String, String> extractUrlMaps(String url) {
        Map<String, String> map = new HashMap<String, String>();
        // Splits on & and then on the first = only, so "a=1&b=&c=x=y" yields a→1 and c→x=y while b
        // is dropped for its empty value; pieces without = are dropped, later duplicates overwrite
        // earlier ones, and no URL decoding is done.
        String[] urlParamKeyValues = url.split("&");
        for (String keyValueString : urlParamKeyValues) {
            String[] keyValue = keyValueString.split("=", 2);
            if (keyValue == null || keyValue.length == 0 || keyValue.length < 2 || keyValue[1].length() == 0) {
                continue;
            }
            map.put(keyValue[0], keyValue[1]);
        }
        return map;
    }

    /**
     * 返回固定的sign值
     */
    public static String signParams(List<NameValuePair> params) {
        return "sign";
    }

}
