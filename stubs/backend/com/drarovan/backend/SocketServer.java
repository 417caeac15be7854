/*
 * Implements a subset of engine.io protocol 3 with socket.io protocol 4 on top, over long-polling
 * HTTP and a hand-rolled websocket, passing each client EVENT to the listener registered under its
 * name and pushing server events to every session of a user.
 */
package com.drarovan.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the app's Socket.IO chat server: the part of engine.io protocol 3 / socket.io protocol 4
 * (socket.io 2.x) that the app's client (io.socket:socket.io-client 1.0.0) uses: websocket and polling
 * transports (no upgrade), open/ping/pong/message/noop packets, socket.io CONNECT/EVENT/ACK with JSON args.
 */
public final class SocketServer {

    /** handles an event that the app emits; a non-null result is sent back as the ack's argument */
    public interface Listener {
        Object on(Store.User user, JsonArray args) throws Exception;
    }

    /**
     * The upgrades list is empty, so a client stays on the transport it opened with, whereas an
     * engine.io server by default offers websocket to polling clients.
     */
    static final String OPEN = "{\"sid\":\"%s\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":60000}";

    final class Session {
        final String sid = store.newId(), userId;
        final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
        volatile OutputStream ws;
        volatile long seen = System.currentTimeMillis();

        Session(String userId) {
            this.userId = userId;
        }

        void send(String packet) {
            OutputStream out = ws;
            if (out == null) {
                queue.add(packet);
                return;
            }
            synchronized (this) {
                try {
                    writeFrame(out, 1, packet.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            sessions.remove(sid);
            OutputStream out = ws;
            if (out != null) try { out.close(); } catch (IOException ignored) { }
        }
    }

    private final Store store;
    private final Gson gson = new Gson();
    /**
     * A polling session leaves this map only when the client sends a close packet; unlike an
     * engine.io server, nothing expires it after pingTimeout, although connected() treats it as
     * gone after 60 seconds without traffic.
     */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Listener> listeners = new ConcurrentHashMap<>();

    SocketServer(Store store) {
        this.store = store;
    }

    public void on(String event, Listener l) {
        listeners.put(event, l);
    }

    /** sends the event with its args (each as JSON via Gson) to every open socket of the user */
    public void emitTo(String userId, String event, Object... args) {
        JsonArray a = new JsonArray();
        a.add(event);
        for (Object o : args) a.add(gson.toJsonTree(o));
        for (Session s : sessions.values()) if (s.userId != null && s.userId.equals(userId)) s.send("42" + a);
    }

    public boolean connected(String userId) {
        long now = System.currentTimeMillis();
        for (Session s : sessions.values())
            if (userId.equals(s.userId) && (s.ws != null || now - s.seen < 60000)) return true;
        return false;
    }

    private Session open(Map<String, String> query) {
        Session s = new Session(query.get("connectionId"));
        sessions.put(s.sid, s);
        return s;
    }

    /** the user's socket has connected: runs the "connection" listener, where a server greets a new socket */
    private void joined(Session s) {
        Listener l = listeners.get("connection");
        Store.User u = store.user(s.userId);
        if (l == null || u == null) return;
        try {
            l.on(u, new JsonArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** one engine.io packet from the client */
    private void receive(Session s, String p) {
        s.seen = System.currentTimeMillis();
        if (p.isEmpty()) return;
        char type = p.charAt(0);
        if (type == '2') s.send("3" + p.substring(1));
        else if (type == '1') s.close();
        else if (type == '4' && p.length() > 1) message(s, p.substring(1));
    }

    /** one socket.io packet: 0 connect, 1 disconnect, 2 event (with an optional ack id) */
    private void message(Session s, String m) {
        char type = m.charAt(0);
        if (type == '0') s.send("40" + m.substring(1));
        // Socket.io DISCONNECT, ACK, ERROR and the binary packet types are dropped here, whereas a
        // socket.io server acts on them.
        if (type != '2') return;
        int i = 1;
        while (i < m.length() && Character.isDigit(m.charAt(i))) i++;
        String ackId = m.substring(1, i);
        JsonArray a = new JsonParser().parse(m.substring(i)).getAsJsonArray();
        String event = a.remove(0).getAsString();
        Listener l = listeners.get(event);
        if (l == null) {
            System.err.println("backend socket: no handler for " + event);
            return;
        }
        try {
            Object result = l.on(store.user(s.userId), a);
            if (!ackId.isEmpty()) {
                JsonArray ack = new JsonArray();
                if (result != null) ack.add(gson.toJsonTree(result));
                s.send("43" + ackId + ack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- polling transport (through the HttpServer) ----

    void servePolling(HttpExchange ex, byte[] body) throws IOException {
        Map<String, String> q = new HashMap<>();
        Req.decodeForm(ex.getRequestURI().getRawQuery(), q);
        String out;
        Session s = q.get("sid") == null ? null : sessions.get(q.get("sid"));
        if (q.get("sid") == null) {
            s = open(q);
            out = frame(String.format("0" + OPEN, s.sid)) + frame("40");
            joined(s); // what it sends is queued for the next poll, after this answer
        } else if (s == null) {
            reply(ex, 400, "{\"code\":1,\"message\":\"Session ID unknown\"}", "application/json");
            return;
        } else if (ex.getRequestMethod().equals("POST")) {
            for (String p : decodePayload(body)) receive(s, p);
            out = "ok";
        } else {
            s.seen = System.currentTimeMillis();
            StringBuilder sb = new StringBuilder();
            try {
                String p = s.queue.poll(10, TimeUnit.SECONDS); // bounded long-poll
                sb.append(frame(p == null ? "6" : p));
                while ((p = s.queue.poll()) != null) sb.append(frame(p));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            out = sb.toString();
        }
        reply(ex, 200, out, "text/plain; charset=UTF-8");
    }

    private static String frame(String p) {
        return p.length() + ":" + p;
    }

    private static void reply(HttpExchange ex, int status, String text, String type) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** a polling payload: text "len:packet..." or binary [0][digits][255][utf-8 bytes]... */
    static List<String> decodePayload(byte[] b) {
        List<String> out = new ArrayList<>();
        if (b.length > 0 && (b[0] == 0 || b[0] == 1)) {
            int i = 0;
            while (i < b.length) {
                int type = b[i++], len = 0;
                while ((b[i] & 0xff) != 255) len = len * 10 + b[i++];
                i++;
                // Binary entries (type 1) are skipped, where engine.io would deliver them as
                // binary messages.
                if (type == 0) out.add(new String(b, i, len, StandardCharsets.UTF_8));
                i += len;
            }
            return out;
        }
        String s = new String(b, StandardCharsets.UTF_8);
        for (int i = 0; i < s.length(); ) {
            int colon = s.indexOf(':', i), len = Integer.parseInt(s.substring(i, colon));
            out.add(s.substring(colon + 1, colon + 1 + len));
            i = colon + 1 + len;
        }
        return out;
    }

    // ---- websocket transport (the front passes the upgraded connection here) ----

    void serveWebSocket(Socket c, InputStream in, Map<String, String> headers, Map<String, String> query) throws Exception {
        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(
                (headers.get("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
        OutputStream out = c.getOutputStream();
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        Session s = open(query);
        s.ws = out;
        s.send(String.format("0" + OPEN, s.sid));
        s.send("40");
        joined(s);
        try {
            ByteArrayOutputStream msg = new ByteArrayOutputStream();
            while (true) {
                int b0 = in.read(), b1 = in.read();
                if (b0 < 0 || b1 < 0) break;
                long len = b1 & 0x7f;
                if (len == 126) len = (in.read() << 8) | in.read();
                else if (len == 127) { len = 0; for (int i = 0; i < 8; i++) len = (len << 8) | in.read(); }
                byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
                byte[] data = in.readNBytes((int) len);
                if (mask != null) for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
                int op = b0 & 0x0f;
                // A close frame ends the loop without sending a close frame back, which RFC 6455
                // expects before the connection is shut.
                if (op == 8) break;
                if (op == 9) synchronized (s) { writeFrame(out, 10, data); }
                if (op == 0 || op == 1 || op == 2) {
                    msg.write(data);
                    if ((b0 & 0x80) != 0) {
                        // Binary messages (opcode 2) are read and discarded rather than delivered
                        // as engine.io binary packets.
                        if (op != 2) receive(s, msg.toString(StandardCharsets.UTF_8));
                        msg.reset();
                    }
                }
            }
        } finally {
            s.close();
        }
    }

    static void writeFrame(OutputStream out, int op, byte[] data) throws IOException {
        out.write(0x80 | op);
        if (data.length < 126) out.write(data.length);
        else if (data.length < 65536) out.write(new byte[]{126, (byte) (data.length >> 8), (byte) data.length});
        else {
            out.write(127);
            for (int i = 7; i >= 0; i--) out.write((int) ((long) data.length >> (8 * i)));
        }
        out.write(data);
        out.flush();
    }
}
