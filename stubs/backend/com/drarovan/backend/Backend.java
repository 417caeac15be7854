package com.drarovan.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's REST backend and chat server (not to be had here): an in-memory server on
 * 127.0.0.1 with real state. Each area registers its endpoints in com.drarovan.backend.AREARoutes.
 */
public final class Backend {

    public static final String[] AREAS = {"Auth", "Profile", "Settings", "Social", "Explore", "Chat", "Call", "Cloud",
            "Notes", "Connection", "Notification"};
    public static final String API = "/api/v1/";

    public final Store store = new Store();
    public final Gson gson = new Gson();
    private final List<Object[]> routes = new CopyOnWriteArrayList<>();
    private static Backend shared;
    private HttpServer server;
    private ServerSocket front;
    private SocketServer socket;

    public static Backend start() {
        Backend b = new Backend();
        b.socket = new SocketServer(b.store); // before the areas: they add their socket event handlers
        for (String area : AREAS) {
            try {
                Class.forName("com.drarovan.backend." + area + "Routes").getMethod("register", Backend.class).invoke(null, b);
            } catch (ClassNotFoundException e) {
                // area not written yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(area, e);
            }
        }
        try {
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        b.server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        b.server.createContext("/", b::serve);
        b.server.start();
        try {
            b.front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        daemon(b::accept);
        return b;
    }

    /** one backend for the whole test run, with the app's setting drarovan.server pointing at it */
    public static synchronized Backend shared() {
        if (shared == null) {
            shared = start();
            System.setProperty("drarovan.server", shared.url());
        }
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + front.getLocalPort();
    }

    public SocketServer socket() {
        return socket;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        t.start();
    }

    /**
     * The front port: a websocket upgrade (the chat client) is served here, every other connection is
     * passed through to the HttpServer, so REST and chat share one host:port as the app expects.
     */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket c = front.accept();
                daemon(() -> connection(c));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void connection(Socket c) {
        try (c) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int n = 0, b; n < 4 && (b = in.read()) >= 0; head.write(b)) n = (b == '\r' || b == '\n') ? n + 1 : 0;
            String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
            }
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                URI uri = URI.create(lines[0].split(" ")[1]);
                Map<String, String> query = new HashMap<>();
                Req.decodeForm(uri.getRawQuery(), query);
                socket.serveWebSocket(c, in, headers, query);
                return;
            }
            try (Socket s = new Socket("127.0.0.1", server.getAddress().getPort())) {
                s.getOutputStream().write(head.toByteArray());
                daemon(() -> {
                    try {
                        in.transferTo(s.getOutputStream());
                    } catch (IOException ignored) {
                    }
                    try {
                        s.shutdownOutput();
                    } catch (IOException ignored) {
                    }
                });
                s.getInputStream().transferTo(c.getOutputStream());
            }
        } catch (Exception ignored) {
        }
    }

    /** pattern under /api/v1/, e.g. "feed/{id}/like"; {name} matches one path segment */
    public void route(String method, String pattern, Handler h) {
        routes.add(new Object[]{method.toUpperCase(), Req.segments(pattern), h});
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/socket.io")) {
                socket.servePolling(ex, body);
                return;
            }
            if (!path.startsWith(API)) {
                send(ex, 404, error(404, "Not found"));
                return;
            }
            Req r = new Req(ex, store, path.substring(API.length()), body);
            Handler h = match(r);
            if (h == null) {
                System.err.println("backend: no route for " + r.method + " " + path);
                send(ex, 404, error(404, "No route " + r.method + " " + path));
                return;
            }
            Object result;
            try {
                result = h.handle(r);
            } catch (HttpError e) {
                // the app's server answers errors with status 200 and the code in the body (BaseResponseHandler reads it)
                send(ex, 200, error(e.status, e.getMessage()));
                return;
            }
            if (result instanceof Req.Part) {
                // raw bytes of a stored file (CloudRoutes, ChatRoutes: a file's link)
                Req.Part p = (Req.Part) result;
                ex.getResponseHeaders().set("Content-Type", p.contentType == null ? "application/octet-stream" : p.contentType);
                ex.sendResponseHeaders(200, p.bytes.length == 0 ? -1 : p.bytes.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(p.bytes);
                }
                return;
            }
            JsonElement json = result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result);
            if (json.isJsonObject() && !json.getAsJsonObject().has("code")) json.getAsJsonObject().addProperty("code", 200);
            send(ex, 200, json);
        } catch (IOException e) {
            // the client went away
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, error(500, String.valueOf(t)));
        }
    }

    private Handler match(Req r) {
        List<String> segs = Req.segments(r.path);
        Object[] best = null;
        int bestScore = -1;
        for (Object[] route : routes) {
            @SuppressWarnings("unchecked") List<String> p = (List<String>) route[1];
            if (!route[0].equals(r.method) || p.size() != segs.size()) continue;
            int score = 0;
            for (int i = 0; i < p.size() && score >= 0; i++) {
                if (p.get(i).startsWith("{")) continue;
                score = p.get(i).equals(segs.get(i)) ? score + 1 : -1;
            }
            if (score > bestScore) {
                bestScore = score;
                best = route;
            }
        }
        if (best == null) return null;
        @SuppressWarnings("unchecked") List<String> p = (List<String>) best[1];
        for (int i = 0; i < p.size(); i++) {
            String s = p.get(i);
            if (s.startsWith("{")) r.params.put(s.substring(1, s.length() - 1), java.net.URLDecoder.decode(segs.get(i), StandardCharsets.UTF_8));
        }
        return (Handler) best[2];
    }

    static JsonObject error(int status, String message) {
        JsonObject o = new JsonObject(), e = new JsonObject();
        e.addProperty("message", message);
        e.addProperty("detail", message);
        o.addProperty("code", status);
        o.add("error", e);
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] out = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
