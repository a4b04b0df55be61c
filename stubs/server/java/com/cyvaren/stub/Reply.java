package com.cyvaren.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a route handler answers. Most replies are the app's envelope (its BaseResponse):
 * {"status_code":200,"message":"...","data":...}, sent with HTTP 200; errors carry the same shape
 * with an HTTP 4xx status. A few of the app's calls read a bare object instead ({@link #json}),
 * and files go out as bytes ({@link #bytes}).
 *
 * <p>Before sending, the server rewrites every string value that starts with "/files/" into the
 * absolute loopback URL of that file, so data and handlers keep relative file paths.
 */
public final class Reply {
    static final Gson GSON = new Gson();

    final int http;
    final JsonElement body;
    final byte[] bytes;
    final String contentType;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int http, JsonElement body, byte[] bytes, String contentType) {
        this.http = http;
        this.body = body;
        this.bytes = bytes;
        this.contentType = contentType;
    }

    /**
     * Envelope with status_code 200, message and data (a JsonElement, or any object Gson can
     * write; null gives "data": null).
     */
    public static Reply ok(String message, Object data) {
        return envelope(200, 200, message, data);
    }

    /**
     * Envelope with status_code 200, message "Success" and data.
     */
    public static Reply ok(Object data) {
        return ok("Success", data);
    }

    /**
     * An error: HTTP status and status_code both {@code http}, with the server's message and null
     * data. 401/403 make the app treat the session as logged out.
     */
    public static Reply error(int http, String message) {
        return envelope(http, http, message, null);
    }

    /**
     * A refusal inside a successful HTTP reply: HTTP 200 whose envelope carries statusCode (e.g.
     * 400) and the message, for calls whose callers read only the body's status_code.
     */
    public static Reply refuse(int statusCode, String message) {
        return envelope(200, statusCode, message, null);
    }

    /**
     * Any envelope: HTTP status, status_code, message, data.
     */
    public static Reply envelope(int http, int statusCode, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", statusCode);
        o.addProperty("message", message);
        o.add("data", toJson(data));
        return new Reply(http, o, null, "application/json; charset=utf-8");
    }

    /**
     * A bare JSON body with HTTP 200 (for calls whose reply class is not the envelope, and for the
     * realtime tree).
     */
    public static Reply json(JsonElement body) {
        return json(200, body);
    }

    public static Reply json(int http, JsonElement body) {
        return new Reply(http, body == null ? JsonNull.INSTANCE : body, null, "application/json; charset=utf-8");
    }

    /**
     * Raw bytes (a served file).
     */
    public static Reply bytes(String contentType, byte[] data) {
        return new Reply(200, null, data, contentType == null ? "application/octet-stream" : contentType);
    }

    /**
     * Adds a top-level field beside status_code/message/data, e.g. with("next", url) for a paged
     * list, or with("type", "user_status"). Only for JSON object bodies.
     */
    public Reply with(String key, Object value) {
        if (body != null && body.isJsonObject()) body.getAsJsonObject().add(key, toJson(value));
        return this;
    }

    /**
     * Adds an HTTP header to the reply.
     */
    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    static JsonElement toJson(Object data) {
        if (data == null) return JsonNull.INSTANCE;
        if (data instanceof JsonElement) return (JsonElement) data;
        if (data instanceof String || data instanceof Number || data instanceof Boolean) return State.json(data);
        return GSON.toJsonTree(data);
    }
}
