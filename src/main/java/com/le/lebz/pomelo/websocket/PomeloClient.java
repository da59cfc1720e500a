/*
 * Connects to a pomelo server and keeps its session. connect opens the socket and onOpen sends the
 * handshake; the server's reply is acknowledged, marks the client connected, starts heartbeats and
 * calls the success handler. Each request stores its handler in pending under a fresh id, and
 * onPackage removes and calls it when the matching response arrives. A kick, close or failure
 * stops heartbeats and clears connected; handlers should be set before connect, as the callbacks
 * read them when they fire.
 */
package com.le.lebz.pomelo.websocket;

import com.le.lebz.pomelo.protocol.PomeloMessage;
import com.le.lebz.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A pomelo client over a websocket (okhttp): the handshake, heartbeats at the interval the server
 * gives, and requests answered by id. Handlers run on the socket's thread.
 */
public class PomeloClient {
    private static final String TAG = "PomeloClient";
    /**
     * One OkHttpClient, with its connection pool and threads, shared by every client.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final URI uri;
    private WebSocket socket;
    /**
     * Written on the socket thread and read from any caller.
     */
    private volatile boolean connected;
    private OnHandshakeSuccessHandler onHandshakeSuccessHandler;
    private OnErrorHandler onErrorHandler;
    /**
     * incrementAndGet makes the first id 1 and keeps ids unique across threads.
     */
    private final AtomicInteger reqId = new AtomicInteger();
    /**
     * A concurrent map, as request may put from one thread while the socket thread removes.
     */
    private final Map<Integer, OnDataHandler> pending = new ConcurrentHashMap<>();
    private ScheduledExecutorService heartbeat;

    public PomeloClient(URI uri) {
        this.uri = uri;
    }

    public void setOnHandshakeSuccessHandler(OnHandshakeSuccessHandler handler) {
        this.onHandshakeSuccessHandler = handler;
    }

    public void setOnErrorHandler(OnErrorHandler handler) {
        this.onErrorHandler = handler;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        String url = uri.toString().replaceFirst("^ws", "http");
        socket = HTTP.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                JSONObject hs = new JSONObject();
                try {
                    hs.put("sys", new JSONObject().put("type", "java-websocket").put("version", "0.0.1"));
                    hs.put("user", new JSONObject());
                } catch (JSONException ignored) {
                }
                send(PomeloMessage.TYPE_HANDSHAKE, hs.toString().getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                // Only binary frames reach onPackage; the text-frame callback is left as the
                // listener's default.
                onPackage(bytes.toByteArray());
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                connected = false;
                stopHeartbeat();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                connected = false;
                stopHeartbeat();
                if (onErrorHandler != null) {
                    // Non-Exception throwables such as Errors are wrapped so the handler's type
                    // fits.
                    onErrorHandler.onError(t instanceof Exception ? (Exception) t : new Exception(t));
                }
            }
        });
    }

    private void onPackage(byte[] data) {
        byte[] body = PomeloMessage.packageBody(data);
        switch (PomeloMessage.packageType(data)) {
            case PomeloMessage.TYPE_HANDSHAKE:
                try {
                    JSONObject response = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    // A reply without code reads as 0 and is refused as well.
                    if (response.optInt("code") != 200) {
                        if (onErrorHandler != null) onErrorHandler.onError(new Exception("handshake refused: " + response));
                        return;
                    }
                    // The ack goes out before connected is set and the success handler runs, so
                    // the handler's requests follow the ack.
                    send(PomeloMessage.TYPE_HANDSHAKE_ACK, null);
                    connected = true;
                    JSONObject sys = response.optJSONObject("sys");
                    // sys.heartbeat is in seconds; absent or 0 means no heartbeats.
                    int interval = sys == null ? 0 : sys.optInt("heartbeat");
                    if (interval > 0) startHeartbeat(interval);
                    if (onHandshakeSuccessHandler != null) onHandshakeSuccessHandler.onSuccess(this, response);
                } catch (JSONException e) {
                    if (onErrorHandler != null) onErrorHandler.onError(e);
                }
                break;
            case PomeloMessage.TYPE_DATA:
                PomeloMessage.Message message = PomeloMessage.decodeMessage(body);
                if (message.getType() == PomeloMessage.MSG_RESPONSE) {
                    // remove makes each handler fire once; an unknown id is dropped.
                    OnDataHandler handler = pending.remove(message.getId());
                    if (handler != null) handler.onData(message);
                } else {
                    // Pushes and notifies are only logged.
                    LogUtils.d(TAG, "push " + message.getRoute() + " " + message.getBodyJson());
                }
                break;
            case PomeloMessage.TYPE_KICK:
                // A kick closes the socket and stops heartbeats.
                close();
                break;
            default:
                break;
        }
    }

    /** Sends route with the JSON text msg; handler gets the answer. */
    public void request(String route, String msg, OnDataHandler handler) {
        int id = reqId.incrementAndGet();
        // Stored before sending so the handler is in place when a fast response arrives; before
        // connect nothing is sent and the entry stays.
        pending.put(id, handler);
        send(PomeloMessage.TYPE_DATA, PomeloMessage.encodeMessage(id, PomeloMessage.MSG_REQUEST, route, msg));
    }

    public void close() {
        connected = false;
        stopHeartbeat();
        if (socket != null) socket.close(1000, "close");
    }

    private void send(int type, byte[] body) {
        if (socket != null) socket.send(ByteString.of(PomeloMessage.encodePackage(type, body)));
    }

    private synchronized void startHeartbeat(int seconds) {
        // Stopping first keeps one executor even if a second handshake arrives.
        stopHeartbeat();
        heartbeat = Executors.newSingleThreadScheduledExecutor(new java.util.concurrent.ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "pomelo-heartbeat");
                // A daemon thread does not keep the process alive.
                t.setDaemon(true);
                return t;
            }
        });
        // The first beat comes one interval after the handshake.
        heartbeat.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                send(PomeloMessage.TYPE_HEARTBEAT, null);
            }
        }, seconds, seconds, TimeUnit.SECONDS);
    }

    private synchronized void stopHeartbeat() {
        if (heartbeat != null) {
            heartbeat.shutdownNow();
            heartbeat = null;
        }
    }
}
