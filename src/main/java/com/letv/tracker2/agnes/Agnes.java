/*
 * Agnes is a process-wide singleton that holds the tracker's setup and hands report messages to a
 * MessageProcessor. It stores the hardware type, area or operator and send interval, and owns one
 * Configuration, one Environment and the processor. The first getInstance call builds the
 * instance, and the arguments of any later call are ignored. setContext should come next to set
 * file paths and initialise the environment. After that, getApp returns cached App objects, and
 * each report overload checks a message's size before passing it to the processor with its MsgType
 * ordinal.
 */
package com.letv.tracker2.agnes;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.letv.tracker.util.AndroidSysUtil;
import com.letv.tracker2.enums.AppType;
import com.letv.tracker2.enums.Area;
import com.letv.tracker2.enums.CrOpr;
import com.letv.tracker2.enums.HwType;
import com.letv.tracker2.enums.LeUIApp;
import com.letv.tracker2.enums.MsgType;
import com.letv.tracker2.util.TrackerLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class Agnes {

    /**
     * The single shared instance. The getInstance variants create it lazily inside a lock on
     * Agnes.class, and nothing resets it afterwards.
     */
    private static Agnes mags;

    private static final String PUT_FAILED = "Failed to send msgque, save file : ";
    private static final String REC_FAILED = "Failed to record message to file : ";
    private static final String TAG = "AgnesTracker_Agnes";
    /**
     * The send interval in seconds. It stays at -1 unless a getInstance overload that takes
     * senditv creates the instance.
     */
    private static long senditv=-1;

    /**
     * 设置发送间隔时间
     * @param senditv
     */
    private static void setSendItv(long senditv) {
        // Only called inside the getInstance lock, before the constructor runs, so setContext sees
        // the value once the instance exists.
        Agnes.senditv = senditv;
    }

    public static long getSendItv() {
        // Converts seconds to milliseconds: 30 becomes 30000. Left unset, the result is -1000,
        // which App.createItvEvent treats as no interval.
        return senditv * 1000;
    }

    private Configuration conf;

    public Configuration getConf() {
        return conf;
    }

    private Environment env;
    private MessageProcessor procTr;

    private HwType hwtype;
    private Area area;

    private String region = "";

    public HwType getHwtype() {
        return hwtype;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    private CrOpr copr;

    private boolean RptEnv=false;
    /**
     * Defaults to 5120. Only the setter and getter below touch it here.
     */
    private long cmpsthreshhold=5120;
    /**
     * Wall-clock time of construction, paired with elps_ts below.
     */
    private long launch_ts=0;
    /**
     * Taken from SystemClock.elapsedRealtime, which counts from boot and is not moved by changes
     * to the wall clock.
     */
    private long elps_ts=0;

    private PlaySDK playSDK;

    /**
     * Cache of App objects keyed by the appid the caller passed. The TreeMap keeps keys sorted,
     * which decides which App getPlaySDK picks. A null key makes TreeMap throw.
     */
    private Map<String, App> appList = new TreeMap<String, App>();

    /**
     * 默认实例构造
     */
    private Agnes() {
        // Without arguments, the hardware type defaults to PHONE_COMMON and the area to CN. No
        // operator is set.
        this.hwtype = HwType.PHONE_COMMON;
        this.area = Area.CN;
        launch_ts=System.currentTimeMillis();
        elps_ts=SystemClock.elapsedRealtime();
        // Area URLs are built before Configuration is created. The operator constructor calls
        // CrOpr.buildUrls instead.
        Area.buildUrls();
        conf = new Configuration();
        Log.i(TAG, "agens ctor no parameters,hwtype:" + hwtype.gethwname() + ",area:" + area.getAreaId());
        env = new Environment();
        procTr = new MessageProcessor();
    }

    /**
     * 根据硬件和地区构造实例
     * @param hwtype
     * @param area
     */
    private Agnes(HwType hwtype, Area area) {
        this.hwtype = hwtype;
        this.area = area;
        launch_ts=System.currentTimeMillis();
        elps_ts=SystemClock.elapsedRealtime();
        Area.buildUrls();
        conf = new Configuration();
        Log.i(TAG, "agnes ctor,hwtype:" + hwtype.gethwname() + ",area:" + area.getAreaId());

        env = new Environment();
        procTr = new MessageProcessor();
        // Area.NONE means the caller left the area open, so it is derived from the device build
        // id.
        if(area == Area.NONE){
            this.area = getAreabyBldVer();
            Log.i(TAG, "agnes ctor area:" + this.area.getAreaId());
        }
    }

    /**
     * 根据硬件和运营商构造实例
     * @param hwtype
     * @param copr
     */
    private Agnes(HwType hwtype,CrOpr copr){
        this.hwtype = hwtype;
        this.copr=copr;
        launch_ts=System.currentTimeMillis();
        elps_ts=SystemClock.elapsedRealtime();
        CrOpr.buildUrls();
        conf = new Configuration();
        env = new Environment();
        procTr = new MessageProcessor();
        // The area comes from the operator, and falls back to the build-id lookup when the
        // operator maps to Area.NONE.
        this.area =copr.getArea();
        if(area == Area.NONE){
            this.area = getAreabyBldVer();
        }
        Log.i(TAG, "agnes ctor,hwtype:" + hwtype.gethwname() + ",CrOpr:" + copr.getOprId() + ",area:" + area.getAreaId());
    }

    public void setRegion(String region){
        this.region=region;
    }

    public CrOpr getCopr(){
        return copr;
    }

    /**
     * 根据版本号判断地区信息
     * @return
     */
    public Area getAreabyBldVer(){
        Area area = Area.NONE;

        // Reads the ro.build.id system property. A null or empty value leaves the result at
        // Area.NONE.
        String buildversion = AndroidSysUtil.getProps().get("ro.build.id");
        if(buildversion != null && !buildversion.isEmpty()){
            // Only ids longer than three characters are checked, so chars below always has three
            // elements.
            if(buildversion.length()>3){
                Log.i(TAG,"getAreabyBldVer,buildversion:"+buildversion);
                char[] chars = buildversion.substring(0,3).toCharArray();
                // Each branch needs 'X' as the third character and then tests the first two
                // against a list. For example, "DXX1" passes because 'D' is followed by 'X' in the
                // X..Z range, giving CN. The branches are tried in the order CN, US, IN, HK, RU.
                if ((chars[2]=='X') && (
                        (chars[0] == 'A' && chars[1] >= 'A' && chars[1] <= 'C') ||
                                (chars[0] == 'B' && chars[1] >= 'A' && chars[1] <= 'E') ||
                                (chars[0] == 'C' && chars[1] >= 'A' && chars[1] <= 'E') ||
                                (chars[0] == 'D' && (chars[1] >= 'A' && chars[1] <= 'C' || chars[1] == 'J' || chars[1] == 'K' || chars[1] >= 'X' && chars[1] <= 'Z')) ||
                                (chars[0] == 'E' && chars[1] >= 'A' && chars[1] <= 'E') ||
                                (chars[0] == 'F' && (chars[1] == 'A' || chars[1] >= 'C' && chars[1] <= 'E' || chars[1] >= 'W' && chars[1] <= 'Z')) ||
                                (chars[0] == 'G' && (chars[1] == 'A' || chars[1] >= 'C' && chars[1] <= 'E' || chars[1] >= 'X' && chars[1] <= 'Z')) ||
                                (chars[0] == 'H' && (chars[1] >= 'A' && chars[1] <= 'C' || chars[1] == 'E' || chars[1] == 'F')) ||
                                (chars[0] == 'I' && (chars[1] >= 'A' && chars[1] <= 'C' || chars[1] == 'E' || chars[1] == 'J' || chars[1] == 'K')) ||
                                (chars[0] == 'J' && (chars[1] == 'C' || chars[1] == 'E')) ||
                                (chars[0] == 'K' && (chars[1] >= 'A' && chars[1] <= 'D' || chars[1] == 'G' || chars[1] >= 'J' && chars[1] <= 'L')) ||
                                (chars[0] == 'M' && (chars[1] >= 'A' && chars[1] <= 'C' || chars[1] == 'E')) ||
                                (chars[0] == 'W' && chars[1] >= 'A' && chars[1] <= 'D') ||
                                (chars[0] == 'Y' && (chars[1] == 'A' || chars[1] == 'B')) ||
                                (chars[0] == 'Z' && (chars[1] >= 'A' && chars[1] <= 'I' || chars[1] == 'L' || chars[1] == 'O')))) {
                    area = Area.CN;
                } else if(((chars[2]=='X') && (
                        (chars[0] == 'B' && chars[1] == 'G') ||
                                (chars[0] == 'C' && chars[1] == 'G') ||
                                (chars[0] == 'F' && (chars[1] >= 'H' && chars[1] <= 'J')) ||
                                (chars[0] == 'G' && chars[1] == 'F') ||
                                (chars[0] == 'I' && (chars[1] == 'F' || chars[1] == 'L')) ||
                                (chars[0] == 'J' && chars[1] == 'F') ||
                                (chars[0] == 'M' && (chars[1] == 'G' || chars[1] == 'H')) ||
                                (chars[0] == 'W' && (chars[1] == 'E')) ||
                                (chars[0] == 'Z' && (chars[1] == 'J' || chars[1] == 'M' || chars[1] == 'K' || chars[1] == 'N')) ))) {
                    area = Area.US;
                }else if(((chars[2]=='X') && (
                        (chars[0] == 'C' && chars[1] == 'H') ||
                                (chars[0] == 'D' && chars[1] == 'W') ||
                                (chars[0] == 'F' && chars[1] == 'G') ||
                                (chars[0] == 'G' && chars[1] == 'G') ||
                                (chars[0] == 'I' && chars[1] == 'I') ||
                                (chars[0] == 'J' && chars[1] == 'H') ||
                                (chars[0] == 'K' && (chars[1] == 'E' || chars[1] == 'M')) ||
                                (chars[0] == 'M' && chars[1] == 'J') ||
                                (chars[0] == 'W' && chars[1] == 'F') ))) {
                    area = Area.IN;
                }else if(((chars[2]=='X') && (
                        (chars[0] == 'C' && chars[1] == 'I') ||
                                (chars[0] == 'D' && (chars[1] == 'H' || chars[1] == 'I')) ||
                                (chars[0] == 'F' && chars[1] == 'F') ||
                                (chars[0] == 'G' && chars[1] == 'H') ||
                                (chars[0] == 'I' && chars[1] == 'H') ||
                                (chars[0] == 'J' && chars[1] == 'I') ||
                                (chars[0] == 'K' && (chars[1] == 'F' || chars[1] == 'N')) ||
                                (chars[0] == 'M' && chars[1] == 'K') ||
                                (chars[0] == 'W' && chars[1] == 'G') ))) {
                    area = Area.HK;
                }else if(((chars[2]=='X') && (
                        (chars[0] == 'W' && chars[1] == 'H') ||
                                (chars[0] == 'I' && (chars[1] == 'M' || chars[1] == 'G')) ||
                                (chars[0] == 'F' && chars[1] == 'K') ||
                                (chars[0] == 'J' && (chars[1] == 'G')) ||
                                (chars[0] == 'M' && (chars[1] == 'I')) ))) {
                    area = Area.RU;
                }
            }
        }
        // Any prefix that matches none of the lists returns Area.NONE.
        return area;
    }

    /**
     * 获取Configuration对象
     * @return
     */
    public Configuration getConfig() {
        return conf;
    }

    /**
     * 获取Environment对象
     * @return
     */
    public Environment getEnv() {
        return env;
    }

    /**
     * 是否可以发送
     * @return
     */
    public boolean canSendHigh() {
        // The only check here is whether any network is available.
        return env.getNetwork().isNetworkAvaiable();
    }

    /**
     * 是否可以发送
     * @return
     */
    public boolean canSendMedium() {
        // Send condition 0 defers to canSendHigh, 1 needs Wi-Fi or Ethernet, and any other value
        // blocks sending.
        int cond = env.getSendCond();
        if (cond==0) {
            return canSendHigh();
        } else if (cond==1) {
            return (env.getNetwork().isWifiConnected() || env.getNetwork().isEthernetConnected());
        } else {
            return false;
        }
    }

    /**
     * 是否可以发送
     * @return
     */
    public boolean canSendLow() {
        // Applies the same three-way rule as canSendMedium to the condition held by Environment.
        int cond = env.getSendCond();
        if (cond==0) {
            return canSendHigh();
        } else if (cond==1) {
            return env.getNetwork().isWifiConnected()||env.getNetwork().isEthernetConnected();
        } else {
            return false;
        }
    }

    /**
     * 设置发送条件
     * @param cond
     */
    public void setSendCond(int cond) {
        TrackerLog.log(TAG, "", "setSendCond:" + cond);
        env.setSendCond(cond);
    }

    /**
     * 上报环境信息
     */
    public void reportEnv(){
            // Queues the Environment object as a message of type Environment under code 0, the
            // same path the report overloads use.
            procTr.procMsg(0,MsgType.Environment.ordinal(),env);
    }

    /**
     * 单例
     * @return
     */
    public static Agnes getInstance() {
        // The first test skips the lock once the instance exists. The second, inside the lock,
        // stops two threads from both constructing it.
        if (mags == null) {
            synchronized (Agnes.class) {
                if (mags == null) {
                    mags = new Agnes();
                }
            }
        }
        return mags;
    }

    /**
     * 单例
     * @param hwtype
     * @param area
     * @return
     */
    public static Agnes getInstance(HwType hwtype, Area area) {
        if (mags == null) {
            synchronized (Agnes.class) {
                if (mags == null) {
                    mags = new Agnes(hwtype, area);
                }
            }
        }
        return mags;
    }

    /**
     * 单例
     * @param hwtype
     * @param copr
     * @return
     */
    public static Agnes getInstance(HwType hwtype,CrOpr copr){
        if (mags == null) {
            synchronized (Agnes.class) {
                if (mags == null) {
                    mags = new Agnes(hwtype,copr);
                }
            }
        }
        return mags;
    }


    /**
     * 单例:可设置发送间隔时间（秒）
     * @param hwtype
     * @param area
     * @param senditv
     * @return
     */
    public static Agnes getInstance(HwType hwtype, Area area,long senditv) {
        if (mags == null) {
            synchronized (Agnes.class) {
                if (mags == null) {
                    // The interval is stored before construction and only on the call that creates
                    // the instance. A later call with a different senditv changes nothing.
                    setSendItv(senditv);
                    mags = new Agnes(hwtype, area);
                }
            }
        }
        return mags;
    }

    /**
     * 单例:可设置发送间隔时间（秒）
     * @param hwtype
     * @param copr
     * @param senditv
     * @return
     */
    public static Agnes getInstance(HwType hwtype,CrOpr copr,long senditv){
        if (mags == null) {
            synchronized (Agnes.class) {
                if (mags == null) {
                    setSendItv(senditv);
                    mags = new Agnes(hwtype,copr);
                }
            }
        }
        return mags;
    }

    /**
     * 设置环境信息：area和copr都为空时直接返回
     * @param context
     */
    public void setContext(Context context) {
        // Returns early if area and operator are both null, so no paths are set and the
        // environment is not initialised.
        if(area==null && copr==null){
            Log.i(TAG, "error,setContext:not pass area/operator when create agnes exit");
            return;
        }
        try {
            // getCanonicalPath can throw IOException. The catch below then logs it, and the steps
            // after it are skipped.
            conf.setLocalPath(context.getFilesDir().getCanonicalPath());
            conf.setCachePath(context.getCacheDir().getCanonicalPath());
            conf.getExtInfo(context);
            env.init(context);
            // After the environment is initialised, the processor receives code 2, then code 4
            // only when a positive send interval was given at creation.
            procTr.procMsg(2, 0, null);
            if(senditv>0) {
                procTr.procMsg(4, 0, null);
            }
            Log.i(TAG, "setContext:" + context.getFilesDir().getCanonicalPath());
        } catch (Exception e) {
            Log.e(TAG, "setContext error:"+ e.getMessage());
        }
    }

    /**
     * 获取Agnes的版本号
     *
     * @return
     */
    public String getVersion() {
        return conf.getAgnesVersion();
    }

    /**
     * 根据AppId从AppCache中获取对应的App实例，如果缓存中存在，则使用缓存中的对象，如果不存在，则新建App实例并放进缓存
     *
     * @param appid 应用的Id，唯一标识一个应用
     * @return 根据AppId获取的App实例
     */
    public synchronized App getApp(String appid) {
        // Returns the cached App when the appid is already present. Otherwise it creates one and
        // stores it under the raw appid, even though App may prefix its own id with "ERR:".
        if (appList.containsKey(appid)) {
            return appList.get(appid);
        } else {
            App app = new App(appid);
            appList.put(appid, app);
            return app;
        }
    }

    /**
     * 通过AppType获取App实例，与上面的方法类似，只是使用AppType作参数
     *
     * @param apptype 应用的类型
     * @return 根据AppType获取的App实例
     */
    public synchronized App getApp(AppType apptype) {
        // Same caching, keyed by the AppType's id, so this call and getApp(String) return one
        // shared App for the same id string.
        String appid = apptype.getAppId();
        if (appList.containsKey(appid)) {
            return appList.get(appid);
        } else {
            App app = new App(apptype);
            appList.put(appid, app);
            return app;
        }
    }

    /**
     * 通过LeUIApp获取App实例，与上面的方法类似，只是使用LeUIApp作参数
     *
     * @param apptype 应用的类型
     * @return 根据LeUIApp获取的App实例
     */
    public synchronized App getApp(LeUIApp apptype) {
        String appid = apptype.getId();
        if (appList.containsKey(appid)) {
            return appList.get(appid);
        } else {
            App app = new App(apptype);
            appList.put(appid, app);
            return app;
        }
    }

    /**
     * 获取当前缓存的PlaySDK的实例
     *
     * @return
     */
    public synchronized PlaySDK getPlaySDK() {
        // Built once, from the App with the smallest key in sorted order, and then cached. Returns
        // null until at least one App exists, and Apps added later never change it.
        if (playSDK == null && !appList.isEmpty()) {
            Set<Map.Entry<String, App>> set = appList.entrySet();
            for (Iterator<Map.Entry<String, App>> it = set.iterator(); it.hasNext(); ) {
                App app = it.next().getValue();
                playSDK = new PlaySDK(app.getId(), app.getRunId(), app.getVersion());
                break;
            }
        }
        return playSDK;
    }

    /**
     * 向服务器推送App信息
     *
     * @param app 将要被存储的App实例
     */
    public void report(App app) {
        // checkValid rejects null, oversized messages and an instance with neither area nor
        // operator. Rejected messages are dropped without telling the caller.
        if (checkValid(app)) {
            procTr.procMsg(0, MsgType.App.ordinal(), app);
        }
    }

    /**
     * 向服务器推送Event信息
     *
     * @param event 将要被存储的Event实例
     */
    public void report(Event event) {
        if (checkValid(event)) {
            procTr.procMsg(0, MsgType.Event.ordinal(), event);
        }
    }

    /**
     * 向服务器推送Widget信息
     *
     * @param widget will be reported
     */
    public void report(Widget widget) {
        if (checkValid(widget)) {
            procTr.procMsg(0, MsgType.Widget.ordinal(), widget);
        }
    }

    /**
     * 向服务器推送VideoPlay信息
     *
     * @param vplay will be reported
     */
    public void report(VideoPlay vplay) {
        if (checkValid(vplay)) {
            procTr.procMsg(0, MsgType.VideoPlay.ordinal(), vplay);
        }
    }

    /**
     * 向服务器推送MusicPlay信息
     *
     * @param mplay will be reported
     */
    public void report(MusicPlay mplay) {
        if (checkValid(mplay)) {
            procTr.procMsg(0, MsgType.MusicPlay.ordinal(), mplay);
        }
    }

    /**
     * 向服务器推送Batch信息
     *
     * @param batch will be reported
     */
    public void report(Batch batch) {
        if (checkValid(batch)) {
            procTr.procMsg(0, MsgType.Batch.ordinal(), batch);
        }
    }

    /**
     * 检查消息是否可以上报：消息非空且序列化长度不超过上限
     * @param pmsg
     * @return
     */
    private boolean checkValid(RptMsg pmsg) {
        boolean isvalid = false;
        // Rejects everything when neither area nor operator is set. Constructors always set an
        // area, so this only happens if it is later set to null through setArea.
        if(area==null && copr==null){
            Log.i(TAG, "error,report“+pmsg.getClass()+”:not pass area/operator when create agnes exit");
            return false;
        }
        // A null message skips this block and returns false.
        if (pmsg != null) {
            int slz_size=pmsg.getMsglen();
            int maxleg=RptMsg.getMAXLEN();
            // The limit is inclusive: a message whose length equals RptMsg.getMAXLEN() is
            // accepted, and one byte more is logged and rejected.
            if ( slz_size> maxleg) {
                isvalid = false;
                TrackerLog.log(TAG, "", "report:" + pmsg.getClass() + " err slz_size:" + slz_size + ",over maxlen:" + maxleg);
            } else {
                isvalid = true;
            }
        }
        return isvalid;
    }

    private boolean preReport(RptMsg pmsg) {
        boolean isvalid = false;

        if(area==null && copr==null){
            Log.i(TAG, "error,report“+pmsg.getClass()+”:not pass area/operator when create agnes exit");
            return false;
        }

        // On its first call, this reports the environment and starts the configuration thread,
        // then marks the environment as reported so later calls skip both.
        if(RptEnv==false){
            reportEnv();
            RptEnv=true;
            conf.startConfigThread();
        }
        if (pmsg != null) {
            // Refreshes the IMEI information before measuring the message, unlike checkValid.
            env.refreshIMEIInfo();
            int slz_size=pmsg.getMsglen();
            int maxleg=RptMsg.getMAXLEN();
            if ( slz_size> maxleg) {
                isvalid = false;
                TrackerLog.log(TAG, "", "report:" + pmsg.getClass() + " err slz_size:" + slz_size + ",over maxlen:" + maxleg);
            } else {
                isvalid = true;
            }
        }
        return isvalid;
    }

    public void report(ItvEvent ievt) {
        if (checkValid(ievt)) {
            procTr.procMsg(0, MsgType.ItvEvent.ordinal(), ievt);
        }
    }

    /**
     * Passes code 1 to the processor with no message.
     */
    public void sendMessage() {
        procTr.procMsg(1, 0, null);
    }

    /**
     * Get hardware type
     * @return
     */
    public String getHardwareType() {
        String ret = "";
        // Checked in order phone, TV, car, VR, and the first match wins. A type matching none of
        // them gives an empty string.
        if (hwtype.isPhone()) {
            ret = "phone";
        } else if (hwtype.isTV()) {
            ret = "TV";
        } else if (hwtype.isCar()) {
            ret = "car";
        } else if (hwtype.isVR()) {
            ret = "VR";
        }
        return ret;
    }

    public String getRegion() {
        // A null region set through setRegion is replaced by an empty string and kept, so later
        // calls return "".
        if (region==null) {
           region = "";
        }
        return region;
    }

    public void exit() {
        // Reaches the environment through getInstance rather than this. If no instance exists yet,
        // that call builds a default one.
        Environment env = Agnes.getInstance().getEnv();
        if (env != null) {
            env.unregistBroadcasts();
        }
    }

    public void setCmpsThreshhold(long th){
        this.cmpsthreshhold=th;
    }

    public long getCmpsThreshhold(){
        return this.cmpsthreshhold;
    }

    public long getLaunch_ts(){
        return this.launch_ts;
    }

    public long getElps_ts(){
        return this.elps_ts;
    }

    public void sendItvMsg(){
        // Passes code 4, the same code setContext sends when a send interval is set.
        procTr.procMsg(4, 0, null);

    }

}
