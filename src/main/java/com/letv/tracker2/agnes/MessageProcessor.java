/*
 * Runs the tracker's background sending on four Android looper threads that share one
 * MessageProcessor. procMsg is the entry point: new reports go to SendMsgTr, which has
 * SendEnvMsgTr report the environment once and then enriches, sends or caches each message through
 * dealMsg. Each dealMsg pass queues a bounded resend of the unsent cache on ProcCacheTr, which
 * also migrates the older Unsent/Sent log folders. When a send interval is configured, ProcItvTr
 * rescans the interval folder every interval, sending Batch and CmpsBatch files. The constructor
 * must finish before procMsg is called, since procMsg posts straight to the threads' handlers.
 */
package com.letv.tracker2.agnes;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.letv.tracker.error.TrackerException;
import com.letv.tracker.error.TrackerServerException;
import com.letv.tracker.msg.RequestBuilder;
import com.letv.tracker.msg.proto.AppRequestProto;
import com.letv.tracker.msg.proto.BatchRequestProto;
import com.letv.tracker.msg.proto.CommonMsgProto;
import com.letv.tracker.msg.proto.EnvironmentRequestProto;
import com.letv.tracker.msg.proto.EventRequestProto;
import com.letv.tracker.msg.proto.MusicPlayRequestProto;
import com.letv.tracker.msg.proto.PlayRequestProto;
import com.letv.tracker.msg.proto.WidgetRequestProto;
import com.letv.tracker.msg.recorder.MessageUtil;
import com.letv.tracker.msg.sbean.App;
import com.letv.tracker.msg.sbean.Batch;
import com.letv.tracker.msg.sbean.Event;
import com.letv.tracker.msg.sbean.ItvEvent;
import com.letv.tracker.msg.sbean.Message;
import com.letv.tracker.msg.sbean.MusicPlay;
import com.letv.tracker.msg.sbean.VideoPlay;
import com.letv.tracker.msg.sbean.Widget;
import com.letv.tracker2.enums.MsgType;
import com.letv.tracker2.util.TrackerLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * Owns the worker threads for its lifetime; nothing here stops their loopers, so each one keeps
 * running once it is started.
 */
final class MessageProcessor {

    private static final String TAG = "AgnesTracker_MessageProcessor";
    private static final String SEND_FAILED = "Send cached msg failed : ";
    private static final String SLEEP_FAILED = "Some exception occurs when try to sleep specified interval";

    /**
     * One-second pause used after most send attempts, so that each thread sends at most about one
     * message per second.
     */
    private static final long SECOND_TO_MS = 1000L;

    /**
     * Each field is set once in the constructor and read from other threads only after the
     * constructor's wait has seen the thread's handler.
     */
    private SendMsgTr sndmsgtr;
    private ProcItvTr snditvtr;
    private SendEnvMsgTr sndenvtr;
    private ProcCacheTr procCachetr;

    /**
     * Starts the worker threads, then busy-waits until each started thread has published its
     * handler, so procMsg can post to them as soon as construction returns.
     */
    MessageProcessor() {

        // init thread
        if (Agnes.getSendItv() > 0) {
            snditvtr = new ProcItvTr();
            snditvtr.start();
        }
        sndmsgtr = new SendMsgTr();
        sndmsgtr.start();
        sndenvtr = new SendEnvMsgTr();
        sndenvtr.start();
        procCachetr = new ProcCacheTr();
        procCachetr.start();
        // Each thread makes its handler once its looper is prepared; procMsg and SendMsgTr post to
        // them, so they are waited for here, once.
        while ((snditvtr != null && snditvtr.mhandler == null) || sndmsgtr.mhandler == null
                || sndenvtr.mhandler == null || procCachetr.mhandler == null) {
            Thread.yield();
        }
    }

    /**
     * Periodic worker for the interval cache folder: each message it handles scans the folder once
     * and then posts the next scan itvl milliseconds later.
     */
    private class ProcItvTr extends Thread {

        /**
         * Set by run() once Looper.prepare() has been called; the constructor waits for it.
         */
        public volatile Handler mhandler;

        public void run() {
            Looper.prepare();
            mhandler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    try {
                        TrackerLog.log(TAG, "", "procItvMsg");
                        super.handleMessage(msg);
                        String cache_itv = MessageUtil.getItvPath();
                        File file = new File(cache_itv);
                        File[] array = file.listFiles();
                        Agnes agnes = Agnes.getInstance();
                        long itvl = Agnes.getSendItv();
                        long lnc_ts = agnes.getLaunch_ts();
                        // Finds the start of the current interval section from elapsed time since
                        // the recorded base. With itvl = 60000 and 150000 ms elapsed, cur_sec = 2
                        // and cur_ts = launch_ts + 120000; files stamped earlier than that belong
                        // to a finished section.
                        long cur_sec = (SystemClock.elapsedRealtime() - agnes
                                                                                 .getElps_ts())
                                               / itvl;
                        long cur_ts = lnc_ts + cur_sec * itvl;
                        // If the folder is missing, listFiles returns null and the loop throws;
                        // the outer catch logs it and the rescheduling below still runs.
                        for (File f : array) {
                            String filename1 = f.getName();
                            // The last four characters of the name are compared with "temp", so
                            // files still being written are passed over; a name shorter than four
                            // characters throws and ends this scan.
                            String suffix = filename1.substring(filename1.length()
                                                                      - 4,
                                                                     filename1
                                                                             .length());// 获取后缀名
                            // No file is handled at all unless high-priority sending is allowed,
                            // whatever the file's own priority.
                            if (!suffix.equals("temp") && agnes.canSendHigh()) {
                                TrackerLog.log(TAG, "", "ProcItvTr,file:"
                                        + filename1 + ",cur section:" + cur_ts);
                                // Names are split on "_" as type, priority, extra tag and
                                // timestamp, with a sequence number in the fifth field; a bad
                                // field throws and ends the whole scan.
                                String[] filename = filename1.split("_");
                                MsgType type = MsgType.valueOf(filename[0]);
                                int priority = Integer.parseInt(filename[1]);
                                int extra_tag = Integer.parseInt(filename[2]);
                                long ts = Long.parseLong(filename[3]);
                                // Priority 0 needs high, 1 needs medium and 2 needs low sending
                                // permission; any other priority value is never sendable.
                                boolean canSend = (agnes.canSendHigh() && priority == 0)
                                                          || (agnes
                                                                      .canSendMedium() && priority == 1)
                                                          || (agnes
                                                                      .canSendLow() && priority == 2);
                                if (!canSend) {
                                    TrackerLog.log(TAG, "",
                                            "ProcItvTr,network not ready");
                                    // The first file whose priority cannot be sent stops the scan
                                    // for this round instead of skipping to the next file.
                                    break;
                                }
                                if (type == MsgType.Batch) {
                                    // Only batches from an already finished interval section are
                                    // sent; a batch stamped in the current section stays on disk
                                    // until a later scan.
                                    if (ts < cur_ts) {
                                        String filename2 = cache_itv + "/"
                                                + filename1;
                                        FileInputStream fis = new FileInputStream(
                                                filename2);
                                        BatchRequestProto.BatchRequest proto = BatchRequestProto.BatchRequest
                                                                                       .parseFrom(fis);
                                        Batch msgbat = new Batch(extra_tag,
                                                proto);
                                        boolean success = false;
                                        try {
                                            success = msgbat
                                                              .sendToServer(priority);
                                        } catch (Exception e) {
                                            TrackerLog.error(TAG, "",
                                                    "ProcItvTr hdlmsg err,msg:"
                                                            + filename2, e);
                                        } finally {
                                            fis.close();
                                        }
                                        // A sent batch is removed. An unsent one is rewritten as
                                        // CmpsBatch only when it has a compressed payload, and
                                        // otherwise stays as a Batch file for the next scan.
                                        if (success)
                                            f.delete();
                                        else {
                                            if (msgbat.getBzipmsg() != null) { // compressed payload available
                                                try {
                                                    // The sequence number is needed here, so a Batch
                                                    // file named with only four fields throws; the catch
                                                    // logs it and the original file is kept.
                                                    int seq = Integer
                                                                      .parseInt(filename[4]);
                                                    String filepath = cache_itv
                                                            + "/"
                                                            + MsgType.CmpsBatch
                                                            + "_" + priority
                                                            + "_" + extra_tag
                                                            + "_" + ts;
                                                    msgbat.saveToLocal(MessageUtil
                                                                               .getSaveFileName(
                                                                                       filepath,
                                                                                       seq));
                                                    // The Batch file is deleted only after the
                                                    // compressed copy was saved, so a failed save leaves
                                                    // the original in place.
                                                    f.delete();
                                                } catch (Exception e) {
                                                    TrackerLog.error(TAG, "",
                                                            "save cmpsbatch file err",
                                                            e);
                                                }
                                            }
                                        }
                                        // Each send attempt of a past-section batch is followed by
                                        // the one-second pause; batches of the current section are
                                        // passed over without pausing.
                                        sleepMillion(SECOND_TO_MS);
                                    }
                                } else if (type == MsgType.CmpsBatch) {

                                    FileInputStream fis = null;
                                    String filename2 = cache_itv + "/"
                                            + filename1;
                                    try {
                                        File tempfile = new File(filename2);
                                        fis = new FileInputStream(filename2);
                                        // The whole file is read as the compressed payload and
                                        // handed to Batch unparsed; on a failed send the file
                                        // simply stays for the next scan.
                                        byte[] bmsg = new byte[(int) tempfile.length()];
                                        fis.read(bmsg);
                                        Batch msgbat = new Batch(extra_tag,
                                                bmsg);

                                        boolean success = msgbat
                                                                  .sendToServer(priority);

                                        if (success)
                                            f.delete();

                                    } catch (Exception e) {
                                        TrackerLog.error(TAG, "",
                                                "ProcItr hdlmsg err,msg:"
                                                        + filename2, e);
                                    } finally {
                                        if (fis != null)
                                            fis.close();
                                    }
                                    sleepMillion(SECOND_TO_MS);
                                }
                            }
                        }
                    } catch (Exception e) {
                        TrackerLog.error(TAG, "", "ProcItvTr, sendItvMsg fail",
                                e);
                    }
                    // Runs whether or not the scan failed, so a single error never ends the
                    // periodic loop; each handled message posts exactly one follow-up after the
                    // current interval.
                    try {
                        Agnes.getInstance();
                        long itvl = Agnes.getSendItv();
                        android.os.Message msg1 = mhandler.obtainMessage(0,
                                4, 0, null);
                        mhandler.sendMessageDelayed(msg1, itvl);
                    } catch (Exception e) {
                        TrackerLog.error(TAG, "",
                                "ProcItvTr, resendItvMsg fail", e);
                    }
                }
            };
            Looper.loop();
        }
    }

    /**
     * Reports the environment once per process and refreshes IMEI data; SendMsgTr posts one
     * message here before dealing with each new report.
     */
    private class SendEnvMsgTr extends Thread {

        public volatile Handler mhandler;

        public void run() {
            Looper.prepare();
            mhandler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    Agnes agnes = Agnes.getInstance();
                    Environment env = agnes.getEnv();
                    Configuration cnf = agnes.getConfig();
                    // Until the environment has been reported, the incoming message is reused as
                    // an Environment message and sent via dealMsg, and the configuration thread is
                    // started after that first send attempt.
                    if (!env.isReported()) {
                        msg.what = MsgType.Environment.ordinal();
                        msg.obj = env.bldMsg();
                        dealMsg(msg);
                        cnf.startConfigThread();
                    }
                    // Runs on every message, whether or not the environment report was sent this
                    // time.
                    env.refreshIMEIInfo();
                }
            };
            Looper.loop();
        }
    }

    /**
     * Serialises all cache work on one thread; arg1 of the posted message selects the job, as set
     * by procMsg.
     */
    private class ProcCacheTr extends Thread {

        public volatile Handler mhandler;

        public void run() {
            Looper.prepare();
            mhandler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    try {
                        super.handleMessage(msg);
                        // 1 resends with the full count, 2 migrates the old log folders and 3
                        // resends with the low queue count.
                        int opr = msg.arg1;
                        if (opr == 1)
                            procCached(false);
                        else if (opr == 2)
                            procOgnFlds();
                        else if (opr == 3)
                            procCached(true);
                        else TrackerLog.log(TAG, "", "ProcCacheTr,opr err:"
                                + opr);
                    } catch (Exception e) {
                        TrackerLog.error(TAG, "",
                                "ProcCacheTr,sendCacheMsg fail", e);
                    }
                }
            };
            Looper.loop();
        }
    }

    /**
     * Converts one old-format log file into the current cache format. The message type is taken
     * from the seventh path component, and the priority and extra tag from the eighth and ninth.
     */
    private void procFile(String filename) {
        String[] tempfname = filename.split("/");

        //处理文件
        TrackerLog.log(TAG, "", "procFile:" + filename + ",msgtype:"
                + tempfname[6]);

        // A component such as "EventRequest" becomes "Event", while "PlayRequest" becomes "Play"
        // and is then mapped to "VideoPlay"; a name that is not a MsgType throws and is logged
        // below.
        String st = tempfname[6].replaceFirst("Request", "");
        if (st.equals("Play")) st = "VideoPlay";
        MsgType msgtype = MsgType.valueOf(st);
        InputStream fis = null;
        try {
            fis = new FileInputStream(filename);

            // The file holds length-prefixed records: an int length read by MessageUtil, then that
            // many bytes of one serialized request. Reading stops when no bytes remain.
            while (fis.available() > 0) {
                int nlen = MessageUtil.readInt(fis);
                byte[] bytmsg = new byte[nlen];
                int len = fis.read(bytmsg);
                if (len > -1) {
                    switch (msgtype) {
                    case App:
                        int app_p = Integer.parseInt(tempfname[7]);
                        int app_ext = Integer.parseInt(tempfname[8]);
                        AppRequestProto.AppRequest appproto = AppRequestProto.AppRequest
                                                                      .parseFrom(bytmsg);
                        // Each record is saved again through the message class, which places it in
                        // the current cache where procCached can resend it.
                        new App(app_ext, appproto).saveToLocal(app_p);
                        break;
                    case Event:
                        int event_p = Integer.parseInt(tempfname[7]);
                        int event_ext = Integer.parseInt(tempfname[8]);
                        EventRequestProto.EventRequest eventproto = EventRequestProto.EventRequest
                                                                            .parseFrom(bytmsg);
                        new Event(event_ext, eventproto).saveToLocal(event_p);
                        break;
                    case Widget:
                        int wi_p = Integer.parseInt(tempfname[7]);
                        int wi_ext = Integer.parseInt(tempfname[8]);
                        WidgetRequestProto.WidgetRequest witproto = WidgetRequestProto.WidgetRequest
                                                                            .parseFrom(bytmsg);
                        new Widget(wi_ext, witproto).saveToLocal(wi_p);
                        break;
                    case MusicPlay:
                        int mic_p = Integer.parseInt(tempfname[7]);
                        int mic_ext = Integer.parseInt(tempfname[8]);
                        MusicPlayRequestProto.MusicPlayRequest micproto = MusicPlayRequestProto.MusicPlayRequest
                                                                                  .parseFrom(bytmsg);
                        new MusicPlay(mic_ext, micproto).saveToLocal(mic_p);
                        break;
                    case VideoPlay:
                        int vi_p = Integer.parseInt(tempfname[7]);
                        int vi_ext = Integer.parseInt(tempfname[8]);
                        PlayRequestProto.PlayRequest viproto = PlayRequestProto.PlayRequest
                                                                       .parseFrom(bytmsg);
                        new VideoPlay(vi_ext, viproto).saveToLocal(vi_p);
                        break;
                    // Environment records use no path fields: they are rebuilt with extra tag 2
                    // and saved at priority 0.
                    case Environment:
                        EnvironmentRequestProto.EnvironmentRequest environmentproto = EnvironmentRequestProto.EnvironmentRequest
                                                                                              .parseFrom(bytmsg);
                        new com.letv.tracker.msg.sbean.Environment(2, environmentproto)
                                .saveToLocal(0);
                        break;
                    }
                } else {
                    TrackerLog.error(TAG, "", "procFile read msg err");
                }
            }
        } catch (Exception e) {
            TrackerLog.error(TAG, "", "read file err:" + filename, e);
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
                TrackerLog.error(TAG, "", "close file err:" + filename, e);
            }
        }
    }

    /**
     * Walks a folder tree depth first, converting each log file and deleting every file, then the
     * folder itself once its contents are gone. A missing folder gives a null list and nothing
     * happens.
     */
    private void procCached_0(String filepath) {
        try {
            File folder = new File(filepath);
            File[] filelist = folder.listFiles();
            if (filelist != null) {
                for (File f : filelist) {
                    if (f.isDirectory()) {
                        procCached_0(f.getAbsolutePath());
                    } else {
                        String path = f.getAbsolutePath();
                        String fname = f.getName();
                        // Only names containing "Requests.log" or "Last.log" are converted, but
                        // every file is deleted whether or not it was converted or converted
                        // cleanly.
                        if (fname.indexOf("Requests.log") >= 0
                                    || fname.indexOf("Last.log") >= 0)
                            procFile(path);
                        f.delete();
                    }
                }
                TrackerLog.log(TAG, "", "procCached_0:del folder:" + filepath);
                folder.delete();
            }
        } catch (Exception ex) {
            TrackerLog.error(TAG, "", "procCached_0 error", ex);
        } catch (Throwable t) {
            TrackerLog.error(TAG, "", "procCached_0 error", t);
        }
    }

    /**
     * Removes the old tracker log file and then drains the old Unsent and Sent folders into the
     * current cache. It is synchronized with procCached(int), so a migration and a resend never
     * run at the same time.
     */
    private synchronized void procOgnFlds() {
        String logfile = MessageUtil.getMsgPath() + "/TrackerLog.log";
        File file1 = new File(logfile);
        if (file1.exists()) {
            TrackerLog.log(TAG, "", "procOgnFlds del file:" + logfile);
            file1.delete();
        }
        String filepath1 = MessageUtil.getMsgPath() + "/Unsent";
        TrackerLog.log(TAG, "", "procOgnFlds move folder:" + filepath1);
        procCached_0(filepath1);
        String filepath2 = MessageUtil.getMsgPath() + "/Sent";
        TrackerLog.log(TAG, "", "procOgnFlds move folder:" + filepath2);
        procCached_0(filepath2);
    }

    /**
     * Sends a ready message at the given priority and caches it locally when the send fails or is
     * not attempted, then queues a short cache resend.
     */
    private void dealMsg(int priority, Message msg) {
        boolean success = false;
        Agnes agnes = Agnes.getInstance();
        Configuration cnf = agnes.getConfig();
        try {
            boolean canSend = (agnes.canSendHigh() && priority == 0)
                                      || (agnes.canSendMedium() && priority == 1)
                                      || (agnes.canSendLow() && priority == 2);
            // ItvEvent messages are sent even when the network check refuses their priority.
            if (canSend || msg.getClass() == ItvEvent.class) {
                success = msg.sendToServer(priority);
            }
        } catch (TrackerServerException e) {
            TrackerLog.error(TAG, "", "sendfail putinque:" + msg, e);
        } catch (TrackerException e) {
            TrackerLog.error(TAG, "", "sendfail save:" + msg, e);
        } catch (Throwable t) {
            TrackerLog.error(TAG, "", "Unknown Exception", t);
        }
        // Every failure path, whether a caught exception or a skipped send, leads here, so the
        // message is kept on disk for a later procCached pass.
        if (!success) msg.saveToLocal(priority);
        procMsg(3, 0, null);
        sleepMillion(SECOND_TO_MS);
    }

    /**
     * Picks how many cached files one pass may handle. Realtime passes (opr 3 after each send) use
     * the low queue number; the full pass (opr 1) adds the high queue number and the medium and
     * low queue intervals.
     */
    private void procCached(boolean realtime) {
        Configuration cnf = Agnes.getInstance().getConfig();
        int cnt = 0;
        if (realtime) cnt = cnf.getLowQueueNum();
        else cnt = cnf.getHighQueueNum() + cnf.getMediumQueueInterval()
                           + cnf.getLowQueueInterval();
        procCached(cnt);
    }

    /**
     * Resends up to cnt files from the unsent cache folder, deleting each one that is accepted;
     * the first exception ends the pass and leaves the remaining files for later.
     */
    private synchronized void procCached(int cnt) {
        Agnes agnes = null;
        String cache_unsend_path = "";
        File[] array = null;
        try {
            agnes = Agnes.getInstance();
            cache_unsend_path = MessageUtil.getCachePath() + "/unsent/";
            File file = new File(cache_unsend_path);
            array = file.listFiles();
        } catch (Exception e) {
            TrackerLog.error(TAG, "", "procCached get filelist error", e);
        } catch (Throwable t) {
            TrackerLog.error(TAG, "", "procCached get filelist error", t);
        }
        if (array != null) {
            long realnum = 0;
            for (File f : array) {
                Message msg = null;
                String filename1 = f.getName();
                try {
                    String suffix = filename1.substring(filename1.length() - 4,
                            filename1.length());// 获取后缀名
                    // Temp files do not count toward cnt, but each one still costs the one-second
                    // pause.
                    if (suffix.equals("temp")) {// 忽略.temp文件
                        sleepMillion(SECOND_TO_MS);
                        continue;
                    }
                    realnum++;
                    // With cnt = 3 the fourth non-temp file ends the pass; with cnt of zero or
                    // less nothing is sent.
                    if (realnum > cnt) break;
                    // Names follow type_priority_extra; the timestamp and sequence fields are not
                    // needed here.
                    String[] filename = filename1.split("_");
                    MsgType type = MsgType.valueOf(filename[0]);
                    int priority = Integer.parseInt(filename[1]);
                    int extra_tag = Integer.parseInt(filename[2]);

                    String filename2 = cache_unsend_path + filename1;
                    FileInputStream fis = new FileInputStream(filename2);

                    switch (type) {
                    case App:
                        AppRequestProto.AppRequest appproto = AppRequestProto.AppRequest
                                                                      .parseFrom(fis);
                        msg = new App(extra_tag, appproto);
                        break;
                    case Event:
                        EventRequestProto.EventRequest eventproto = EventRequestProto.EventRequest
                                                                            .parseFrom(fis);
                        msg = new Event(extra_tag, eventproto);
                        break;
                    case Widget:
                        WidgetRequestProto.WidgetRequest witproto = WidgetRequestProto.WidgetRequest
                                                                            .parseFrom(fis);
                        msg = new Widget(extra_tag, witproto);
                        break;
                    case MusicPlay:
                        MusicPlayRequestProto.MusicPlayRequest micproto = MusicPlayRequestProto.MusicPlayRequest
                                                                                  .parseFrom(fis);
                        msg = new MusicPlay(extra_tag, micproto);
                        break;
                    case VideoPlay:
                        PlayRequestProto.PlayRequest viproto = PlayRequestProto.PlayRequest
                                                                       .parseFrom(fis);
                        msg = new VideoPlay(extra_tag, viproto);
                        break;
                    case Environment:
                        EnvironmentRequestProto.EnvironmentRequest environmentproto = EnvironmentRequestProto.EnvironmentRequest
                                                                                              .parseFrom(fis);
                        msg = new com.letv.tracker.msg.sbean.Environment(extra_tag, environmentproto);
                        break;
                    case Batch:
                        BatchRequestProto.BatchRequest batchproto = BatchRequestProto.BatchRequest
                                                                            .parseFrom(fis);
                        msg = new Batch(extra_tag, batchproto);
                        break;
                    // Compressed batches are read as raw bytes and sent unparsed; the stream is
                    // also closed again after the switch.
                    case CmpsBatch:
                        File tempfile = new File(filename2);
                        byte[] bmsg = new byte[(int) tempfile.length()];
                        fis.read(bmsg);
                        fis.close();
                        Batch msgbat = new Batch(extra_tag, bmsg);
                        msg = msgbat;
                        break;
                    default:
                        break;
                    }
                    fis.close();

                    boolean canSend = (agnes.canSendHigh() && priority == 0)
                                              || (agnes.canSendMedium() && priority == 1)
                                              || (agnes.canSendLow() && priority == 2);
                    boolean success = false;
                    // A file whose priority is not sendable now, or whose type built no message,
                    // is simply left in the folder.
                    if (canSend && msg != null)
                        success = msg.sendToServer(priority);
                    if (success) {
                        f.delete();
                        TrackerLog.log(TAG, "", "procCached:" + filename2
                                + " send success");
                    }
                } catch (TrackerServerException tex) {
                    TrackerLog.error(TAG, "",
                            "procCached" + SEND_FAILED + ",read err," + msg, tex);
                    // A failure in one file stops the whole pass rather than moving on; later
                    // files wait for the next opr 1 or 3 request.
                    break;
                } catch (TrackerException tex) {
                    TrackerLog.error(TAG, "",
                            "procCached" + SEND_FAILED + ",tracker err," + msg, tex);
                    break;
                } catch (Exception ex) {
                    TrackerLog.error(TAG, "",
                            "procCached" + SEND_FAILED + ",exception," + msg, ex);
                    break;
                }
                // Pauses after every handled file so that a pass of cnt files takes at least cnt
                // seconds.
                sleepMillion(SECOND_TO_MS);
            }
        }
    }

    /**
     * Sleeps only for a positive duration; an interrupt is logged and not rethrown, so the caller
     * continues as if the sleep had finished.
     */
    private void sleepMillion(long million) {
        if (million > 0) {
            try {
                Thread.sleep(million);
            } catch (InterruptedException e) {
                TrackerLog.error(TAG, "", SLEEP_FAILED, e);
            }
        }
    }

    /**
     * Dispatches work to the worker threads by opr and returns at once; any other opr value is
     * ignored.
     */
    public void procMsg(int opr, int oper2, RptMsg rpt) {
        switch (opr) {
        case 0: //新建消息
            // For opr 0, rpt must not be null; a null build result is logged and not posted.
            Object msgbld = rpt.bldMsg();
            if (msgbld != null) {
                // what carries oper2, which SendMsgTr reads as the MsgType ordinal, and arg1
                // carries opr, here 0, which SendMsgTr treats as a valid message.
                android.os.Message msg = sndmsgtr.mhandler.obtainMessage(oper2,
                        opr, 0, msgbld);
                msg.sendToTarget();
            } else TrackerLog.log(TAG, "", "procMsg msg null");
            break;
        case 1: // resend cached messages
            // arg1 set to opr tells ProcCacheTr which job to run.
            procCachetr.mhandler.obtainMessage(0, opr, 0, null).sendToTarget();
            break;
        case 2: // process old message folders
            procCachetr.mhandler.obtainMessage(0, opr, 0, null).sendToTarget();
            break;
        case 3: // resend cached messages, low queue count
            procCachetr.mhandler.obtainMessage(0, opr, 0, null).sendToTarget();
            break;
        case 4: //发送间隔数据为主
            long itvl = Agnes.getSendItv();
            // Needs the interval thread, so it is valid only if the send interval was positive
            // when this processor was built; the delay uses the current interval.
            android.os.Message msg = snditvtr.mhandler.obtainMessage(0, opr, 0,
                    null);
            snditvtr.mhandler.sendMessageDelayed(msg, itvl);
            break;
        }
    }

    /**
     * Handles new reports posted by procMsg, one at a time, on its own looper thread.
     */
    private class SendMsgTr extends Thread {

        public volatile Handler mhandler;

        public void run() {
            Looper.prepare();
            mhandler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    int msgtp = msg.what;
                    // what must be a valid MsgType ordinal, or the array lookup throws on this
                    // thread.
                    MsgType type = MsgType.values()[msgtp];
                    int err = msg.arg1;
                    if (err == 0) {
                        // Asks the environment thread to report and refresh before this message is
                        // dealt with; that runs on another thread, so the two may overlap.
                        sndenvtr.mhandler.obtainMessage(0, 0, 0, null)
                                .sendToTarget();
                        dealMsg(msg);
                    } else
                        TrackerLog.log(TAG, "", "message:" + type
                                + ",build message null");
                }
            };
            Looper.loop();
        }
    }

    /**
     * Turns a posted request into a tracker message: adds the Agnes fields, tags it with the
     * configured extra value, sends it and caches it when that fails.
     */
    private void dealMsg(android.os.Message trackmsg) {
        Agnes agnes = Agnes.getInstance();
        Configuration cnf = agnes.getConfig();
        Environment env = agnes.getEnv();
        int ext = cnf.getExt();
        Message msg = null;
        // Every message built here is sent at priority 1, so sending depends on medium-level
        // permission, except for ItvEvent.
        int priority = 1;
        int ordinal = trackmsg.what;
        MsgType msgType = MsgType.values()[ordinal];
        switch (msgType) {
        case App:
            // If adding the fields returns null, msg stays null and the report is dropped without
            // being sent or saved.
            AppRequestProto.AppRequest appInput = (AppRequestProto.AppRequest) trackmsg.obj;
            AppRequestProto.AppRequest appProto = RequestBuilder
                                                          .addAgnesFields(appInput, false);
            if (appProto != null) msg = new App(ext, appProto);
            break;
        case Event:
            EventRequestProto.EventRequest eventInput = (EventRequestProto.EventRequest) trackmsg.obj;
            EventRequestProto.EventRequest eventProto = RequestBuilder
                                                                .addAgnesFields(eventInput, false);
            if (eventProto != null) msg = new Event(ext, eventProto);
            break;
        case Widget:
            WidgetRequestProto.WidgetRequest widgetInput = (WidgetRequestProto.WidgetRequest) trackmsg.obj;
            WidgetRequestProto.WidgetRequest widgetProto = RequestBuilder
                                                                   .addAgnesFields(widgetInput, false);
            if (widgetProto != null) msg = new Widget(ext, widgetProto);
            break;
        case MusicPlay:
            MusicPlayRequestProto.MusicPlayRequest musicplayInput = (MusicPlayRequestProto.MusicPlayRequest) trackmsg.obj;
            MusicPlayRequestProto.MusicPlayRequest musicplayProto = RequestBuilder
                                                                            .addAgnesFields(musicplayInput, false);
            if (musicplayProto != null)
                msg = new MusicPlay(ext, musicplayProto);
            break;
        case VideoPlay:
            PlayRequestProto.PlayRequest videoplayInput = (PlayRequestProto.PlayRequest) trackmsg.obj;
            PlayRequestProto.PlayRequest videoplayProto = RequestBuilder
                                                                  .addAgnesFields(videoplayInput, false);
            if (videoplayProto != null)
                msg = new VideoPlay(ext, videoplayProto);
            break;
        case Environment:
            EnvironmentRequestProto.EnvironmentRequest environmentProto = (EnvironmentRequestProto.EnvironmentRequest) trackmsg.obj;
            // Environment requests are already complete from Environment.bldMsg and are wrapped
            // without adding fields.
            if (environmentProto != null)
                msg = new com.letv.tracker.msg.sbean.Environment(ext, environmentProto);
            break;
        case ItvEvent:
            // ItvEvent is built from an event request like Event, but dealMsg later sends it even
            // when the network check refuses priority 1.
            priority = 1;
            EventRequestProto.EventRequest eventInput1 = (EventRequestProto.EventRequest) trackmsg.obj;
            EventRequestProto.EventRequest eventProto1 = RequestBuilder
                                                                 .addAgnesFields(eventInput1, false);
            if (eventProto1 != null) msg = new ItvEvent(ext, eventProto1);
            break;
        case Batch:
            BatchRequestProto.BatchRequest batchProto = (BatchRequestProto.BatchRequest) trackmsg.obj;
            BatchRequestProto.BatchRequest.Builder batchBuilder = batchProto
                                                                          .toBuilder();
            // Each event in the batch gets the Agnes fields in place, keeping its position, before
            // identifier properties are added to the batch as a whole.
            for (int loop = 0; loop < batchBuilder.getEventsCount(); loop++) {
                EventRequestProto.EventRequest eventInput2 = batchBuilder
                                                                     .getEvents(loop);
                batchBuilder.setEvents(loop,
                        RequestBuilder.addAgnesFields(eventInput2, false));
            }
            // The map's "imei", "fuuid" and "uuid" values become batch properties under the keys
            // agnes_jnfj, agnes_fuuid and agnes_uuid.
            Map<String, String> mapid = RequestBuilder.getIMEIs();
            batchBuilder.addProps(CommonMsgProto.CommonMsg.Property
                                          .newBuilder().setKey("agnes_jnfj")
                                          .setValue(mapid.get("imei")));
            batchBuilder.addProps(CommonMsgProto.CommonMsg.Property
                                          .newBuilder().setKey("agnes_fuuid")
                                          .setValue(mapid.get("fuuid")));
            batchBuilder.addProps(CommonMsgProto.CommonMsg.Property
                                          .newBuilder().setKey("agnes_uuid")
                                          .setValue(mapid.get("uuid")));
            BatchRequestProto.BatchRequest batchProto2 = batchBuilder.build();
            if (batchProto2 != null) msg = new Batch(ext, batchProto2);
            break;
        // Types without a case here, such as CmpsBatch, are only logged; nothing is sent, cached
        // or queued for resend.
        default:
            TrackerLog.log(TAG, "", "msgtype err:" + msgType);
            return;
        }
        // Reached only with a message built above, so a dropped report neither queues a cache
        // resend nor costs the pause.
        if (msg != null) {
            boolean success = false;
            TrackerLog.log(TAG, "",
                    "dealMsg@" + Integer.toHexString(msg.hashCode())
                            + ",pri:1" + ",sendCond:" + env.getSendCond());
            try {
                boolean canSend = (agnes.canSendHigh() && priority == 0)
                                          || (agnes.canSendMedium() && priority == 1)
                                          || (agnes.canSendLow() && priority == 2);
                // ItvEvent messages are sent even when medium-priority sending is not allowed; all
                // other types need it.
                if (canSend || msg.getClass() == ItvEvent.class) {
                    success = msg.sendToServer(priority);
                }
            } catch (TrackerServerException e) {
                TrackerLog.error(TAG, "", "sendfail putinque:" + msg, e);
            } catch (TrackerException e) {
                TrackerLog.error(TAG, "", "sendfail save:" + msg, e);
            } catch (Throwable t) {
                TrackerLog.error(TAG, "", "Unknown Exception", t);
            }
            // Any failed or skipped send is kept on disk at priority 1, where procCached can find
            // it later.
            if (!success) msg.saveToLocal(priority);
            // Each send attempt queues a realtime cache pass, then pauses this thread for a second
            // before it takes the next report.
            procMsg(3, 0, null);
            sleepMillion(SECOND_TO_MS);
        }

    }

}
