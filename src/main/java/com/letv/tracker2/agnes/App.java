/*
 * App is a report message for one application. It collects a user id, an app store, properties and
 * lifecycle actions until bldMsg turns them into one AppRequest. Agnes.getApp creates each
 * instance and gives it a random 32-character run id, which is shared with the Event, Widget,
 * VideoPlay and MusicPlay objects created from it. bldMsg uses up the pending state each time it
 * runs, so each built request carries only what was added since the previous build. Ids, property
 * keys and event names that collide with predefined ones get an "ERR:" prefix.
 */
package com.letv.tracker2.agnes;

import com.letv.tracker.msg.RequestBuilder;
import com.letv.tracker.msg.proto.AppRequestProto;
import com.letv.tracker.msg.proto.CommonMsgProto;
import com.letv.tracker2.enums.AppStore;
import com.letv.tracker2.enums.AppType;
import com.letv.tracker2.enums.EventType;
import com.letv.tracker2.enums.Key;
import com.letv.tracker2.enums.LeUIApp;
import com.letv.tracker2.enums.TriggerSourceType;
import com.letv.tracker2.msg.bean.Action;
import com.letv.tracker2.msg.bean.Version;
import com.letv.tracker2.util.TrackerLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

/**
 * 向AgnesTracker上报设别安装使用应用信息的消息体
 */

final public class App extends RptMsg {
    private final static String TAG = "AgnesTracker_App";


    private String id;

    public String getId() {
        return id;
    }

    /**
     * A random UUID with its hyphens removed, giving 32 hex characters. It is fixed for the life
     * of the object and sent as the app_run_id property.
     */
    private String runId;

    public String getRunId() {
        return runId;
    }

    private Version version;

    public Version getVersion() {
        return version;
    }

    private String userId;
    /**
     * Set when a non-null user id is stored. bldMsg sends the id once and then clears the flag.
     */
    private boolean userHolder;
    private AppStore appStore;
    /**
     * Set by setAppStore. bldMsg sends the store once and then clears the flag.
     */
    private boolean storeHolder;

    private Map<String, String> props;
    /**
     * Actions queue here in call order until bldMsg emits and clears them.
     */
    private List<Action> acts;
    private long timestamp;
    private int msglen=0;

    /**
     * 设置登录账户ID
     *
     * @param userid
     */
    public void setSignedUserId(String userid) {
        this.userId = userid;
        // Passing null also clears the pending flag, so a user id that has not been built yet is
        // no longer sent.
        if (userid == null) {
            userHolder = false;
        } else {
            userHolder = true;
        }
    }

    /**
     * 获取设置的登录用户ID
     *
     * @return 用户的ID
     */
    public String getSignedUserId() {
        return userId;
    }

    /**
     * 设置应用的商店属性
     *
     * @param appstore
     */
    public void setAppStore(AppStore appstore) {
        this.appStore = appstore;
        storeHolder = true;
    }

    /**
     * 返回应用商店名
     * @return 应用商店名
     */
    public String getAppStore(){
        return appStore.toString();
    }

    /**
     * 设置应用的渠道属性
     *
     * @param channel
     */
    public void setChannel(String channel) {
        // A null channel is ignored, and any earlier channel value stays.
        if (channel != null) {
            props.put("channel", channel);
        }
    }

    /**
     * 设置应用对象的起点
     *
     * @param startFrom 例如，哪个第三方应用
     */
    public void setStartFrom(String startFrom) {
        if (startFrom != null) {
            props.put("startFrom", startFrom);
        }
    }

    /**
     * 设置app被运行时的触发源
     *
     * @param type
     */
    public void setTriggerSource(TriggerSourceType type){
        props.put("agnes_triggersource",type.getId());
    }

    /**
     * 根据key添加关联属性
     *
     * @param key   属性的KEY
     * @param value 属性的VALUE
     */
    public void addProp(String key, String value) {
        if ( ! Key.isExsited(key)) {
            // Keys that are not predefined in Key are stored as given. A predefined key such as K
            // is stored as "ERR:K". A null value becomes "".
            props.put(key, value == null ? "" : value);
        } else {
            props.put("ERR:" + key, value == null ? "" : value);
        }
    }

    /**
     * 根据key添加内联属性
     *
     * @param key   属性的KEY
     * @param value 属性的VALUE
     */
    public void addProp(Key key, String value) {
        props.put(key.getKeyId(), value == null ? "" : value);
    }

    /**
     * 根据key添加属性
     *
     * @param key   属性的KEY
     * @param value 属性的VALUE
     */
    public void addStats(String key, String value) {
        if ( ! Key.isExsited(key)) {
            // Adds the "stats_" prefix: addStats("x", null) stores "stats_x" with "". A predefined
            // key gets "ERR:stats_" instead.
            props.put("stats_" + key, value == null ? "" : value);
        } else {
            props.put("ERR:stats_" + key, value == null ? "" : value);
        }
    }

    /**
     * 根据key添加属性
     *
     * @param key   属性的KEY
     * @param value 属性的VALUE
     */
    public void addStats(Key key, String value) {
        props.put("stats_" + key.getKeyId(), value == null ? "" : value);
    }

    /**
     * 返回该消息的已设置的属性
     *
     * @return SET(key,VALUE)
     */
    public Map<String, String> getProps() {
        return props;
    }

    /**
     * 应用的运行状态为running时的调用
     */
    public void run() {
        Action act = new Action("run");
        acts.add(act);
    }

    /**
     * 应用的运行状态为ready时的调用
     */
    public void ready() {
        Action act = new Action("ready");
        acts.add(act);
    }

    /**
     * 应用的运行状态为deactive时的调用
     */
    public void deactive() {
        Action act = new Action("deactive");
        acts.add(act);
    }

    /**
     * 应用的运行状态为deactive时的调用
     *
     * @param cause 记录该应用在此状态下的附加信息。
     */
    public void deactive(String cause) {
        Action act = new Action("deactive");
        act.setDes(cause);
        acts.add(act);
    }

    /**
     * 应用的运行状态为exit时的调用
     */
    public void exit() {
        Action act = new Action("exit");
        acts.add(act);
    }

    /**
     * 应用的运行状态为exit时的调用
     *
     * @param cause 记录该应用在此状态下的附加信息。
     */
    public void exit(String cause) {
        Action act = new Action("exit");
        act.setDes(cause);
        acts.add(act);
    }

    /**
     * 记录登录行为
     *
     * @param userid 登录的用户ID
     */
    public void login(String userid) {
        // The action records the user id first, and then the id is stored and flagged for the next
        // build.
        Action act = new Action("login");
        act.setDes(userid);
        acts.add(act);
        this.setSignedUserId(userid);
    }

    /**
     * 记录登出行为
     */
    public void logout() {
        Action act = new Action("logout");
        // The action takes the current user before it is cleared, so a logout after login("u")
        // records "u".
        act.setDes(this.getSignedUserId());
        acts.add(act);
        this.setSignedUserId(null);
    }

    /**
     * 创建Event对象
     * @param type      Event类型（在EventType已列出），如果没有请使用另一个重载方法
     * @return 装有上述信息的对象
     */
    public Event createEvent(EventType type) {
        return new Event(id, runId, version, type);
    }

    public ItvEvent createItvEvent(EventType type) {
        // Makes sure the Agnes singleton exists before the interval is read. If it did not exist,
        // a default instance is created and the interval stays unset.
        Agnes.getInstance();
        long mSendItv = Agnes.getSendItv();
        // Returns null unless an interval was given when Agnes was created, so callers must check
        // the result.
        if(mSendItv>0) {
            return new ItvEvent(id, runId, version, type);
        }else{
            TrackerLog.log(TAG, "", "createItvEvent error,snditv:"+ mSendItv+",please pass senditv parameter in Agnes getInstance");
            return null;
        }
    }

    /**
     * 创建Event对象，同{@link #createEvent(EventType)}类似，Event的Type通过字符串指定
     * @param type
     * @return
     */
    public Event createEvent(String type) {
        // Event names not predefined in EventType pass through unchanged. Predefined names get the
        // "ERR:" prefix.
        if ( ! EventType.isExsited(type)) {
            return new Event(id, runId, version, type);
        } else {
            return new Event(id, runId, version, "ERR:" + type);
        }
    }

    public ItvEvent createItvEvent(String type){
        Agnes.getInstance();
        long mSendItv = Agnes.getSendItv();
        // The interval check runs before the name check, so a missing interval returns null
        // whatever the type string is.
        if(mSendItv<=0) {
            TrackerLog.log(TAG, "", "createItvEvent error,snditv:"+ mSendItv+",please pass senditv parameter in Agnes getInstance");
            return null;
        }else
        if ( ! EventType.isExsited(type)) {
            return new ItvEvent(id, runId, version, type);
        } else {
            return new ItvEvent(id, runId, version, "ERR:" + type);
        }
    }

    /**
     * 创建Widget对象，用于记录Widget操作
     *
     * @param type Widget的类型
     * @return 装有上述信息的对象
     */
    public Widget createWidget(String type) {
        return new Widget(id, runId, version, type);
    }

    /**
     * 创建VideoPlay对象，用于记录视频播放行为
     *
     * @return
     */
    public VideoPlay createVideoPlay() {
        return new VideoPlay(id, runId, version);
    }

    /**
     * 创建MusicPlay对象，用于记录音频播放行为
     *
     * @return
     */
    public MusicPlay createMusicPlay() {
        return new MusicPlay(id, runId, version);
    }


    /**
     * 构造函数，由Agnes负责调用构造，另外内部生成一个runId
     * 若id已在AppType或LeUIApp中预定义，则加上ERR:前缀
     *
     * @param _id
     */
    App(String _id) {
        props = new HashMap<String, String>();
        acts = new ArrayList<Action>();
        // An id already defined in AppType or LeUIApp becomes "ERR:" plus the id. Apps created
        // from the enums themselves keep the plain id.
        if (AppType.isExsited(_id)||LeUIApp.isExsited(_id)) {

            this.version = new Version();
            this.id = "ERR:" + _id;
            this.runId = UUID.randomUUID().toString().replace("-", "");
        } else {
            this.version = new Version();
            this.id = _id;
            this.runId = UUID.randomUUID().toString().replace("-", "");
        }
        // Set once when the object is built.
        timestamp=System.currentTimeMillis();
    }

    /**
     * 构造函数，由Agnes负责调用构造，另外内部生成一个runId
     *
     * @param _id
     */
    App(AppType _id) {
        props = new HashMap<String, String>();
        acts = new ArrayList<Action>();
        version=new Version();
        this.id = _id.getAppId();
        this.runId=UUID.randomUUID().toString().replace("-","");
        timestamp=System.currentTimeMillis();
    }

    /**
     * 构造函数，由Agnes负责调用构造，另外内部生成一个runId
     *
     * @param _id
     */
    App(LeUIApp _id) {
        props = new HashMap<String, String>();
        acts = new ArrayList<Action>();
        version = new Version();
        this.id = _id.getId();
        this.runId = UUID.randomUUID().toString().replace("-", "");
        timestamp=System.currentTimeMillis();
    }


    /**
     * 参照：{@link RptMsg#bldMsg()}
     * @return
     */
    @Override
    public Object bldMsg() {
        // Stays null, and is returned as null, when there is nothing to send or the build throws.
        AppRequestProto.AppRequest ret = null;
        try {

            boolean hasContent = false;
            AppRequestProto.AppRequest.Builder appreq = AppRequestProto.AppRequest.newBuilder();

            //build user id
            if (userHolder) {
                // The flag is cleared as soon as its value is read, so the user id goes into only
                // one request.
                userHolder = false;
                appreq.setUserId(userId);
                hasContent = true;
            }

            //build app store info
            if (storeHolder) {
                storeHolder = false;
                appreq.setAppStore(this.getAppStore());
                hasContent = true;
            }

            //build actions
            if ( ! acts.isEmpty()) {
                for (Iterator<Action> it = acts.iterator(); it.hasNext(); ) {
                    Action act = it.next();
                    appreq.addActions(RequestBuilder.buildAction(act));
                }
                // The queue is cleared once every action has been added, so the next build starts
                // with no actions.
                acts.clear();
                hasContent = true;
            }

            //build props
            if ( ! props.isEmpty()) {
                for (Iterator<Entry<String, String>> it = props.entrySet().iterator(); it.hasNext(); ) {
                    Entry<String, String> entry = it.next();
                    com.letv.tracker.msg.proto.CommonMsgProto.CommonMsg.Property.Builder prop =
                            CommonMsgProto.CommonMsg.Property.newBuilder();
                    prop.setKey(entry.getKey());
                    prop.setValue(entry.getValue());
                    appreq.addProps(prop);
                }
                // The properties are cleared the same way. Any property set after this build goes
                // into the next request.
                props.clear();
                hasContent = true;
            }

            //build version/currenttime/appid/props
            if ( version.hasRequiredFields()|| hasContent) {
                //build version
                if (version.hasRequiredFields()) {
                    appreq.setAppVersion(RequestBuilder.buildVersion(version));

                }
                appreq.setCurrentTime(System.currentTimeMillis());
                appreq.setAppId(this.id);

                //build props for appid
                com.letv.tracker.msg.proto.CommonMsgProto.CommonMsg.Property.Builder prop =
                        com.letv.tracker.msg.proto.CommonMsgProto.CommonMsg.Property.newBuilder();
                // The run id is added to every built request as the app_run_id property, after the
                // caller's properties.
                prop.setKey("app_run_id");
                prop.setValue(runId);
                appreq.addProps(prop);

                String startid = RequestBuilder.getStartId();
                // Calls Agnes.getInstance, which builds a default Agnes if none exists yet.
                String hardwareType = Agnes.getInstance().getHardwareType();
                appreq.setStartId(startid);
                appreq.setHardwareType(hardwareType);
                ret = appreq.build();
            } else {
                TrackerLog.log(TAG, "", "app:"+id+",empty message");
            }
        } catch (Exception e) {
            TrackerLog.error(TAG, "", "failed to build app request", e);
        }

        return ret;
    }


}
