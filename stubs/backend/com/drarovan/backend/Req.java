package com.drarovan.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One request to the backend stand-in. */
public final class Req {

    /** one part of a multipart/form-data body */
    public static final class Part {
        public final String name, filename, contentType;
        public final byte[] bytes;

        Part(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    public final String method, path;
    public final byte[] body;
    final Map<String, String> params = new HashMap<>();
    private final Map<String, String> query = new HashMap<>();
    private final HttpExchange ex;
    private final Store store;
    private Map<String, Part> parts;
    private final List<Part> partList = new ArrayList<>();
    private Map<String, String> form;

    Req(HttpExchange ex, Store store, String path, byte[] body) {
        this.ex = ex;
        this.store = store;
        this.method = ex.getRequestMethod();
        this.path = path;
        this.body = body;
        decodeForm(ex.getRequestURI().getRawQuery(), query);
    }

    /** path parameter: "feed/{id}" -> path("id") */
    public String path(String name) {
        return params.get(name);
    }

    public String query(String name) {
        return query.get(name);
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** the JSON body (an empty object when there is none) */
    public JsonObject json() {
        JsonElement e = body.length == 0 ? null : new JsonParser().parse(text());
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** a string field of the JSON body, null when absent */
    public String str(String name) {
        JsonElement e = json().get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** a field of an application/x-www-form-urlencoded body, or a text part of a multipart body */
    public String form(String name) {
        if (form == null) {
            form = new HashMap<>();
            String ct = header("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) decodeForm(text(), form);
        }
        if (form.containsKey(name)) return form.get(name);
        Part p = part(name);
        return p == null ? null : p.text();
    }

    /** a part of a multipart/form-data body, null when absent */
    public Part part(String name) {
        return parts().get(name);
    }

    /** every part of that name, in body order (a form may repeat a name, e.g. several files) */
    public List<Part> parts(String name) {
        List<Part> out = new ArrayList<>();
        parts();
        for (Part p : partList) if (p.name.equals(name)) out.add(p);
        return out;
    }

    public synchronized Map<String, Part> parts() {
        if (parts != null) return parts;
        parts = new HashMap<>();
        String ct = header("Content-Type");
        int b = ct == null ? -1 : ct.indexOf("boundary=");
        if (b < 0) return parts;
        byte[] sep = ("--" + ct.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2; // after boundary + CRLF
            int next = indexOf(body, sep, start);
            if (next < 0 || start > body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = null, filename = null, type = null;
            for (String line : head.split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    filename = attr(line, "filename");
                } else if (l.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            if (name != null) {
                parts.put(name, new Part(name, filename, type, data));
                partList.add(parts.get(name));
            }
            at = next;
        }
        return parts;
    }

    /** the signed-in user from the Authorization token; HttpError 401 if none */
    public Store.User user() {
        Store.User u = userOrNull();
        if (u == null) throw new HttpError(401, "Unauthorized");
        return u;
    }

    public Store.User userOrNull() {
        return store.userByToken(header("Authorization"));
    }

    private static String attr(String line, String key) {
        for (String s : line.split(";")) {
            s = s.trim();
            if (s.startsWith(key + "=")) return s.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void decodeForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static List<String> segments(String p) {
        return Arrays.asList(p.replaceAll("^/+|/+$", "").split("/+"));
    }
}
