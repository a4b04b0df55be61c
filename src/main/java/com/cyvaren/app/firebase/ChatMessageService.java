/*
 * Turns a chat push payload into a system notification. handelChatNotifcation saves the payload
 * and, based on its "type", raises the matching unread counter, broadcasts a refresh action and
 * fetches the user's rooms from the server. Students and other users call different endpoints.
 * onContactFetched picks the room whose id matches the sender, or the receiver for groups. It
 * stores that room in roomResponse, and sendNotification then builds the notification on a worker
 * thread. data and roomResponse are fields shared across these async steps, so a later payload
 * handled before an earlier fetch returns replaces the data the earlier callback reads.
 */
package com.cyvaren.app.firebase;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.timeline.MainActivity;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.teacher.TeacherNotificationActivityNormal;
import com.cyvaren.app.tools.CircleTransform;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatMessageService {
    private static final String TAG = "ChatMessageService";
    /**
     * Fixed notification ids, one per chat type. Notifications of the same type share an id.
     */
    private static final int DALIY_CHAT_NOTIFICATIONID = 501;
    private static final int MEDICAL_CHAT_NOTIFICATIONID = 502;
    private static final int GROUP_CHAT_NOTIFICATIONID = 503;

    /**
     * Payload of the push being handled. It is read later by onContactFetched and
     * sendNotification.
     */
    Map<String, String> data;
    /**
     * Room matched by onContactFetched. It gives sendNotification the avatar and is sent with the
     * intent as the "room" extra.
     */
    private GetMessagesRoomResponse roomResponse;
    private Context context;

    ChatMessageService(Context context) {
        this.context = context;
    }

    public void handelChatNotifcation(Map<String, String> data) {
        this.data = data;
        // Payloads without sender_id are ignored. A type other than daily, medical or group
        // matches no case, so nothing happens.
        if (data.containsKey("sender_id")) {
            String type = data.get("type");
            switch (type) {
                case "daily":
                    fetchDailyUserContacts(type);
                    break;
                case "medical":
                    fetchUserMedicalContacts(type);
                    break;
                case "group":
                    fetchUserGroup();
                    break;
            }
        }

    }

    /**
     * Students open MainActivity and other users open TeacherNotificationActivityNormal. In both
     * cases the task is cleared, so the target starts as a fresh root.
     */
    private Intent getIntent(String pushType) {
        Intent intent;
        if (new SharedPreferenceManager(context).isStudent()) {
            intent = new Intent(context, MainActivity.class);
        } else {
            intent = new Intent(context, TeacherNotificationActivityNormal.class);
        }
        intent.putExtra("push_type", pushType);
        // A unique action makes each intent differ under Intent.filterEquals. Otherwise the
        // PendingIntent with request code 0 and FLAG_UPDATE_CURRENT would keep matching the same
        // intent and only have its extras rewritten.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Runs on a worker thread because the Picasso get() call in getSenderAvatar loads
     * synchronously. A missing "type" or "message" becomes an empty string.
     */
    private void sendNotification() {
        String pushType = data.containsKey("type") ? data.get("type") : "";
        String pushMessage = data.containsKey("message") ? data.get("message") : "";
        NotificationCompat.Builder p1 = NotificationHelper.createNotificationBuilder(context, pushType, pushMessage);
        // Students get colorPrimaryDark and other users get primaryTeacherDark.
        int color = R.color.colorPrimaryDark;
        if (new SharedPreferenceManager(context).isStudent()) {
            color = R.color.colorPrimaryDark;

        } else {
            color = R.color.primaryTeacherDark;
        }
        p1.setColor(ContextCompat.getColor(context, color));
        p1.setLargeIcon(getSenderAvatar(roomResponse.avatar));
        Intent intent = getIntent(pushType);
        // The matched room goes with the intent so the opened screen knows which chat to show.
        intent.putExtra("room", roomResponse);
        p1.setContentIntent(
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        );
        // The id comes from the push type, for example 503 for "group".
        NotificationHelper.sendNotiifcation(context, p1.build(), getNotificationId(pushType));
    }

    /**
     * Adds one to the shared unread chat count before any network call. The broadcast lets
     * listening screens refresh their badge even if the fetch later fails.
     */
    private void fetchDailyUserContacts(String type) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        int count = sharedPreferenceManager.getUnreadChatCount();
        sharedPreferenceManager.setUnreadChatCount(count + 1);
        Intent intent = new Intent();
        intent.setAction("unread_message_action");
        context.sendBroadcast(intent);

        if (sharedPreferenceManager.isStudent()) {
            // Students load daily rooms from their own endpoint. Other users load rooms by type
            // through getMessagesRooms.
            Call<BaseResponse<List<GetMessagesRoomResponse>>> call = APIClient.getClient().create(ApiInterface.class).getDailyCommunication(Constants.getHeaders());
            call.enqueue(new Callback<BaseResponse<List<GetMessagesRoomResponse>>>() {
                @Override
                public void onResponse(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Response<BaseResponse<List<GetMessagesRoomResponse>>> response) {
                    if (response.isSuccessful()) {
                        if (null != response.body()) {
                            // When isOk is false, only a logout flag causes an action, which ends
                            // the session. Other failures are dropped without a notification.
                            if (response.body().isOk()) {
                                List<GetMessagesRoomResponse> rooms = response.body().getData();
                                onContactFetched(rooms, false);
                            } else if (response.body().isLogout()) {
                                Tools.logout(context);
                            }
                        }
                    } else {
                        // The error body of a non-2xx response is parsed as BaseResponse. A
                        // JsonParseException leaves mError null, and no notification follows in
                        // either case.
                        Gson gson = new Gson();
                        BaseResponse mError = null;
                        try {
                            mError = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                        } catch (JsonParseException e) {
                            mError = null;
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Throwable t) {

                    // Network failures surface only as a toast with the throwable's message, which
                    // reads "null" when there is none.
                    Toast.makeText(context, t.getMessage() + "", Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            Call<BaseResponse<List<GetMessagesRoomResponse>>> call = APIClient.getClient().create(ApiInterface.class).getMessagesRooms(Constants.getHeaders(), type);
            call.enqueue(new Callback<BaseResponse<List<GetMessagesRoomResponse>>>() {
                @Override
                public void onResponse(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Response<BaseResponse<List<GetMessagesRoomResponse>>> response) {
                    if (response.isSuccessful()) {
                        if (null != response.body()) {
                            if (response.body().isOk()) {
                                List<GetMessagesRoomResponse> rooms = response.body().getData();
                                onContactFetched(rooms, false);
                            } else if (response.body().isLogout()) {
                                Tools.logout(context);
                            }
                        }
                    } else {
                        Gson gson = new Gson();
                        BaseResponse mError = null;
                        try {
                            mError = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                        } catch (JsonParseException e) {
                            mError = null;
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Throwable t) {

                    Toast.makeText(context, t.getMessage() + "", Toast.LENGTH_SHORT).show();

                }
            });
        }


    }

    /**
     * Same flow as the daily case but with the medical message counter and the
     * unread_medical_msg_action broadcast.
     */
    private void fetchUserMedicalContacts(String type) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        int count = sharedPreferenceManager.getMedicalMessageCount();
        sharedPreferenceManager.setMedicalMessageCount(count + 1);
        Intent intent = new Intent();
        intent.setAction("unread_medical_msg_action");
        context.sendBroadcast(intent);

        if (sharedPreferenceManager.isStudent()) {
            Call<BaseResponse<List<GetMessagesRoomResponse>>> call = APIClient.getClient().create(ApiInterface.class).getMedicalMessages(Constants.getHeaders());
            call.enqueue(new Callback<BaseResponse<List<GetMessagesRoomResponse>>>() {
                @Override
                public void onResponse(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Response<BaseResponse<List<GetMessagesRoomResponse>>> response) {
                    if (response.isSuccessful()) {
                        if (null != response.body()) {
                            if (response.body().isOk()) {
                                List<GetMessagesRoomResponse> rooms = response.body().getData();
                                onContactFetched(rooms, false);
                            } else if (response.body().isLogout()) {
                                Tools.logout(context);
                            }
                        }
                    } else {
                        Gson gson = new Gson();
                        BaseResponse mError = null;
                        try {
                            mError = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                        } catch (JsonParseException e) {
                            mError = null;
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Throwable t) {

                    Toast.makeText(context, t.getMessage() + "", Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            // Non-student users ask for the fixed "medical" type here, not the passed type, though
            // the only caller passes "medical" anyway.
            Call<BaseResponse<List<GetMessagesRoomResponse>>> call = APIClient.getClient().create(ApiInterface.class).getMessagesRooms(Constants.getHeaders(), "medical");
            call.enqueue(new Callback<BaseResponse<List<GetMessagesRoomResponse>>>() {
                @Override
                public void onResponse(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Response<BaseResponse<List<GetMessagesRoomResponse>>> response) {
                    if (response.isSuccessful()) {
                        if (null != response.body()) {
                            if (response.body().isOk()) {
                                List<GetMessagesRoomResponse> rooms = response.body().getData();
                                onContactFetched(rooms, false);
                            } else if (response.body().isLogout()) {
                                Tools.logout(context);
                            }
                        }
                    } else {
                        Gson gson = new Gson();
                        BaseResponse mError = null;
                        try {
                            mError = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                        } catch (JsonParseException e) {
                            mError = null;
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Throwable t) {

                    Toast.makeText(context, t.getMessage() + "", Toast.LENGTH_SHORT).show();

                }
            });
        }


    }

    /**
     * Group pushes raise the same unread chat counter as daily ones and use one endpoint for every
     * user.
     */
    private void fetchUserGroup() {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        int count = sharedPreferenceManager.getUnreadChatCount();
        sharedPreferenceManager.setUnreadChatCount(count + 1);
        Intent intent = new Intent();
        intent.setAction("unread_message_action");
        context.sendBroadcast(intent);
        Call<BaseResponse<List<GetMessagesRoomResponse>>> call = APIClient.getClient().create(ApiInterface.class).getGroups(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<List<GetMessagesRoomResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Response<BaseResponse<List<GetMessagesRoomResponse>>> response) {
                if (response.isSuccessful()) {
                    if (null != response.body()) {
                        if (response.body().isOk()) {
                            List<GetMessagesRoomResponse> rooms = response.body().getData();
                            // Passing true makes onContactFetched match on receiver_id.
                            onContactFetched(rooms, true);
                        } else if (response.body().isLogout()) {
                            Tools.logout(context);
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    BaseResponse mError = null;
                    try {
                        mError = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        mError = null;
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Throwable t) {

                Toast.makeText(context, t.getMessage() + "", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Only the first room whose id, as a string, equals the target id is used. If none matches,
     * nothing is shown. For example, sender_id "17" matches a room with id 17. A group push with
     * receiver_id "5" matches group room 5.
     */
    private void onContactFetched(List<GetMessagesRoomResponse> rooms, boolean isGroup) {
        String senderId = data.get("sender_id");
        if (isGroup) senderId = data.get("receiver_id");
        for (GetMessagesRoomResponse room : rooms) {
                if (room.id.toString().equals(senderId)) {
                    this.roomResponse = room;
                    sendNotifcationAsync();
                    break;
                }

        }

    }

    /**
     * Takes the notification build off the calling thread so the blocking image load can run.
     */
    private void sendNotifcationAsync() {
        new Thread(() -> {
            sendNotification();

        }).start();
    }

    /**
     * Starts from the bundled default avatar and replaces it with the circle-cropped remote image
     * when a URL is present. An IOException keeps the default avatar.
     */
    private Bitmap getSenderAvatar(String avatarUrl) {
        Bitmap roomImg = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.man);
        if (!TextUtils.isEmpty(avatarUrl)) {
            try {
                roomImg = Picasso.get().load(avatarUrl).transform
                        (new CircleTransform()).placeholder(R.drawable.man).
                        get();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return roomImg;

    }

    /**
     * Unknown types fall back to the daily id 501.
     */
    private int getNotificationId(String pushType) {
        int id = DALIY_CHAT_NOTIFICATIONID;
        switch (pushType) {
            case "group":
                id = GROUP_CHAT_NOTIFICATIONID;
                break;
            case "daily":
                id = DALIY_CHAT_NOTIFICATIONID;
                break;
            case "medical":
                id = MEDICAL_CHAT_NOTIFICATIONID;
                break;

        }
        return id;

    }
}
