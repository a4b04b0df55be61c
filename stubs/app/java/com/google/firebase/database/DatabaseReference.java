// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which Maven
// Central does not serve. A node of the stub server's realtime tree, over HTTP on the app's one
// client (CyvaRenApp.getHttpClient()):
//   node "a/b" is at {APIClient.getBaseUrl()}realtime/a/b.json, e.g.
//   http://127.0.0.1:8080/api/realtime/messages/abc.json
//   GET    -> the node's JSON (an object keyed by child key, or null when absent)
//   DELETE -> removes the node
// A child listener polls the node with GET every 500 ms on a background thread and diffs the
// children by key: a new key is onChildAdded, a changed value onChildChanged, a vanished key
// onChildRemoved. Listeners are told on the main thread. A refused GET (HTTP status other than
// 2xx) stops the listener with onCancelled; a failed connection is tried again at the next poll.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.retrofit.APIClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This stub has only child, child listeners and removeValue; Firebase's setValue, push, getKey,
 * value listeners and ordering queries are missing.
 */
public class DatabaseReference {
    private static final String TAG = "RealtimeDatabase";
    static final long POLL_INTERVAL_MS = 500;

    private static final ScheduledExecutorService POLLER = Executors.newScheduledThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "realtime-poll");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Running listeners, by listener, so that any reference to the same path can remove them.
     */
    private static final Map<ChildEventListener, List<Subscription>> SUBSCRIPTIONS = new HashMap<>();

    /**
     * Firebase's child order: keys that are 32-bit integers first, by value, then the others as text.
     */
    private static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asInt(a), ib = asInt(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private final String path;

    DatabaseReference(String path) {
        StringBuilder clean = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                clean.append(clean.length() == 0 ? "" : "/").append(segment);
            }
        }
        this.path = clean.toString();
    }

    public DatabaseReference child(String pathString) {
        // The path is not checked in this stub, unlike Firebase, which throws DatabaseException on
        // '.', '#', '$', '[' or ']'.
        return new DatabaseReference(path + "/" + pathString);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Subscription subscription = new Subscription(path, listener);
        synchronized (SUBSCRIPTIONS) {
            List<Subscription> list = SUBSCRIPTIONS.get(listener);
            if (list == null) {
                list = new ArrayList<>();
                SUBSCRIPTIONS.put(listener, list);
            }
            list.add(subscription);
        }
        subscription.future = POLLER.scheduleWithFixedDelay(subscription::poll, 0, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
        return listener;
    }

    /**
     * Stops the polling of this listener on this path; no further events reach it.
     */
    public void removeEventListener(ChildEventListener listener) {
        synchronized (SUBSCRIPTIONS) {
            List<Subscription> list = SUBSCRIPTIONS.get(listener);
            if (list == null) return;
            for (Iterator<Subscription> it = list.iterator(); it.hasNext(); ) {
                Subscription subscription = it.next();
                if (subscription.path.equals(path)) {
                    subscription.stop();
                    it.remove();
                }
            }
            if (list.isEmpty()) SUBSCRIPTIONS.remove(listener);
        }
    }

    /**
     * Test hook: stops every running listener (the app's chat screens never remove theirs), so
     * that none polls on into the next test.
     */
    public static void stopAllListenersForTest() {
        synchronized (SUBSCRIPTIONS) {
            for (List<Subscription> list : SUBSCRIPTIONS.values()) {
                for (Subscription subscription : list) subscription.stop();
            }
            SUBSCRIPTIONS.clear();
        }
    }

    public Task<Void> removeValue() {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        POLLER.execute(() -> {
            Request request = new Request.Builder().url(urlOf(path)).delete().build();
            try (Response response = CyvaRenApp.getInstance().getHttpClient().newCall(request).execute()) {
                if (response.isSuccessful()) {
                    result.setResult(null);
                } else {
                    result.setException(new IOException("Removing " + path + " was refused: HTTP " + response.code()));
                }
            } catch (IOException e) {
                result.setException(e);
            }
        });
        return result.getTask();
    }

    static HttpUrl urlOf(String path) {
        HttpUrl.Builder url = HttpUrl.get(APIClient.getBaseUrl()).newBuilder().addPathSegment("realtime");
        String[] segments = path.isEmpty() ? new String[0] : path.split("/");
        for (int i = 0; i < segments.length - 1; i++) {
            url.addPathSegment(segments[i]);
        }
        url.addPathSegment((segments.length == 0 ? "" : segments[segments.length - 1]) + ".json");
        return url.build();
    }

    /**
     * The children of a JSON node by key, in Firebase's order (array items keyed by index; null
     * children do not exist).
     */
    static LinkedHashMap<String, JsonElement> childrenOf(JsonElement node) {
        TreeMap<String, JsonElement> sorted = new TreeMap<>(KEY_ORDER);
        if (node != null && node.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) node).entrySet()) {
                if (!entry.getValue().isJsonNull()) sorted.put(entry.getKey(), entry.getValue());
            }
        } else if (node != null && node.isJsonArray()) {
            JsonArray array = (JsonArray) node;
            for (int i = 0; i < array.size(); i++) {
                if (!array.get(i).isJsonNull()) sorted.put(String.valueOf(i), array.get(i));
            }
        }
        return new LinkedHashMap<>(sorted);
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * One listener polling one path.
     */
    private static final class Subscription {
        final String path;
        final ChildEventListener listener;
        volatile boolean active = true;
        volatile ScheduledFuture<?> future;
        /**
         * The children seen at the last poll; touched by the poller thread only.
         */
        private LinkedHashMap<String, JsonElement> known = new LinkedHashMap<>();
        private boolean failing;

        Subscription(String path, ChildEventListener listener) {
            this.path = path;
            this.listener = listener;
        }

        void stop() {
            active = false;
            ScheduledFuture<?> f = future;
            if (f != null) f.cancel(false);
        }

        void poll() {
            if (!active) return;
            Request request = new Request.Builder().url(urlOf(path)).get().build();
            LinkedHashMap<String, JsonElement> now;
            try (Response response = CyvaRenApp.getInstance().getHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    DatabaseError error = new DatabaseError(response.code(),
                            "Reading " + path + " was refused: HTTP " + response.code());
                    synchronized (SUBSCRIPTIONS) {
                        List<Subscription> list = SUBSCRIPTIONS.get(listener);
                        if (list != null) {
                            list.remove(this);
                            if (list.isEmpty()) SUBSCRIPTIONS.remove(listener);
                        }
                    }
                    stop();
                    new Handler(Looper.getMainLooper()).post(() -> listener.onCancelled(error));
                    return;
                }
                now = childrenOf(JsonParser.parseString(response.body().string()));
                failing = false;
            } catch (IOException | JsonParseException e) {
                if (!failing) Log.w(TAG, "Polling " + path + " failed, trying again every poll: " + e);
                failing = true;
                return;
            }

            for (Map.Entry<String, JsonElement> old : known.entrySet()) {
                if (!now.containsKey(old.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(old.getKey(), old.getValue());
                    deliver(() -> listener.onChildRemoved(snapshot));
                }
            }
            String previous = null;
            for (Map.Entry<String, JsonElement> child : now.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                String previousChildName = previous;
                if (!known.containsKey(child.getKey())) {
                    deliver(() -> listener.onChildAdded(snapshot, previousChildName));
                } else if (!Objects.equals(known.get(child.getKey()), child.getValue())) {
                    deliver(() -> listener.onChildChanged(snapshot, previousChildName));
                }
                previous = child.getKey();
            }
            known = now;
        }

        /**
         * Posts an event to the main thread, dropped if the listener is removed before it runs.
         */
        private void deliver(Runnable event) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (active) event.run();
            });
        }
    }
}
