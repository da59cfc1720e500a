/*
 * Buffers statistics events in one in-memory JSON array on a process-wide singleton and sends them
 * in batches. reportEvent and record build an event's fields, and add stamps it under the object's
 * lock. flush serializes and empties the buffer under the same lock, then posts the batch on a new
 * thread.
 */
package com.pelnovik.hezisdk.stats.report;

import android.content.Context;

import com.pelnovik.hezisdk.SdkApi;
import com.pelnovik.hezisdk.http.HttpClient;
import com.pelnovik.hezisdk.utils.ApiUrls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's statistics: push and share events are kept in memory (not while tracking is paused) and
 * sent together by flush, as {"key", "events":[...]}, to the stats path.
 */
public class StatsRecorder {

    /**
     * While false (nothing in the SDK sets them yet), pages the SDK opens carry the push index
     * (hzsdk_push_index) for the push statistics. SdkApi reads enabled, SdkCore pushHandled.
     */
    public static final AtomicBoolean enabled = new AtomicBoolean(false);
    public static final AtomicBoolean pushHandled = new AtomicBoolean(false);

    private static StatsRecorder instance;

    private final Context context;
    /**
     * Lives only in memory, so events not yet flushed are lost when the process ends.
     */
    private final JSONArray events = new JSONArray();
    private String userId = "";
    private String deviceId = "";
    private boolean paused;

    private StatsRecorder(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static synchronized StatsRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new StatsRecorder(context);
        }
        return instance;
    }

    /** A push event (received, click) of a push channel. */
    public void reportEvent(String id, int channel, String action) {
        HashMap<String, Object> event = new HashMap<>();
        event.put("id", id == null ? "" : id);
        // channel is kept as the int given, such as a PushChannel's getType(), and action becomes
        // the event name.
        event.put("channel", channel);
        add(action, event);
    }

    /** A share event (url_create, url_share, url_open_app...) of a scheme and activity token. */
    public void record(String name, String scheme, String token) {
        HashMap<String, Object> event = new HashMap<>();
        event.put("scheme", scheme == null ? "" : scheme);
        event.put("token", token == null ? "" : token);
        add(name, event);
    }

    private synchronized void add(String name, HashMap<String, Object> fields) {
        // While paused, events are dropped, not held for later.
        if (paused) {
            return;
        }
        // Added after the caller's fields, so these keys win over same-named ones; the user id is
        // the one current now, and a later setUserId does not change it.
        fields.put("event", name);
        fields.put("user_id", userId);
        fields.put("device_id", deviceId);
        fields.put("time", System.currentTimeMillis());
        events.put(new JSONObject(fields));
    }

    public void flush() {
        final String body;
        // The body is built and the buffer emptied under the lock, but the POST runs outside it,
        // so add never waits on the network.
        synchronized (this) {
            if (events.length() == 0) {
                return;
            }
            HashMap<String, Object> all = new HashMap<>();
            all.put("key", SdkApi.getInstance().getAppKey());
            JSONObject json = new JSONObject(all);
            try {
                json.put("events", new JSONArray(events.toString()));
            } catch (Exception e) {
                // After this failure the events stay buffered for the next flush.
                return;
            }
            body = json.toString();
            // Emptied before the send, so a failed POST's events are not retried; two buffered
            // events go out as one body, and any later event waits for the next flush.
            while (events.length() > 0) {
                events.remove(0);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The answer is ignored, including the null a failed post returns.
                new HttpClient(context).post(ApiUrls.baseUrl + ApiUrls.statsPath, body);
            }
        }).start();
    }

    public synchronized void setUserId(String id) {
        userId = id == null ? "" : id;
    }

    public synchronized void setDeviceId(String id) {
        deviceId = id == null ? "" : id;
    }

    public synchronized void clearUser() {
        userId = "";
    }

    public synchronized void setTracking(boolean isPaused) {
        paused = isPaused;
    }
}
