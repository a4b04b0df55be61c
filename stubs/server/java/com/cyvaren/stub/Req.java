package com.cyvaren.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One request to the stub back-end, as a route handler sees it: method, path, the route's
 * {params}, the query string, the headers, and the body read as JSON, as a urlencoded form or as
 * multipart/form-data (fields and files). {@link #param} looks a name up in all of them; {@link
 * #account} is the logged-in account of the request's bearer token.
 */
public final class Req {
    private final StubServer server;
    private final String method;
    private final String path;
    private final Map<String, List<String>> headers;
    private final Map<String, List<String>> query;
    private final Map<String, List<String>> rawQuery;
    private final byte[] body;
    private Map<String, String> pathParams = Collections.emptyMap();

    private Map<String, List<String>> form;
    private JsonElement json;
    private boolean jsonParsed;
    private List<Part> parts;

    /**
     * One part of a multipart/form-data body.
     */
    public static final class Part {
        public final String name;
        /**
         * The file name the client gave, or null for a plain field.
         */
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    Req(StubServer server, HttpExchange ex, byte[] body) {
        this.server = server;
        this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String raw = ex.getRequestURI().getRawPath();
        this.path = raw == null || raw.isEmpty() ? "/" : raw;
        this.headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            headers.computeIfAbsent(h.getKey().toLowerCase(Locale.ROOT), k -> new ArrayList<>()).addAll(h.getValue());
        }
        this.rawQuery = parsePairs(ex.getRequestURI().getRawQuery(), false);
        this.query = parsePairs(ex.getRequestURI().getRawQuery(), true);
        this.body = body;
    }

    void setPathParams(Map<String, String> params) {
        this.pathParams = params;
    }

    public StubServer server() {
        return server;
    }

    public State state() {
        return server.state();
    }

    public String method() {
        return method;
    }

    /**
     * The raw path, e.g. "/api/get/messages/daily/3".
     */
    public String path() {
        return path;
    }

    // ---------------------------------------------------------------- values

    /**
     * A {param} of the route pattern, URL-decoded; null when the pattern has none of that name.
     */
    public String pathParam(String name) {
        return pathParams.get(name);
    }

    /**
     * The first query value of name, decoded; null when absent.
     */
    public String query(String name) {
        List<String> v = query.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /**
     * The first query value of name exactly as sent (not decoded): for values the app sends
     * pre-encoded, where a '+' must stay a '+'.
     */
    public String queryRaw(String name) {
        List<String> v = rawQuery.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public List<String> queryAll(String name) {
        return query.getOrDefault(name, Collections.emptyList());
    }

    /**
     * A value by name from, in order: the route's {params}, the query, a urlencoded form body, the
     * text fields of a multipart body, the top-level fields of a JSON object body. Null when none
     * has it.
     */
    public String param(String name) {
        String v = pathParam(name);
        if (v == null) v = query(name);
        if (v == null) {
            List<String> f = form().get(name);
            if (f != null && !f.isEmpty()) v = f.get(0);
        }
        if (v == null) {
            for (Part p : parts()) {
                if (p.fileName == null && name.equals(p.name)) {
                    v = p.text();
                    break;
                }
            }
        }
        if (v == null) {
            JsonObject o = jsonObject();
            if (o != null && o.has(name) && !o.get(name).isJsonNull()) {
                JsonElement e = o.get(name);
                v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
        }
        return v;
    }

    /**
     * {@link #param} as an int; def when absent or not a number.
     */
    public int intParam(String name, int def) {
        String v = param(name);
        if (v == null) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * The first value of a header, any case of name; null when absent.
     */
    public String header(String name) {
        List<String> v = headers.get(name.toLowerCase(Locale.ROOT));
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    // ---------------------------------------------------------------- body

    public byte[] body() {
        return body;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    private String contentType() {
        String ct = header("content-type");
        return ct == null ? "" : ct.toLowerCase(Locale.ROOT);
    }

    /**
     * The body parsed as JSON when it is JSON (whatever the content type says), else null.
     */
    public JsonElement json() {
        if (!jsonParsed) {
            jsonParsed = true;
            String text = bodyText().trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    json = JsonParser.parseString(text);
                } catch (RuntimeException e) {
                    json = null;
                }
            }
        }
        return json;
    }

    /**
     * The body as a JSON object, or null when it is not one.
     */
    public JsonObject jsonObject() {
        JsonElement e = json();
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /**
     * The fields of a urlencoded form body (empty for other bodies). A body that is not JSON nor
     * multipart is read as a form even when its content type says JSON, as some of the app's
     * senders label form bodies that way.
     */
    public Map<String, List<String>> form() {
        if (form == null) {
            String ct = contentType();
            String text = bodyText();
            boolean formLike = ct.contains("x-www-form-urlencoded")
                    || (!ct.contains("multipart/") && json() == null && text.contains("="));
            form = formLike ? parsePairs(text, true) : Collections.emptyMap();
        }
        return form;
    }

    /**
     * The parts of a multipart/form-data body (empty for other bodies).
     */
    public List<Part> parts() {
        if (parts == null) {
            parts = new ArrayList<>();
            String ct = header("content-type");
            if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                String boundary = null;
                for (String piece : ct.split(";")) {
                    String p = piece.trim();
                    if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                        boundary = p.substring("boundary=".length()).replace("\"", "");
                    }
                }
                if (boundary != null) parseMultipart(boundary);
            }
        }
        return parts;
    }

    /**
     * The file part of that field name, or null.
     */
    public Part file(String fieldName) {
        for (Part p : parts()) {
            if (p.fileName != null && fieldName.equals(p.name)) return p;
        }
        return null;
    }

    /**
     * All file parts of a multipart body.
     */
    public List<Part> files() {
        List<Part> out = new ArrayList<>();
        for (Part p : parts()) {
            if (p.fileName != null) out.add(p);
        }
        return out;
    }

    // ---------------------------------------------------------------- auth

    /**
     * The bearer token of the authorization header, or null.
     */
    public String token() {
        String auth = header("authorization");
        if (auth == null) return null;
        auth = auth.trim();
        if (auth.regionMatches(true, 0, "Bearer", 0, 6)) auth = auth.substring(6).trim();
        return auth.isEmpty() || auth.equals("null") ? null : auth;
    }

    /**
     * The logged-in account of this request: its "students" or "staff" record; null without a
     * valid token.
     */
    public JsonObject account() {
        return state().accountForToken(token());
    }

    /**
     * "student" or "staff" for a logged-in request, else null.
     */
    public String accountKind() {
        JsonObject entry = state().tokenEntry(token());
        return entry == null ? null : State.str(entry, "kind");
    }

    public boolean isStudent() {
        return "student".equals(accountKind());
    }

    public boolean isStaff() {
        return "staff".equals(accountKind());
    }

    // ---------------------------------------------------------------- parsing

    private static Map<String, List<String>> parsePairs(String text, boolean decode) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return out;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (decode) {
                k = decode(k);
                v = decode(v);
            }
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return out;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void parseMultipart(String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd >= 0 && headerEnd <= end) {
                String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] data = new byte[Math.max(0, end - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, data, 0, data.length);
                String name = null;
                String fileName = null;
                String type = null;
                for (String line : head.split("\r\n")) {
                    String lower = line.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("content-disposition:")) {
                        name = headerAttr(line, "name");
                        fileName = headerAttr(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        type = line.substring("content-type:".length()).trim();
                    }
                }
                parts.add(new Part(name, fileName, type, data));
            }
            pos = next;
        }
    }

    private static String headerAttr(String line, String attr) {
        for (String piece : line.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(attr)) {
                String v = p.substring(eq + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
