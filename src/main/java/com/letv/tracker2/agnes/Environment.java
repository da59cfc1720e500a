/*
 * Builds a device profile (hardware, OS, boot session, SIM and identifiers, network, storage, user
 * accounts) and hands it to RequestBuilder as an environment report. init must run first. It sets
 * the context, the "agnes" SharedPreferences and their editor, which most other methods rely on,
 * and fills each section inside its own try so one failure doesn't stop the rest. Broadcast
 * receivers and a settings observer then keep battery, network, account and opt-in state current.
 * bldMsg sends the full profile once and afterwards only the pending updateInfo entries. The start
 * id, imei, uuid, baseband version and send condition are cached in preferences so later launches
 * reuse them.
 */
package com.letv.tracker2.agnes;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.letv.tracker.env.Battery;
import com.letv.tracker.env.Bootup;
import com.letv.tracker.env.ExternalStorage;
import com.letv.tracker.env.Hardware;
import com.letv.tracker.env.Network;
import com.letv.tracker.env.OS;
import com.letv.tracker.env.Phone;
import com.letv.tracker.env.Screen;
import com.letv.tracker.env.SimCard;
import com.letv.tracker.msg.RequestBuilder;
import com.letv.tracker.msg.proto.EnvironmentRequestProto;
import com.letv.tracker.util.Algorithm;
import com.letv.tracker.util.AndroidSysUtil;
import com.letv.tracker2.enums.HwType;
import com.letv.tracker2.util.TrackerLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Serves as a report message through bldMsg. The no-argument constructor prepares empty sections
 * for init to fill. The two-argument one only wraps a prebuilt proto and an ext value.
 */
public final class Environment extends RptMsg {

    private static final String TAG = "AgnesTracker_Environment";

    /**
     * Keys looked up in the map returned by AndroidSysUtil.getProps(). getHardwareInfo and
     * getOSInfo read them, and only when that map is non-null.
     */
    private static final String PROPERTY_ANDROID_VERSION = "ro.build.version.release";
    private static final String PROPERTY_BUILD_INCREMENTAL = "ro.build.version.incremental";
    private static final String PROPERTY_LETV_RELEASE = "ro.letv.release.tag";
    private static final String PROPERTY_LETV_BRANCH = "ro.letv.release.branch";
    private static final String PROPERTY_BUILD_TAG = "ro.build.tags";
    private static final String PROPERTY_BUILD_ID = "ro.build.id";
    private static final String PROPERTY_BUILD_MODEM_VERSION = "gsm.version.baseband";

    /**
     * Account broadcast actions, all routed to accountChangeReceiver. ACCOUNT_TYPE selects which
     * AccountManager accounts getLogUserInfo reads.
     */
    private static final String LETV_ACCOUNT_LOGIN = "com.letv.android.account.ACTION_LOGIN";
    private static final String LETV_ACCOUNT_LOGOUT = "com.letv.android.account.ACTION_LOGOUT";
    private static final String LETV_ACCOUNT_LOGOUT_SAVE = "com.letv.android.account.ACTION_LOGOUT_SAVE";
    private static final String LETV_ACCOUNT_TOKEN_UPDATE = "com.letv.android.account.ACTION_TOKEN_UPDATE";
    private static final String ACCOUNT_TYPE = "com.letv";

    /**
     * The first line of CPU_INFO gives the architecture string, and entries under CPU_PATH are
     * counted for the core number.
     */
    private static final String CPU_INFO = "/proc/cpuinfo";
    private static final String CPU_PATH = "/sys/devices/system/cpu/";

    /**
     * Only the first line of this file is parsed, for total memory.
     */
    private static final String MEM_INFO = "/proc/meminfo";

    /**
     * System settings key holding the user's opt-in. isUserAllowed treats only the value 1 as
     * consent.
     */
    private static final String LEUI_EXP_PROGRAM_ENABLED = "leui_exp_program_enabled";

    private Hardware hardware;
    private OS os;
    private Network network;
    private Bootup bootup;
    private Phone phone;
    /**
     * A non-empty map makes bldMsg build an update message. clearUpdateInfo swaps in a new map, so
     * a reference taken earlier from getUpdateInfo keeps the old entries.
     */
    private Map<String, String> updateInfo = new TreeMap<>();
    /**
     * Starts false, so the first bldMsg call sends the full profile. setReported(false) makes the
     * next call send it again.
     */
    private boolean reported;
    private Context context;
    private TelephonyManager tm;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefEditor;
    private ContentObserver dataTransferObserver;
    /**
     * Volatile because the observer in readUserPermission rewrites it on its Handler's thread
     * while other threads may read it through isUserAllowed.
     */
    private volatile int dataTransfer;
    /**
     * Both start true. initBootInfo sets them false only when it reuses the stored start id for
     * the same boot.
     */
    private boolean isFirstLaunch = true;
    private boolean isFirstUpdate = true;
    private int ext = 2;
    private EnvironmentRequestProto.EnvironmentRequest toSend;
    /**
     * Restored from preferences at the end of init (default 0) and persisted again by setSendCond.
     */
    private int sendCond = 0;

    /**
     * bootup and phone stay null until init runs initBootInfo and getPhoneInfo.
     */
    Environment() {
        hardware = new Hardware();
        os = new OS();
        network = new Network();
    }

    /**
     * Leaves hardware, os and network null, so only the supplied message and ext are meaningful on
     * an instance built this way.
     */
    Environment(int ext, EnvironmentRequestProto.EnvironmentRequest msg) {
        this.ext = ext;
        toSend = msg;
    }

    @Override
    public Object bldMsg() {
        EnvironmentRequestProto.EnvironmentRequest msg = null;
        if (!reported) {
            reported = true;
            msg = RequestBuilder.build(this);
        } else if (!updateInfo.isEmpty()) {
            msg = RequestBuilder.buildUpdate(this);
            clearUpdateInfo();
        }
        return msg;
    }

    public Hardware getHardware() {
        return hardware;
    }

    public OS getOS() {
        return os;
    }

    public Network getNetwork() {
        return network;
    }

    public Bootup getBootup() {
        return bootup;
    }

    public void setPhone(Phone p) {
        phone = p;
    }

    public Phone getPhone() {
        return phone;
    }

    /**
     * Any value other than exactly 1 counts as not allowed, including the default 0 used when the
     * setting is missing.
     */
    public boolean isUserAllowed() {
        return dataTransfer == 1;
    }

    public Map<String, String> getUpdateInfo() {
        return updateInfo;
    }

    public void clearUpdateInfo() {
        updateInfo = new TreeMap<>();
    }

    public synchronized void setReported(boolean flag) {
        reported = flag;
    }

    public synchronized boolean isReported() {
        return reported;
    }

    /**
     * Removes only the settings observer; broadcast receivers are removed by unregistBroadcasts.
     * The null check covers a readUserPermission that failed before creating the observer.
     */
    public void cleanup() {
        if (dataTransferObserver != null) {
            context.getContentResolver().unregisterContentObserver(dataTransferObserver);
        }
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so this runs once right at registration with
     * the current state and again on each change.
     */
    private BroadcastReceiver mBatInfoReveiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                // Converts the raw level to a percentage, for example level 45 with scale 50 gives
                // 45 * 100 / 50 = 90.
                int status = level * 100 / scale;
                int plugged = intent.getIntExtra("status", -1);
                // Only the CHARGING status counts. A plugged-in battery reporting FULL is stored
                // as not charging.
                boolean charging = (plugged == BatteryManager.BATTERY_STATUS_CHARGING);

                int temp = intent.getIntExtra("temperature", 0);
                // The extra is in tenths of a degree, so 312 becomes 31.2.
                double temperature = Double.valueOf(temp) / 10;

                Battery battery = hardware.getBattery();
                if (battery != null) {
                    battery.setStatus(status);
                    battery.setCharging(charging);
                    battery.setTemperature(String.valueOf(temperature));
                }

            }
        }
    };

    /**
     * Reacts to connectivity changes. It refreshes IP, SSID and MAC for Wi-Fi, or the SIM data for
     * mobile, then records the new type and asks Agnes to send.
     */
    private BroadcastReceiver mWifiInfoReveiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            // With no active network or background data turned off, the type is reset to -1 and
            // the Wi-Fi fields cleared. No send is triggered in that case.
            if (network == null || !cm.getBackgroundDataSetting()) {
                TrackerLog.log(TAG, "", "Network not available!");
                Environment.this.network.setActiveNetworkType(-1);
                Environment.this.network.setIpAddress(null);
                Environment.this.network.setWifiName(null);
                return;
            }
            int netType = network.getType();
            // Repeated broadcasts for the type already recorded are ignored, so a send happens
            // only when the type changes.
            if (netType == Environment.this.network.getLastActiveNetworkType()) {
                return;
            }
            if (network.isConnected()) {
                TrackerLog.log(TAG, "", "New connection was created, type : "
                        + network.getTypeName() + " status : " + network.getDetailedState());
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager = (WifiManager) context
                            .getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    int ipAddress = wifiInfo.getIpAddress();
                    // WifiInfo stores the IPv4 address with the first octet in the low byte, so
                    // 0x0101A8C0 formats as 192.168.1.1.
                    String ip = String
                            .format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                                    (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
                    Environment.this.network.setIpAddress(ip);
                    Environment.this.network.setWifiName(wifiInfo.getSSID());
                    Environment.this.network.setMacAddress(getMacAddr());
                } else {
                    Environment.this.network.setIpAddress(null);
                    Environment.this.network.setWifiName(null);
                    // Mobile connections refresh operator, network type, number and IMSI on the
                    // first SIM card.
                    if (netType == ConnectivityManager.TYPE_MOBILE) {
                        update_tm();
                    }
                }
            } else {
                TrackerLog.log(TAG, "", "Old connection was broken, type : "
                        + network.getTypeName() + " status : " + network.getDetailedState());
            }
            // Reached both for a new connection and for a broken one, so either case records the
            // type and triggers a send.
            Environment.this.network.setActiveNetworkType(netType);
            Agnes.getInstance().sendMessage();
        }
    };

    /**
     * Fires when the alarm set by reSendItvMsg goes off, and lets Agnes send its interval message.
     */
    private BroadcastReceiver mItvMsgReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Interval message send");
            Agnes.getInstance().sendItvMsg();
        }
    };

    /**
     * Obtains the TelephonyManager lazily, since init may have left it null on TV hardware or when
     * the service wasn't ready. It then refreshes card 0 of the existing phone, or builds a new
     * Phone with one card, though that card gets no IMEI and the phone no fuuid or uuid here. Any
     * exception, such as a SecurityException from the number or IMSI getters, is logged, and
     * fields already set stay changed.
     */
    public void update_tm() {
        if (tm == null) {
            if (context == null) {
                return;
            }
            try {
                tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                TrackerLog.error(TAG, "", "Failed to update environment info", e);
            }
        }
        try {
            if (tm == null) {
                return;
            }
            if (phone != null) {
                // getPhoneInfo adds exactly one card, so index 0 is the primary card.
                SimCard card = (SimCard) phone.getCards().get(0);
                card.setOperator(tm.getNetworkOperatorName());
                card.setNetworkType(getNetworkName(tm.getNetworkType()));
                card.setNumber(tm.getLine1Number());
                card.setIMSI(tm.getSubscriberId());
                phone.replaceCard(0, card);
            } else {
                phone = new Phone();
                SimCard card = new SimCard();
                card.setOperator(tm.getNetworkOperatorName());
                card.setNetworkType(getNetworkName(tm.getNetworkType()));
                card.setNumber(tm.getLine1Number());
                card.setIMSI(tm.getSubscriberId());
                phone.add(card);
            }
        } catch (Exception e) {
            TrackerLog.error(TAG, "", "Update failed! Failed to get Simcards");
        }
    }

    /**
     * Derives the boot instant as wall clock minus time since boot. For example now = 1,000,000 ms
     * and elapsed = 400,000 ms give 600,000. A stored value of 598,500 differs by 1,500 ms, so the
     * old id and boot time are kept. The two clocks aren't read at the same instant and the wall
     * clock can be adjusted, so the same boot never yields an exact match.
     */
    private void initBootInfo() {
        long currentTime = System.currentTimeMillis();
        long bootTime = currentTime - SystemClock.elapsedRealtime();
        long oldBoot = prefs.getLong("startTime", 0);
        String id = prefs.getString("startId", "");
        // The stored start id is kept while the boot time matches within 3 seconds.
        if (id.isEmpty() || bootTime - oldBoot >= 3000 ||
                            bootTime - oldBoot <= -3000) {
            // A fresh id is a random UUID without dashes (32 hex characters). It is stored
            // together with the new boot time.
            id = UUID.randomUUID().toString().replace("-", "");
            bootup = new Bootup(id, bootTime);
            prefEditor.putLong("startTime", bootTime);
            prefEditor.putString("startId", id);
            prefEditor.commit();
        } else {
            bootup = new Bootup(id, oldBoot);
            isFirstLaunch = false;
            isFirstUpdate = false;
        }
        // RequestBuilder gets the start id whether it was reused or newly made.
        RequestBuilder.setStartId(id);
        Log.i(TAG, "Start id " + id + ",app:" + getAppInfo());
    }

    /**
     * accountChangeReceiver is registered once per account action, one filter each. A single
     * unregisterReceiver later removes all four registrations.
     */
    private void registerBroadcasts() {
        context.registerReceiver(mBatInfoReveiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        context.registerReceiver(mWifiInfoReveiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        context.registerReceiver(accountChangeReceiver,
                new IntentFilter(LETV_ACCOUNT_LOGIN));
        context.registerReceiver(accountChangeReceiver,
                new IntentFilter(LETV_ACCOUNT_LOGOUT));
        context.registerReceiver(accountChangeReceiver,
                new IntentFilter(LETV_ACCOUNT_LOGOUT_SAVE));
        context.registerReceiver(accountChangeReceiver,
                new IntentFilter(LETV_ACCOUNT_TOKEN_UPDATE));
    }

    /**
     * The firmware version comes from the build id property when props are available, else
     * Build.DISPLAY. The hardware type is set to Phone for every device, TVs included.
     */
    private void getHardwareInfo(Map<String, String> propsMap) {
        if (propsMap != null) {
            String  build_id = propsMap.get(PROPERTY_BUILD_ID);
            hardware.getVendor().getVersion().setVersion(build_id);
        } else {
            hardware.getVendor().getVersion().setVersion(Build.DISPLAY);
        }
        hardware.getVendor().setName(Build.BRAND);
        hardware.setModel(Build.MODEL);
        hardware.setType(Hardware.Type.Phone);
    }

    /**
     * The baseband version is taken from the "cp_version" cache first. The property is read and
     * cached only when the cache is empty, so a later change to the property isn't picked up.
     */
    private void getOSInfo(Map<String, String> propsMap) {
        os.setType(OS.Type.Android);

        if (propsMap != null) {
            os.getVersion().setVersion(propsMap.get(PROPERTY_ANDROID_VERSION));
            os.setReleaseBranch(propsMap.get(PROPERTY_LETV_BRANCH));
        } else {
            Log.e(TAG, "Failed to get os version and letv release branch");
        }

        String modemVer = prefs.getString("cp_version", "");
        if (!modemVer.isEmpty()) {
            os.setBaseBandVersion(modemVer);
            Log.i(TAG, "Get cp version from cache");
        } else if (propsMap != null) {
            modemVer = propsMap.get(PROPERTY_BUILD_MODEM_VERSION);
            // A missing property leaves the cache empty, so the next launch tries again.
            if (modemVer != null) {
                os.setBaseBandVersion(propsMap.get(PROPERTY_BUILD_MODEM_VERSION));
                prefEditor.putString("cp_version", modemVer);
                prefEditor.commit();
            }
        } else {
            Log.e(TAG, "Failed to get baseband version now");
        }
        os.setIsRoot(AndroidSysUtil.isRoot());
    }

    /**
     * Replaces any existing phone. fuuid is read from ANDROID_ID once and then cached. uuid is
     * generated once and kept in preferences, so both stay the same across launches until the app
     * data is cleared.
     */
    private void getPhoneInfo() {
        phone = new Phone();

        String fuuid = prefs.getString("fuuid", "");
        String uuid = prefs.getString("uuid", "");
        if (context != null && fuuid.isEmpty()) {
            fuuid = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            prefEditor.putString("fuuid", fuuid);
            prefEditor.commit();
        }
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            prefEditor.putString("uuid", uuid);
            prefEditor.commit();
        }
        phone.setFuuid(fuuid);
        phone.setUuid(uuid);

        SimCard card = new SimCard();
        getIMEI(card);
        // TV hardware gets only the IMEI. On other devices the SIM fields are filled only if the
        // TelephonyManager is already available; the retry thread in init may still be waiting for
        // it.
        if (!Agnes.getInstance().getHwtype().isTV()) {
            if (tm != null) {
                card.setOperator(tm.getNetworkOperatorName());
                card.setNetworkType(getNetworkName(tm.getNetworkType()));
                // The number and IMSI getters can throw without phone permissions. Each is caught
                // on its own so one failure still leaves the other field set, with "" as the
                // fallback.
                try {
                    card.setNumber(tm.getLine1Number());
                } catch (Exception e) {
                    TrackerLog.log(TAG, "", "getLineNumber fail:" + e);
                    card.setNumber("");
                }
                try {
                    card.setIMSI(tm.getSubscriberId());
                } catch (Exception e) {
                    TrackerLog.log(TAG, "", "getSubscriberId fail:" + e);
                    card.setIMSI("");
                }
            }
        }
        phone.add(card);
    }

    /**
     * Runs after getPhoneInfo in init, because getLogUserInfo does nothing while phone is null.
     */
    private void initUserInfo() {
        AccountManager am = AccountManager.get(context);
        if (am != null) {
            getLogUserInfo(am);
        }
    }

    /**
     * Polls every 200 ms until each system service is non-null, with no limit, so init blocks here
     * until they appear.
     */
    private void getNetworkInfo() {
        ConnectivityManager cm;
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        while (cm == null) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Log.e(TAG, "Error : ", e);
            }
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The active type is recorded only for a connected network with background data allowed;
        // otherwise it keeps the Network object's initial value.
        if (network != null && cm.getBackgroundDataSetting() && network.isConnected()) {
            this.network.setActiveNetworkType(network.getType());
        }
        WifiManager wifi;
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        while (wifi == null) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Log.e(TAG, "Error : ", e);
            }
            wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }

        WifiInfo wi = wifi.getConnectionInfo();
        if (wi != null) {
            // The MAC is read whenever WifiInfo exists. IP and SSID are set only when the active
            // network is Wi-Fi.
            this.network.setMacAddress(getMacAddr());
            if (network != null && network.getType() == ConnectivityManager.TYPE_WIFI) {
                int i = wi.getIpAddress();
                String ip = String.format("%d.%d.%d.%d", (i & 0xff), (i >> 8 & 0xff),
                        (i >> 16 & 0xff), (i >> 24 & 0xff));
                this.network.setIpAddress(ip);
                this.network.setWifiName(wi.getSSID());
            }
        }
    }

    /**
     * Reads the wlan0 address file and, if that yields nothing, the eth0 one. The last line read
     * is kept, and "" is returned when both fail.
     */
    private String getMacAddr() {
        String macAddress = "";
        BufferedReader reader = null;
        FileReader fr = null;
        FileReader fr2 = null;
        try {
            fr = new FileReader("/sys/class/net/wlan0/address");
            reader = new BufferedReader(fr, 8192);
            String line;
            while ((line = reader.readLine()) != null) {
                macAddress = line;
            }
        } catch (IOException e) {
            Log.e(TAG, "getMacAddress fail", e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "getMacAddress err", e);
            }
        }
        if (macAddress.isEmpty()) {
            try {
                fr2 = new FileReader("/sys/class/net/eth0/address");
                reader = new BufferedReader(fr2, 8192);
                String line;
                while ((line = reader.readLine()) != null) {
                    macAddress = line;
                }
            } catch (IOException e) {
                Log.e(TAG, "getMacAddress fail", e);
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (fr2 != null) {
                        fr2.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "getMacAddress err", e);
                }
            }
        }

        return macAddress;
    }

    /**
     * These steps share one try in init, so an exception, for example from getScreenInfo or the
     * data-partition StatFs, skips the steps after it.
     */
    private void getAdditionalHardwareInfo() {
        hardware.getCpu().setArchit(getCpuArchit());
        hardware.getCpu().setCoreNum(getCpuNumCores());
        hardware.getCpu().setMaxfreq(getMaxCpuFreq());
        getScreenInfo(context);
        getStorageInfo();
        getExternalStorageInfo(context);
    }

    /**
     * Order matters. Preferences are opened before any step that reads or writes them,
     * getPhoneInfo runs before initUserInfo, and receivers are registered last so their callbacks
     * find filled sections. Each step catches its own failure, and the messages are collected into
     * a single log line.
     */
    public void init(Context context) {
        Log.i(TAG, "Start to initialize env");
        Map<String, String> propsMap = AndroidSysUtil.getProps();

        this.context = context;

        StringBuffer error = new StringBuffer();

        try {
            if (prefs == null) {
                prefs = this.context.getSharedPreferences("agnes", 0);
                prefEditor = prefs.edit();
            }

            // If the service isn't ready, a background thread retries 20 times at 200 ms, so for
            // up to about 4 s. init doesn't wait for it, so the SIM fields may stay empty until
            // update_tm or refreshIMEIInfo runs.
            if (!Agnes.getInstance().getHwtype().isTV()) {
                tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm == null) {
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            int run_cnt = 0;
                            while (run_cnt++ < 20) {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    Log.e(TAG, "get telephonymanager sleep err: ", e);
                                }
                                tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                if (tm != null) {
                                    break;
                                }
                            }
                        }
                    });
                    thread.start();
                }
            }

            try {
                initBootInfo();
            } catch (Exception e) {
                Log.e(TAG, "Env boot info init failed!", e);
                error.append("  [initBootInfo ERR]");
                error.append(e.getMessage());
            }

            try {
                readUserPermission();
            } catch (Exception e) {
                Log.e(TAG, "Env user permission failed!", e);
                error.append("  [readUserPermission ERR]");
                error.append(e.getMessage());
            }

            try {
                getHardwareInfo(propsMap);
            } catch (Exception e) {
                Log.e(TAG, "Env get hardware basic failed!", e);
                error.append("  [getHardwareInfo ERR]");
                error.append(e.getMessage());
            }

            try {
                getOSInfo(propsMap);
            } catch (Exception e) {
                Log.e(TAG, "Env get OS basic failed!", e);
                error.append("  [getOSInfo ERR]");
                error.append(e.getMessage());
            }

            try {
                getPhoneInfo();
            } catch (Exception e) {
                Log.e(TAG, "Env get simcard failed!", e);
                error.append("  [getPhoneInfo ERR]");
                error.append(e.getMessage());
            }

            try {
                initUserInfo();
            } catch (Exception e) {
                Log.e(TAG, "Env get user id failed!", e);
                error.append("  [initUserInfo ERR]");
                error.append(e.getMessage());
            }

            try {
                getNetworkInfo();
            } catch (Exception e) {
                Log.e(TAG, "Env get network failed!", e);
                error.append("  [getNetworkInfo ERR]");
                error.append(e.getMessage());
            }

            try {
                getAdditionalHardwareInfo();
            } catch (Exception e) {
                Log.e(TAG, "Env get additional hardware info failed!", e);
                error.append("  [getAdditionalHardwareInfo ERR]");
                error.append(e.getMessage());
            }

            try {
                registerBroadcasts();
            } catch (Exception e) {
                Log.e(TAG, "Env register broadcast failed!", e);
                error.append("  [registerBroadcasts ERR]");
                error.append(e.getMessage());
            }

            String errStr = error.toString();
            if (!errStr.isEmpty()) {
                Log.i(TAG, "initEnvFailed:" + errStr);
            }
            Log.i(TAG, "Finished initialize env");
        } catch (Exception e) {
            Log.e(TAG, "Env init failed!", e);
        }

        // A device with no stored value starts at 0.
        sendCond = prefs.getInt("sendCond", 0);
    }

    public int getSendCond() {
        return sendCond;
    }

    /**
     * The field is assigned before the write, so it changes even when persisting fails.
     */
    public void setSendCond(int sendCond) {
        try {
            this.sendCond = sendCond;
            prefEditor.putInt("sendCond", this.sendCond);
            prefEditor.commit();
        } catch (Exception e) {
            TrackerLog.log(TAG, "", "setSendCond err:" + e);
        }
    }

    /**
     * Cancels any pending alarm for the same broadcast and request code 0, then sets one exact
     * wakeup alarm snditv ms after now on the elapsed-realtime clock, for example 600,000 gives 10
     * minutes. The alarm wakes the device and survives clock changes, and calling this again only
     * moves the alarm instead of stacking a second one.
     */
    public void reSendItvMsg() {
        Intent intent = new Intent("com.letv.agnes.sendItvMsg");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);

        Agnes.getInstance();
        long snditv = Agnes.getSendItv();
        TrackerLog.log(TAG, "", "reSend_ItvMsg,snditv:" + snditv);
        am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() +
                                                          snditv, pi);
    }
    /**
     * The first read defaults to 0 when the setting is missing. The observer's read has no
     * default, so if the setting is later removed it throws, logs, and keeps the previous value.
     * new Handler() binds to the calling thread's Looper and throws if it has none; init catches
     * that.
     */
    private void readUserPermission() {
        try {
            dataTransfer = Settings.System.getInt(context.getContentResolver(),
                    LEUI_EXP_PROGRAM_ENABLED, 0);
            Log.i(TAG, "Get user permission " + dataTransfer);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get system value " + LEUI_EXP_PROGRAM_ENABLED, e);
        }

        dataTransferObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                try {
                    dataTransfer = Settings.System.getInt(context.getContentResolver(),
                            LEUI_EXP_PROGRAM_ENABLED);
                    Log.i(TAG, "Get user permission " + dataTransfer);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to create content observer!", e);
                }
            }
        };
        context.getContentResolver().registerContentObserver(Settings.System
                .getUriFor(LEUI_EXP_PROGRAM_ENABLED), true, dataTransferObserver);
    }

    /**
     * Returns the last line of the file, or "" if it can't be opened or read.
     */
    private String readAddress(String path) {
        String addStr = "";
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(path);
            br = new BufferedReader(fr, 8192);
            String line;
            while ((line = br.readLine()) != null) {
                addStr = line;
            }

        } catch (Exception e) {
            Log.i(TAG, "readAddress err:" + e.toString());
        } finally {
            try {
                if (br != null)
                    br.close();
                if (fr != null)
                    fr.close();
            } catch (Exception e) {
                Log.i(TAG, "readAddress error:" + e.toString());
            }
        }

        return addStr;
    }

    /**
     * The vendor manager is tried by reflection only on models flagged by isLeTV_TV. Other TVs go
     * straight to the eth0 and then wlan0 address files. Colons are removed before
     * Algorithm.stringChangeCapital, so "aa:bb:cc:dd:ee:ff" enters it as "aabbccddeeff". If no
     * address is found the result is "".
     */
    private String getTVImei(HwType hwtype) {
        String mac = "";
        if (hwtype.isLeTV_TV()) {
            try {
                Class<?> clazz = Class.forName("com.android.letvmanager.LetvManager");
                Method m = clazz.getDeclaredMethod("getLetvMac");
                // A null return leaves mac empty, so the sysfs fallbacks are tried.
                Object ret = m.invoke(null);
                mac = ret != null ? String.valueOf(ret) : "";

            } catch (Exception e) {
                TrackerLog.error(TAG, "", "letv mgr get mac error:" + e);
            }
        }

        if (mac == null || mac.isEmpty()) {
            mac = readAddress("/sys/class/net/eth0/address");
        }
        if (mac == null || mac.isEmpty()) {
            mac = readAddress("/sys/class/net/wlan0/address");
        }

        if (mac != null && !mac.isEmpty()) {
            String[] str = mac.split(":");
            String Dstr = "";
            for (int i = 0; i < str.length; i++) {
                Dstr += str[i];
            }
            Dstr = Algorithm.stringChangeCapital(Dstr);
            mac = Dstr;
        } else {
            mac = "";
            Log.i(TAG, "getTVImei mac null");
        }
        return mac;
    }

    /**
     * A cached value wins. Otherwise TVs use getTVImei, and other devices try the reflective
     * getLEUIDeviceId, using getDeviceId only if that call throws. A null result without an
     * exception has no fallback. Only non-empty results are cached, so an empty one is retried on
     * the next launch.
     */
    public void getIMEI(SimCard card) {
        String imei = prefs.getString("imei", "");
        if (!imei.isEmpty()) {
            card.setIMEI(imei);
            TrackerLog.log(TAG, "", "Get imei from cache:" + imei);
            return;
        }

        HwType hwtype = Agnes.getInstance().getHwtype();
        if (hwtype.isTV()) {
            imei = getTVImei(hwtype);
            Log.i(TAG, "getIMEI call getTVImei frist time:" + imei);
        } else {
            try {
                if (tm != null) {
                    Method m = tm.getClass().getDeclaredMethod("getLEUIDeviceId");
                    imei = (String) m.invoke(tm);
                }
            } catch (Exception e) {
                if (tm != null) {
                    imei = tm.getDeviceId();
                }
                Log.i(TAG, "Failed to use method getLEUIDeviceId,getDevicedId:" + imei);

            }
        }

        if (imei != null && !imei.isEmpty()) {
            card.setIMEI(imei);
            prefEditor.putString("imei", imei);
            prefEditor.commit();
        } else {
            card.setIMEI("");
            Log.i(TAG, "getIMEI hwtype:" + hwtype.gethwname() + ",imei:" + imei);
        }
    }

    /**
     * Retries identifiers that init couldn't get, such as when the TelephonyManager arrived late.
     * IMEI is looked up only if card 0 has none and is cached when found. IMSI and number are
     * filled only when empty and only on non-TV hardware. A null phone or an empty card list is
     * caught by the outer try and only logged.
     */
    public void refreshIMEIInfo() {
        try {
            String imei = "";
            SimCard card = (SimCard) phone.getCards().get(0);
            String pre_imei = card.getIMEI();
            HwType hwtype = Agnes.getInstance().getHwtype();
            if (pre_imei.isEmpty()) {
                if (hwtype.isTV()) {
                    imei = getTVImei(hwtype);
                } else {
                    try {
                        Method m = null;
                        if (tm != null) {
                            m = tm.getClass().getDeclaredMethod("getLEUIDeviceId");
                            imei = (String) m.invoke(tm);
                        }
                    } catch (Exception e) {
                        TrackerLog.log(TAG, "", "refreshIMEIInfo can't getLEUIDeviceId");
                        if (tm != null) {
                            imei = tm.getDeviceId();
                        }
                    }
                }

                if (imei != null && !imei.isEmpty()) {
                    TrackerLog.log(TAG, "", "refreshIMEIInfo,imei:" + imei);
                    card.setIMEI(imei);
                    phone.replaceCard(0, card);
                    prefEditor.putString("imei", imei);
                    prefEditor.commit();
                }
            }

            if (!hwtype.isTV()) {
                if (card.getIMSI().isEmpty() && tm != null) {
                    String subscriberId;
                    try {
                        subscriberId = tm.getSubscriberId();
                        card.setIMSI(subscriberId);
                    } catch (Exception e) {
                        TrackerLog.log(TAG, "", "getSubscriberId fail:" + e);
                        card.setIMSI("");
                    }
                }
                if (card.getNumber().isEmpty() && tm != null) {
                    String lineNumber;
                    try {
                        lineNumber = tm.getLine1Number();
                        card.setNumber(lineNumber);
                    } catch (Exception e) {
                        TrackerLog.log(TAG, "", "getLineNumber fail:" + e);
                        card.setNumber("");
                    }
                }
            }
        } catch (Exception e) {
            TrackerLog.log(TAG, "", "refreshIMEIInfo err:" + e);
        }
    }

    /**
     * All four account actions re-read the accounts the same way; the separate checks only log
     * which action arrived.
     */
    private BroadcastReceiver accountChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context ctx, Intent intent) {
            AccountManager am = AccountManager.get(ctx);
            String action = intent.getAction();
            if (LETV_ACCOUNT_LOGIN.equals(action)) {
                TrackerLog.log(TAG, "", "Action Receiver : LETV_ACCOUNT_LOGIN");
                getLogUserInfo(am);
            }
            if (LETV_ACCOUNT_LOGOUT.equals(action)) {
                TrackerLog.log(TAG, "", "Action Receiver : LETV_ACCOUNT_LOGOUT");
                getLogUserInfo(am);
            }
            if (LETV_ACCOUNT_LOGOUT_SAVE.equals(action)) {
                TrackerLog.log(TAG, "", "Action Receiver : LETV_ACCOUNT_LOGOUT_SAVE");
                getLogUserInfo(am);
            }
            if (LETV_ACCOUNT_TOKEN_UPDATE.equals(action)) {
                TrackerLog.log(TAG, "", "Action Receiver : LETV_ACCOUNT_TOKEN_UPDATE");
                getLogUserInfo(am);
            }
        }
    };

    /**
     * Joins the "uid" field of each account's UserInfo JSON with commas, so accounts giving 101
     * and 202 produce "101,202". Accounts with empty UserInfo or bad JSON are skipped. If none
     * yields a uid, or there are no accounts, the user account is set to null. Nothing changes
     * while phone is null.
     */
    public void getLogUserInfo(AccountManager am) {
        Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
        String userIds = null;
        if (phone != null) {
            if (accounts != null && accounts.length > 0) {
                for (Account account : accounts) {
                    try {
                        if (am.getUserData(account, "UserInfo") != null
                                && am.getUserData(account, "UserInfo").length() > 0) {
                            String userInfo = am.getUserData(account, "UserInfo");
                            JSONObject json = new JSONObject(userInfo);
                            String uid = json.getString("uid");
                            if (userIds == null) {
                                userIds = uid;
                            } else {
                                userIds = userIds + "," + uid;
                            }
                        }
                    } catch (Exception e) {
                        TrackerLog.error(TAG, "", "Error occurs when getting User bean!", e);
                    }
                }
                phone.setUserAccount(userIds);
            } else {
                phone.setUserAccount(null);
                Log.i(TAG, "Get No User Account");
            }
        } else {
            Log.i(TAG, "Phone is null. Get No UserInfo");
        }
    }

    /**
     * Maps a telephony network type to a generation label, for example NETWORK_TYPE_LTE gives
     * "MOBILE_4G". Unlisted types keep their number, so NETWORK_TYPE_UNKNOWN (0) gives
     * "MOBILE_UNKNOWN_type:0".
     */
    public static String getNetworkName(int netType) {
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "MOBILE_2G";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "MOBILE_3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "MOBILE_4G";
            default:
                return "MOBILE_UNKNOWN_type:" + netType;
        }
    }

    /**
     * Counts entries named "cpu" plus exactly one digit, so cpu0 to cpu9 are counted, while
     * cpufreq, cpuidle and cpu10 and above are not. If the directory can't be listed the null
     * result throws inside the try and 0 is returned.
     */
    public int getCpuNumCores() {
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }
        int cores = 0;
        try {
            File dir = new File(CPU_PATH);
            File[] files = dir.listFiles(new CpuFilter());
            cores = files.length;
        } catch (Exception e) {
            TrackerLog.error(TAG, "", "Failed to get cpu core num!", e);
        }
        return cores;
    }

    /**
     * Splits the first line of cpuinfo on whitespace, drops the first two tokens (the label and
     * the colon) and joins the rest without spaces. For example "Processor : AArch64 Processor rev
     * 4" becomes "AArch64Processorrev4". A missing line or read failure returns "".
     */
    private String getCpuArchit() {
        String architecture = "";
        try {
            FileReader fr = new FileReader(CPU_INFO);
            BufferedReader reader = new BufferedReader(fr, 8192);
            StringBuffer sb = new StringBuffer();
            String line = reader.readLine();
            if (line != null) {
                String[] array = line.split("\\s+");
                for (int i = 2; i < array.length; i++) {
                    sb.append(array[i]);
                }
            }
            reader.close();
            architecture = sb.toString();
        } catch (Exception e) {
            TrackerLog.error(TAG, "", "Failed to get cpu archit!", e);
        }
        return architecture;
    }

    /**
     * Runs cat on cpu0's cpufreq maximum (a kHz value) and reads the output in 24-byte chunks. An
     * 8-byte output "1800000\n" fills part of a zeroed buffer, and trim removes the newline and
     * trailing NUL characters, leaving "1800000". Any failure returns "".
     */
    private String getMaxCpuFreq() {
        String result = "";
        StringBuffer sb = new StringBuffer();
        try {
            String[] args = {
                    "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
            };
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                sb.append(new String(re));
            }
            in.close();
            result = sb.toString().trim();
        } catch (Exception e) {
            TrackerLog.error(TAG, "", "Failed to get max cpu freq!", e);
        }
        return result;
    }

    /**
     * Each call appends another Screen to the hardware's list with the default display's width and
     * height.
     */
    public void getScreenInfo(Context context) {
        Screen mScreen = new Screen();
        WindowManager mWindowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        String width = Integer.toString(mWindowManager.getDefaultDisplay().getWidth());
        String height = Integer.toString(mWindowManager.getDefaultDisplay().getHeight());
        mScreen.setWidthPixel(width);
        mScreen.setHeightPixel(height);
        hardware.addScreenList(mScreen);
    }

    /**
     * Lists volume paths through the StorageManager method getVolumePaths by reflection and
     * records capacity and used space in KiB. For example 4,096-byte blocks times 1,000,000 blocks
     * / 1024 gives 4,000,000. Any failure, reflective or StatFs, stops the loop and is logged.
     */
    public void getExternalStorageInfo(Context context) {
        try {
            StorageManager storageManager =
                    (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method getVolumeList = storageManager.getClass().getMethod("getVolumePaths", new Class[0]);
            String[] paths = (String[]) getVolumeList.invoke(storageManager, new Object[0]);
            int count = paths.length;
            for (int i = 0; i < count - 1; i++) {
                ExternalStorage exterStorage = new ExternalStorage();
                File path = new File(paths[i]);
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                long availableBlocks = stat.getAvailableBlocks();
                long availableSize = availableBlocks * blockSize / 1024;
                long totalSize = totalBlocks * blockSize / 1024;
                long totalUsedSize = (totalSize - availableSize);
                exterStorage.setPath(paths[i]);
                exterStorage.setCapacity(String.valueOf(totalSize));
                exterStorage.setTotalUsed(String.valueOf(totalUsedSize));
                hardware.getStorage().addExternalStorage(exterStorage);
            }
        } catch (Exception e) {
            TrackerLog.error(TAG, "", "Failed to get external storage info", e);
        }
    }

    /**
     * The first meminfo line, for example "MemTotal: 3857000 kB", splits so that index 1 is
     * "3857000", which becomes the memory capacity. The data partition's size and used space are
     * then computed in KiB the same way as for external volumes.
     */
    private void getStorageInfo() {
        try {
            FileReader fr = new FileReader(MEM_INFO);
            BufferedReader reader = new BufferedReader(fr, 8192);
            String line = reader.readLine();
            if (line != null) {
                String[] array = line.split("\\s+");
                hardware.getStorage().getMemory().setCapacity(array[1]);
            }
            reader.close();
        } catch (Exception e) {
            TrackerLog.error(TAG, "", "Failed to get memory info", e);
        }
        File dataPath = android.os.Environment.getDataDirectory();
        StatFs stat = new StatFs(dataPath.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        long availableSize = availableBlocks * blockSize / 1024;
        long totalSize = totalBlocks * blockSize / 1024;
        long totalUsedSize = (totalSize - availableSize);
        hardware.getStorage().getInnerStorage().setPath(dataPath.getPath());
        hardware.getStorage().getInnerStorage().setCapacity(String.valueOf(totalSize));
        hardware.getStorage().getInnerStorage().setTotalUsed(String.valueOf(totalUsedSize));
    }

    /**
     * Produces package_label_versionName_versionCode, for example "com.example_Demo_1.2_12". If
     * the package lookup or label read fails, the outer catch returns "".
     */
    public String getAppInfo() {
        String appInfo = "";
        try {
            String pkName = context.getPackageName();
            String versionName = "";
            int versionCode = 0;
            ApplicationInfo app = null;
            PackageManager pm = null;
            try {
                pkName = context.getPackageName();
                pm = context.getPackageManager();
                versionName = pm.getPackageInfo(pkName, 0).versionName;
                versionCode = pm.getPackageInfo(pkName, 0).versionCode;
                app = pm.getApplicationInfo(pkName, 0);
            } catch (PackageManager.NameNotFoundException nnfe) {

            }
            String appName = (String) pm.getApplicationLabel(app);
            appInfo = pkName + "_" + appName + "_" + versionName + "_" + versionCode;
            TrackerLog.log(TAG, "", appInfo);
        } catch (Exception e) {
            TrackerLog.log(TAG, "", "get packagename error");
        }
        return appInfo;
    }

    /**
     * One try covers all three calls, so a failure on one leaves the later receivers registered. A
     * single call for accountChangeReceiver removes all four of its filters.
     */
    public void unregistBroadcasts() {
        try {
            context.unregisterReceiver(mBatInfoReveiver);
            context.unregisterReceiver(mWifiInfoReveiver);
            context.unregisterReceiver(accountChangeReceiver);
        } catch (Exception e) {
            TrackerLog.error(TAG, "", "unregisterBraodcasts err", e);
        }
    }

    @Override
    protected void finalize(){
        Log.i(TAG, "finalize");
    }
}
