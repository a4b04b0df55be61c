package com.cyvaren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.LongSupplier;
import java.util.function.Predicate;

/**
 * The stub back-end's whole state: the seed data file parsed into one Gson tree, changed by every
 * write, plus the uploads held in memory. Route classes read and write it only through a request
 * ({@code q.state()}); the server runs one request at a time against it.
 *
 * <p>Top-level keys are the school's record lists ("students", "staff", "notifications", ...),
 * "school" (the profile object), "auth_tokens" (token to account) and "realtime" (the stand-in of
 * the realtime database tree).
 */
public final class State {
    /**
     * Characters of realtime push keys, in sort order, as the realtime database uses them.
     */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private final JsonObject root;
    private final LongSupplier clock;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private long lastPushTime;
    private final int[] lastPushRandom = new int[12];

    /**
     * A file uploaded to the server, served back at /files/{name}.
     */
    public static final class Upload {
        public final String name;
        public final String contentType;
        public final byte[] data;

        Upload(String name, String contentType, byte[] data) {
            this.name = name;
            this.contentType = contentType;
            this.data = data;
        }
    }

    State(JsonObject root, LongSupplier clock) {
        this.root = root;
        this.clock = clock;
    }

    public JsonObject root() {
        return root;
    }

    // ---------------------------------------------------------------- tree access

    /**
     * The top-level object under key, created empty when missing.
     */
    public JsonObject obj(String key) {
        JsonElement e = root.get(key);
        if (e == null || !e.isJsonObject()) {
            JsonObject o = new JsonObject();
            root.add(key, o);
            return o;
        }
        return e.getAsJsonObject();
    }

    /**
     * The top-level record list under key, created empty when missing.
     */
    public JsonArray list(String key) {
        JsonElement e = root.get(key);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            root.add(key, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    /**
     * The records of a list as objects, in stored order (a live view of the stored objects).
     */
    public List<JsonObject> records(String listKey) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(listKey)) {
            if (e.isJsonObject()) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /**
     * The records of a list that pass the test, in stored order.
     */
    public List<JsonObject> filter(String listKey, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : records(listKey)) {
            if (test.test(o)) out.add(o);
        }
        return out;
    }

    /**
     * The record whose "id" equals id (compared as text, so 3 matches "3"), or null.
     */
    public JsonObject findById(String listKey, Object id) {
        return find(listKey, "id", id);
    }

    /**
     * The first record whose field equals value (compared as text), or null.
     */
    public JsonObject find(String listKey, String field, Object value) {
        if (value == null) return null;
        String wanted = String.valueOf(value);
        for (JsonObject o : records(listKey)) {
            if (wanted.equals(str(o, field))) return o;
        }
        return null;
    }

    /**
     * One more than the largest numeric id in the list (1 for an empty list).
     */
    public int nextId(String listKey) {
        int max = 0;
        for (JsonObject o : records(listKey)) {
            JsonElement id = o.get("id");
            if (id != null && id.isJsonPrimitive()) {
                try {
                    max = Math.max(max, Integer.parseInt(id.getAsString()));
                } catch (NumberFormatException ignored) {
                    // a non-numeric id does not take part
                }
            }
        }
        return max + 1;
    }

    /**
     * Appends a record, giving it the next id when it has none; returns the record.
     */
    public JsonObject add(String listKey, JsonObject record) {
        if (!record.has("id")) record.addProperty("id", nextId(listKey));
        list(listKey).add(record);
        return record;
    }

    /**
     * Removes the record with that id; false when there was none.
     */
    public boolean remove(String listKey, Object id) {
        JsonArray a = list(listKey);
        String wanted = String.valueOf(id);
        for (int i = 0; i < a.size(); i++) {
            JsonElement e = a.get(i);
            if (e.isJsonObject() && wanted.equals(str(e.getAsJsonObject(), "id"))) {
                a.remove(i);
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- field helpers

    /**
     * A field as text; null when missing or JSON null.
     */
    public static String str(JsonObject o, String field) {
        if (o == null) return null;
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * A field as int; def when missing, null or not a number.
     */
    public static int integer(JsonObject o, String field, int def) {
        String s = str(o, field);
        if (s == null) return def;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * A field as boolean (true, "true", 1, "1"); false when missing.
     */
    public static boolean bool(JsonObject o, String field) {
        String s = str(o, field);
        return s != null && (s.equalsIgnoreCase("true") || s.equals("1"));
    }

    /**
     * True when the array field holds value (compared as text).
     */
    public static boolean contains(JsonObject o, String arrayField, Object value) {
        if (o == null || value == null || !o.has(arrayField) || !o.get(arrayField).isJsonArray()) return false;
        String wanted = String.valueOf(value);
        for (JsonElement e : o.getAsJsonArray(arrayField)) {
            if (!e.isJsonNull() && wanted.equals(e.getAsString())) return true;
        }
        return false;
    }

    /**
     * True when the field's text equals value's text; a missing field equals only null.
     */
    public static boolean same(JsonObject o, String field, Object value) {
        return Objects.equals(str(o, field), value == null ? null : String.valueOf(value));
    }

    /**
     * A JSON value for a Java value (null gives JsonNull).
     */
    public static JsonElement json(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement) return (JsonElement) value;
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        return new JsonPrimitive(String.valueOf(value));
    }

    /**
     * Builds an object from key, value pairs: obj("id", 1, "name", "A").
     */
    public static JsonObject object(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            o.add(String.valueOf(keysAndValues[i]), json(keysAndValues[i + 1]));
        }
        return o;
    }

    // ---------------------------------------------------------------- time

    /**
     * The server's clock in milliseconds (the real clock shifted by the test offset).
     */
    public long nowMillis() {
        return clock.getAsLong();
    }

    /**
     * The server's time as "yyyy-MM-dd HH:mm:ss", the format the app's records carry.
     */
    public String now() {
        return format(nowMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * The server's date as "yyyy-MM-dd".
     */
    public String today() {
        return format(nowMillis(), "yyyy-MM-dd");
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * How long ago a "yyyy-MM-dd HH:mm:ss" time was, by the server's clock: "just now",
     * "5 minutes ago", "3 hours ago", "2 days ago", or the date ("12 Nov 2026") after 30 days.
     * Text that is not such a time is returned unchanged.
     */
    public String ago(String dateTime) {
        if (dateTime == null) return null;
        long then;
        try {
            then = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime).getTime();
        } catch (java.text.ParseException e) {
            return dateTime;
        }
        long minutes = (nowMillis() - then) / 60000;
        if (minutes < 1) return "just now";
        if (minutes < 60) return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        long hours = minutes / 60;
        if (hours < 24) return hours + (hours == 1 ? " hour ago" : " hours ago");
        long days = hours / 24;
        if (days <= 30) return days + (days == 1 ? " day ago" : " days ago");
        return format(then, "dd MMM yyyy");
    }

    // ---------------------------------------------------------------- names of linked records

    /**
     * The "name" (or "subject_name", "session", "term") of the record with that id, or null.
     */
    public String nameOf(String listKey, Object id) {
        JsonObject o = findById(listKey, id);
        if (o == null) return null;
        for (String f : new String[]{"name", "subject_name", "session", "term"}) {
            if (o.has(f)) return str(o, f);
        }
        return fullName(o);
    }

    // ---------------------------------------------------------------- school year

    /**
     * The session record flagged "current" (else the last one), or null.
     */
    public JsonObject currentSession() {
        JsonObject last = null;
        for (JsonObject s : records("sessions")) {
            if (bool(s, "current")) return s;
            last = s;
        }
        return last;
    }

    /**
     * The current session's term flagged "current" (else its first term), or null.
     */
    public JsonObject currentTerm() {
        JsonObject session = currentSession();
        if (session == null) return null;
        List<JsonObject> terms = filter("terms", t -> same(t, "session_id", str(session, "id")));
        for (JsonObject t : terms) {
            if (bool(t, "current")) return t;
        }
        return terms.isEmpty() ? null : terms.get(0);
    }

    // ---------------------------------------------------------------- accounts

    /**
     * Starts a session for an account: a fresh random api token, stored under "auth_tokens" as
     * {kind, id}, kind being "student" or "staff".
     */
    public String newToken(String kind, JsonObject account) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        obj("auth_tokens").add(token.toString(), object("kind", kind, "id", account.get("id"), "created_at", now()));
        return token.toString();
    }

    /**
     * The token's {kind, id} entry, or null for an unknown token.
     */
    public JsonObject tokenEntry(String token) {
        if (token == null || token.isEmpty()) return null;
        JsonElement e = obj("auth_tokens").get(token);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /**
     * The account record of an api token ("students" or "staff" record), or null.
     */
    public JsonObject accountForToken(String token) {
        JsonObject entry = tokenEntry(token);
        if (entry == null) return null;
        return findById(listOfKind(str(entry, "kind")), str(entry, "id"));
    }

    /**
     * Ends the session of that token.
     */
    public void endSession(String token) {
        if (token != null) obj("auth_tokens").remove(token);
    }

    /**
     * The record list of an account kind: "student" gives "students", anything else "staff".
     */
    public static String listOfKind(String kind) {
        return "student".equals(kind) ? "students" : "staff";
    }

    /**
     * An account's display name: "first middle last" without empty parts, else its "name".
     */
    public static String fullName(JsonObject person) {
        if (person == null) return null;
        StringBuilder sb = new StringBuilder();
        for (String f : new String[]{"first_name", "middle_name", "last_name"}) {
            String v = str(person, f);
            if (v != null && !v.isEmpty()) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(v);
            }
        }
        return sb.length() > 0 ? sb.toString() : str(person, "name");
    }

    // ---------------------------------------------------------------- realtime tree

    /**
     * The node at a slash path of the realtime tree ("messages/-Nx1"), or null when missing.
     */
    public JsonElement realtimeGet(String path) {
        JsonElement node = obj("realtime");
        for (String key : realtimeKeys(path)) {
            if (node == null || !node.isJsonObject()) return null;
            node = node.getAsJsonObject().get(key);
        }
        // An empty object, including an empty tree at the root path, comes back here as that
        // object. The realtime database reads an empty node as null.
        return node == null || node.isJsonNull() ? null : node;
    }

    /**
     * Sets the node at path (creating parents); a null value removes it.
     */
    public void realtimeSet(String path, JsonElement value) {
        List<String> keys = realtimeKeys(path);
        if (keys.isEmpty()) {
            // Only an object replaces the whole tree here; any other value leaves an empty tree.
            root.add("realtime", value != null && value.isJsonObject() ? value : new JsonObject());
            return;
        }
        if (value == null || value.isJsonNull()) {
            realtimeDelete(path);
            return;
        }
        JsonObject node = obj("realtime");
        for (int i = 0; i < keys.size() - 1; i++) {
            JsonElement child = node.get(keys.get(i));
            if (child == null || !child.isJsonObject()) {
                child = new JsonObject();
                node.add(keys.get(i), child);
            }
            node = child.getAsJsonObject();
        }
        // An empty object is stored as it is in this stub, and empty objects nested inside value
        // are kept too. The realtime database stores no empty node, so there the same write leaves
        // nothing at the path.
        node.add(keys.get(keys.size() - 1), value);
    }

    /**
     * Removes the node at path, and parents left empty by that, as the realtime database does;
     * returns false when there was nothing there.
     */
    public boolean realtimeDelete(String path) {
        List<String> keys = realtimeKeys(path);
        if (keys.isEmpty()) {
            boolean had = obj("realtime").size() > 0;
            root.add("realtime", new JsonObject());
            return had;
        }
        List<JsonObject> chain = new ArrayList<>();
        JsonObject node = obj("realtime");
        chain.add(node);
        for (int i = 0; i < keys.size() - 1; i++) {
            JsonElement child = node.get(keys.get(i));
            if (child == null || !child.isJsonObject()) return false;
            node = child.getAsJsonObject();
            chain.add(node);
        }
        boolean had = node.remove(keys.get(keys.size() - 1)) != null;
        for (int i = chain.size() - 1; i > 0; i--) {
            if (chain.get(i).size() == 0) chain.get(i - 1).remove(keys.get(i - 1));
        }
        return had;
    }

    /**
     * Adds value as a new child of the node at path under a generated key, which sorts after every
     * key generated before it (the realtime database's push); returns the key.
     */
    public String pushRealtime(String path, JsonObject value) {
        String key = nextPushKey();
        String p = realtimeKeys(path).isEmpty() ? key : String.join("/", realtimeKeys(path)) + "/" + key;
        realtimeSet(p, value);
        return key;
    }

    private String nextPushKey() {
        long now = nowMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] time = new char[8];
        for (int i = 7; i >= 0; i--) {
            time[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastPushRandom[i] = random.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastPushRandom[i] == 63) {
                lastPushRandom[i] = 0;
                i--;
            }
            if (i >= 0) lastPushRandom[i]++;
        }
        StringBuilder sb = new StringBuilder(new String(time));
        for (int i = 0; i < 12; i++) sb.append(PUSH_CHARS.charAt(lastPushRandom[i]));
        return sb.toString();
    }

    private static List<String> realtimeKeys(String path) {
        List<String> keys = new ArrayList<>();
        if (path == null) return keys;
        // Keys are taken as they are in this stub. The realtime database refuses keys holding '.',
        // '#', '$', '[' or ']'.
        for (String k : path.split("/")) {
            if (!k.isEmpty()) keys.add(k);
        }
        return keys;
    }

    // ---------------------------------------------------------------- uploads

    /**
     * Keeps an uploaded file in memory and returns its relative path "/files/uploads/{n}-{name}",
     * which replies turn into an absolute loopback URL and GET /files/... serves back.
     */
    public String saveUpload(String fileName, String contentType, byte[] data) {
        String clean = fileName == null || fileName.isEmpty() ? "file" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = "uploads/" + (uploads.size() + 1) + "-" + clean;
        uploads.put(name, new Upload(name, contentType == null ? "application/octet-stream" : contentType, data));
        return "/files/" + name;
    }

    /**
     * The upload stored under name ("uploads/1-x.pdf"), or null.
     */
    public Upload upload(String name) {
        return uploads.get(name);
    }
}
