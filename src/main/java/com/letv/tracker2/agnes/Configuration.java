/*
 * Holds Agnes settings as instance state. The log switch and the storage paths are passed on to
 * TrackerLog and MessageUtil at once. getExtInfo reads the report server's host and port from the
 * app's assets and keeps them for the getters. The queue and record-file limits are fixed values,
 * and startConfigThread is a one-shot call guarded by a flag under the instance lock.
 */
package com.letv.tracker2.agnes;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import com.letv.tracker.msg.recorder.MessageUtil;
import com.letv.tracker2.util.TrackerLog;

/**
 * Agnes's settings: where messages and the unsent cache are kept, how many cached files a pass
 * sends, the record file limits, and the extra tag that every frame carries.
 */
public class Configuration {
    private static final String AGNES_VERSION = "2.0";

    private int ext = 0;
    private String extInfo = "";
    private boolean configStarted;
    private String reportHost;
    /**
     * Stays 80 unless agnes.report supplies a port.
     */
    private int reportPort = 80;

    public String getAgnesVersion() {
        return AGNES_VERSION;
    }

    public void enableLog() {
        TrackerLog.setNeedLog(true);
    }

    public void setLocalPath(String path) {
        MessageUtil.setMsgPath(path);
    }

    public void setCachePath(String path) {
        MessageUtil.setCachePath(path);
    }

    /**
     * The app's package is the extra info; the extra tag stays 0 for a plain app. The app's
     * setting agnes.report (host:port, in app_config.properties) names the report server.
     */
    public void getExtInfo(Context context) {
        extInfo = context.getPackageName();
        Properties settings = new Properties();
        try (InputStream in = context.getAssets().open("app_config.properties")) {
            settings.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            // A missing or unreadable file is only logged; settings stays empty, so host and port
            // keep their current values.
            TrackerLog.log("AgnesTracker_Configuration", "", "no app_config.properties: " + e);
        }
        String report = settings.getProperty("agnes.report");
        if (report != null && report.contains(":")) {
            // Splitting at the last colon keeps any earlier colons in the host: "a:b:9000" gives
            // host "a:b" and port 9000. A port that is not a number throws NumberFormatException
            // out of this method after reportHost has already been set.
            reportHost = report.substring(0, report.lastIndexOf(':'));
            reportPort = Integer.parseInt(report.substring(report.lastIndexOf(':') + 1).trim());
        }
    }

    /** The report server's host from the setting, or null to use the area's. */
    public String getReportHost() {
        return reportHost;
    }

    public int getReportPort() {
        return reportPort;
    }

    public int getExt() {
        return ext;
    }

    /** Runs once after the first environment report; this build has no remote settings to load. */
    public synchronized void startConfigThread() {
        // Later calls return at once, so the log line is written only on the first call.
        if (configStarted) return;
        configStarted = true;
        TrackerLog.log("AgnesTracker_Configuration", "", "config started, ext:" + ext);
    }

    public int getHighQueueNum() {
        return 10;
    }

    public int getMediumQueueInterval() {
        return 5;
    }

    public int getLowQueueInterval() {
        return 5;
    }

    public int getLowQueueNum() {
        return 5;
    }

    public int getRecFileSize() {
        // 64 * 1024 is 65536 bytes, the same as RptMsg's MAXLEN.
        return 64 * 1024;
    }

    public int getRecFiles() {
        return 100;
    }
}
