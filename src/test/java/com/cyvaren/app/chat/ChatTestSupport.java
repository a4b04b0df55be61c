package com.cyvaren.app.chat;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.TestSupport;
import com.cyvaren.app.firebase.MyFirebaseMessagingService;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Helpers of the chat tests: another user's calls to the stub server (the other side of a chat),
 * the rows of a chat screen's list, taps on list rows, and the realtime "messages" node.
 */
public abstract class ChatTestSupport extends TestSupport {

    /**
     * The chat screens never remove their realtime listeners; stop them so that none outlives
     * its test.
     */
    @After
    public void stopRealtimeListeners() {
        DatabaseReference.stopAllListenersForTest();
    }

    /**
     * Logs in on the server as another user and makes one call as that user; returns the reply.
     */
    protected JsonObject callAs(String user, String password, boolean staff, String method, String path, String... form) {
        try {
            OkHttpClient http = new OkHttpClient();
            // Logs in with the credentials in the query string and an empty form body. user_type
            // is "teacher" for staff and "student" otherwise.
            JsonObject login = call(http, new Request.Builder().url(server.baseUrl() + "login?user_name=" + user
                    + "&password=" + password + "&user_type=" + (staff ? "teacher" : "student"))
                    .post(new FormBody.Builder().build()).build());
            // A refused login has no data object, so this throws and fails the test.
            String token = login.getAsJsonObject("data").get("api_token").getAsString();
            FormBody.Builder body = new FormBody.Builder();
            // form is read as name, value pairs. An odd trailing name has no value and is dropped.
            for (int i = 0; i + 1 < form.length; i += 2) body.add(form[i], form[i + 1]);
            Request.Builder request = new Request.Builder().url(server.baseUrl() + path).header("authorization", "Bearer " + token);
            // OkHttp refuses a body on GET and requires one on POST, so only non-GET calls carry
            // the form.
            request.method(method, "GET".equals(method) ? null : body.build());
            return call(http, request.build());
        } catch (IOException e) {
            // A network failure fails the test instead of being declared by every caller.
            throw new AssertionError(e);
        }
    }

    private static JsonObject call(OkHttpClient http, Request request) throws IOException {
        // The response is closed after its body is read. A reply that is not a JSON object throws
        // here.
        try (Response response = http.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /**
     * Delivers push data to the app's push service, as the device's push service would.
     */
    protected static void deliverPush(Map<String, String> data) {
        // Creates the service through its lifecycle and hands it the message the device's push
        // service would.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("device").setData(data).build());
        // Runs what the service posted to the main thread, so its effects are visible on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Delivers the push data the server queued last for that person.
     */
    protected void deliverLatestPush(String kind, int id) {
        // Only pushes queued for this recipient kind and id count. With none queued, get() below
        // throws.
        List<JsonObject> pushes = server.withState(st -> st.filter("chat_pushes",
                p -> kind.equals(p.get("to_kind").getAsString()) && p.get("to_id").getAsInt() == id));
        Map<String, String> data = new HashMap<>();
        // The last matching entry is the latest queued. Push data is a string map, so every value
        // is taken as a string.
        for (Map.Entry<String, JsonElement> e : pushes.get(pushes.size() - 1).getAsJsonObject("data").entrySet()) {
            data.put(e.getKey(), e.getValue().getAsString());
        }
        deliverPush(data);
    }

    /**
     * The stored chat messages with this text.
     */
    protected List<JsonObject> storedMessages(String text) {
        return server.withState(st -> st.filter("chat_messages", m -> text.equals(m.get("message").getAsString())));
    }

    /**
     * How many entries of the realtime "messages" node carry this text.
     */
    protected int realtimeEntries(String text) {
        return server.withState(st -> {
            // A realtime node that does not exist yet counts as zero entries.
            JsonElement node = st.realtimeGet("messages");
            int count = 0;
            if (node != null) {
                for (Map.Entry<String, JsonElement> e : node.getAsJsonObject().entrySet()) {
                    if (text.equals(e.getValue().getAsJsonObject().get("message").getAsString())) count++;
                }
            }
            return count;
        });
    }

    protected static RecyclerView list(Activity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        assertNotNull("no list on " + activity, recycler);
        return recycler;
    }

    /**
     * The first fragment of that type on the screen (at any depth) that passes the test.
     */
    protected static <T extends Fragment> T fragment(Activity activity, Class<T> type, Predicate<T> test) {
        T found = find(((FragmentActivity) activity).getSupportFragmentManager(), type, test);
        assertNotNull("no " + type.getSimpleName() + " on " + activity, found);
        return found;
    }

    protected static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        return fragment(activity, type, f -> true);
    }

    /**
     * Depth-first: a fragment is tested before its child fragments, and the first match wins.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type, Predicate<T> test) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && test.test(type.cast(f))) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type, test);
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * What a list's adapter holds (its getData()).
     */
    protected static List<?> rows(RecyclerView recycler) {
        try {
            // The adapters share no type, so getData() is found by reflection. setAccessible
            // allows calling it on an adapter class that is not public.
            Method getData = recycler.getAdapter().getClass().getMethod("getData");
            getData.setAccessible(true);
            return (List<?>) getData.invoke(recycler.getAdapter());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The texts of a chat screen's messages, top to bottom.
     */
    protected static List<String> messages(Activity activity) {
        List<String> out = new ArrayList<>();
        // Every row must be a GetMessagesResponse; any other row type throws.
        for (Object row : rows(list(activity))) out.add(((GetMessagesResponse) row).message);
        return out;
    }

    /**
     * The names of a list's rooms, top to bottom.
     */
    protected static List<String> rooms(RecyclerView recycler) {
        List<String> out = new ArrayList<>();
        for (Object row : rows(recycler)) out.add(((GetMessagesRoomResponse) row).name);
        return out;
    }

    /**
     * A finger tap on the row at position (lists that take taps through a touch listener).
     */
    protected static void tapRow(RecyclerView recycler, int position) {
        // A moment passes, so the list's item animations (rows leaving after a filter) are over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Laying out first makes sure the row at position has a view to tap.
        layout(recycler.getRootView());
        View row = recycler.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position + " not laid out", row);
        // The row's centre, in the list's own coordinates, since a row's left and top are relative
        // to its parent.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 10 ms apart at the same point reads as a tap, not a long press or a
        // drag.
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lays a window's views out on a phone-sized screen, as a frame would.
     */
    protected static void layout(View root) {
        // Exact 480 × 800 specs give every view a size, so lists create and place their rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /**
     * Types into the chat input and taps send.
     */
    protected static void send(Activity chat, String text) {
        type(chat, R.id.enter_text, text);
        click(chat, R.id.send_text);
    }

    /**
     * Lets the realtime listeners poll the node a few times (they poll every 500 ms).
     */
    protected static void letRealtimePoll() {
        // Real time has to pass for the listeners' polling. 1600 ms covers about three polls at
        // 500 ms, and idling between 20 ms sleeps runs what they post to the main thread.
        long end = System.currentTimeMillis() + 1600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
