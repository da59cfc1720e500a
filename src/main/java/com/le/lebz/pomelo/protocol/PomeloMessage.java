/*
 * Static helpers that frame and unframe pomelo packages and messages as byte arrays, plus an
 * immutable Message holding the decoded id, type, route and body text. Sending wraps
 * encodeMessage's output in encodePackage with TYPE_DATA; receiving reads packageType and
 * packageBody, then decodeMessage on a data body.
 */
package com.le.lebz.pomelo.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The pomelo wire format. A package is a type byte, a 3-byte big-endian length and the body.
 * A data package's body is a message: a flag byte (message type << 1), for a request or response
 * the id as base-128 varint, for a request, notify or push the route (length byte + UTF-8),
 * then the JSON body.
 */
public class PomeloMessage {
    /**
     * Package types, carried in a package's first byte.
     */
    public static final int TYPE_HANDSHAKE = 1;
    public static final int TYPE_HANDSHAKE_ACK = 2;
    public static final int TYPE_HEARTBEAT = 3;
    public static final int TYPE_DATA = 4;
    public static final int TYPE_KICK = 5;

    /**
     * Message types, stored in bits 1 to 3 of the flag byte.
     */
    public static final int MSG_REQUEST = 0;
    public static final int MSG_NOTIFY = 1;
    public static final int MSG_RESPONSE = 2;
    public static final int MSG_PUSH = 3;

    public static byte[] encodePackage(int type, byte[] body) {
        int len = body == null ? 0 : body.length;
        byte[] out = new byte[4 + len];
        out[0] = (byte) type;
        // A 300-byte body gives length bytes 0x00, 0x01, 0x2C (256 + 44).
        out[1] = (byte) (len >> 16);
        out[2] = (byte) (len >> 8);
        out[3] = (byte) len;
        // A null or empty body leaves a bare 4-byte header.
        if (len > 0) System.arraycopy(body, 0, out, 4, len);
        return out;
    }

    public static int packageType(byte[] data) {
        return data[0] & 0xFF;
    }

    public static byte[] packageBody(byte[] data) {
        // Reassembles the 3-byte length; bytes past it are ignored.
        int len = ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
        byte[] body = new byte[len];
        System.arraycopy(data, 4, body, 0, len);
        return body;
    }

    public static byte[] encodeMessage(int id, int type, String route, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A response (2) gives flag byte 0x04.
        out.write(type << 1);
        if (type == MSG_REQUEST || type == MSG_RESPONSE) {
            int v = id;
            // Id 300 becomes 0xAC 0x02: low seven bits 44 with the continue bit, then 2; the
            // do-while writes one 0x00 byte for id 0.
            do {
                int b = v & 0x7F;
                v >>>= 7;
                out.write(v != 0 ? b | 0x80 : b);
            } while (v != 0);
        }
        if (type == MSG_REQUEST || type == MSG_NOTIFY || type == MSG_PUSH) {
            byte[] r = route.getBytes(StandardCharsets.UTF_8);
            // The route length takes one byte.
            out.write(r.length);
            out.write(r, 0, r.length);
        }
        // The body has no length field; it runs to the end.
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    public static Message decodeMessage(byte[] data) {
        int i = 0;
        // The mask drops any bits above the three type bits.
        int type = (data[i++] >> 1) & 0x07;
        int id = 0;
        if (type == MSG_REQUEST || type == MSG_RESPONSE) {
            int shift = 0;
            int b;
            do {
                b = data[i++] & 0xFF;
                // Decoding 0xAC 0x02 adds 44, then 2 shifted by 7 (256), back to 300.
                id |= (b & 0x7F) << shift;
                shift += 7;
            } while ((b & 0x80) != 0);
        }
        String route = null;
        if (type == MSG_REQUEST || type == MSG_NOTIFY || type == MSG_PUSH) {
            int len = data[i++] & 0xFF;
            // A response carries no route, so getRoute returns null for it.
            route = new String(data, i, len, StandardCharsets.UTF_8);
            i += len;
        }
        // Everything after the header is the body, decoded as UTF-8 text.
        return new Message(id, type, route, new String(data, i, data.length - i, StandardCharsets.UTF_8));
    }

    /** One decoded message. */
    public static class Message {
        private final int id;
        private final int type;
        private final String route;
        private final String body;

        public Message(int id, int type, String route, String body) {
            this.id = id;
            this.type = type;
            this.route = route;
            this.body = body;
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getRoute() {
            return route;
        }

        /** The body as JSON; an empty object when it is not JSON. */
        public JSONObject getBodyJson() {
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }
}
