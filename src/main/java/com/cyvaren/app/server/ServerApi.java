/*
 * Wraps the portal's HTTP endpoints for messages, students, staff, reports and attendance.
 * Instance methods send one blocking OkHttp request through the client held by the CyvaRenApp
 * application and return the body text or the marker "error". Static helpers, grouped by role in
 * nested classes, read the access token and build the URL, headers and body. They then give
 * AsyncTools.apiAsyncProgress a request step and a Gson parsing step whose result goes to an
 * OnFinishedListener, and "error" becomes a local response with status code 1. searchStudent
 * instead returns an Observable that runs when subscribed, and saveGateAttendance stores failed
 * uploads in StudentDatabase.
 */
package com.cyvaren.app.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.security.Attendance;
import com.cyvaren.app.security.AttendanceDao;
import com.cyvaren.app.security.StudentDatabase;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetAbsentNoteResponse;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResultResponse;
import com.cyvaren.app.server.model.response.GetStudentsForChatResponse;
import com.cyvaren.app.server.model.response.GetStudentsResponse;
import com.cyvaren.app.server.model.response.student.GetAttendanceResponse;
import com.cyvaren.app.server.model.response.student.GetGateAttendance;
import com.cyvaren.app.server.model.response.student.GetRegistrationFee;
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;
import com.cyvaren.app.teacher.menu.item.analytics.CurrentTermSessionResponse;
import com.cyvaren.app.tools.AsyncTools;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * Instances carry no fields, so each helper creates a fresh ServerApi only to reach the send
 * methods; the shared pieces are the application's OkHttpClient and the token kept by
 * SharedPreferenceManager.
 */
public class ServerApi {
    private static final String DEVICE_ID_KEY = "device-id";
    private static final String DEVICE_ID_VALUE = "DEVICE_ID";
    /**
     * Header names are kept lowercase, which HTTP accepts because header names are
     * case-insensitive. Headers.Builder.add appends rather than replaces, so these entries sit
     * beside the Accept, appid and device headers that the send methods add later.
     */
    public static final String CONTENT_TYPE = "content-type";
    public static final String CONTENT_TYPE_VALUE = "application/json";

    public static final String CACHE_CONTROL = "cache-control";
    public static final String NO_CACHE = "no-cache";
    private static final String TAG = "ServerApi";
    /**
     * Every authenticated helper sends this header as "Bearer " followed by the token from
     * SharedPreferenceManager. The token is read when the helper is called, not when the request
     * runs, except in searchStudent, which reads it on subscription.
     */
    public static final String AUTHORIZATION = "authorization";

    /**
     * Renders a request body as text by writing it into an in-memory okio Buffer and decoding that
     * as UTF-8; an IOException from writeTo yields the fixed text "can't read body" rather than
     * propagating.
     */
    private static String bodyToString(final RequestBody request) {
        try {
            final RequestBody copy = request;
            final Buffer buffer = new Buffer();
            copy.writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "can't read body";
        }
    }

    /**
     * Sends a PUT on the calling thread and returns the response body as a string, or "error" when
     * the call itself throws or the body cannot be read. The caller's Headers are copied through
     * newBuilder before Accept and appid are appended, so the object passed in is left as it was.
     */
    public String sendPutRequest(Context context, String url, Headers headers, RequestBody body) {
        Headers headers1 = headers.newBuilder().add("Accept", "application/json")
                .add("appid", "YOUR_APP_ID")
                .build();

        // The application context must be a CyvaRenApp, otherwise this cast throws
        // ClassCastException before any request is built.
        OkHttpClient client = ((CyvaRenApp) context.getApplicationContext()).getHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .headers(headers1)
                .put(body)
                .build();

        Response response = null;
        try {
            // execute() blocks until the server replies, so this must run off the Android main
            // thread, where network calls raise NetworkOnMainThreadException.
            response = client.newCall(request).execute();
            // A non-2xx status is turned into an IOException that the catch below only prints.
            // response stays assigned, so the body of an error reply is still read and returned to
            // the caller just like a successful one.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (response != null) {
                // string() buffers the whole body in memory and consumes it, so it can be read
                // only once per response.
                String str = response.body().string();

                // Closing after the read releases the connection held by the response; each branch
                // closes it before returning.
                if (response != null)
                    response.close();
                return str;
            } else {
                if (response != null)
                    response.close();
                return "error";
            }
        } catch (IOException e) {
            if (response != null)
                response.close();
            e.printStackTrace();
            return "error";
        }
    }

    /**
     * Same flow as sendPutRequest but with a POST and an extra device header set to android. It is
     * the sender used for the message posts and for the gate attendance upload.
     */
    public String sendPostRequest(Context context, String url, Headers headers, RequestBody body) {
        Headers headers1 = headers.newBuilder().add("Accept", "application/json")
                .add("appid", "YOUR_APP_ID")
                .add("device", "android")
                .build();

        OkHttpClient client = ((CyvaRenApp) context.getApplicationContext()).getHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .headers(headers1)
                .post(body)
                .build();

        Response response = null;
        try {


            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (response != null) {
                String str = response.body().string();

                if (response != null)
                    response.close();
                return str;
            } else {
                if (response != null)
                    response.close();
                return "error";
            }
        } catch (IOException e) {
            if (response != null)
                response.close();
            e.printStackTrace();
            return "error";
        }
    }

    /**
     * DELETE variant of the same flow. Unlike the POST and GET senders it adds no device header,
     * and being private it can only be reached from inside ServerApi.
     */
    private String sendDeleteRequest(Context context, String url, Headers headers, RequestBody body) {
        Headers headers1 = headers.newBuilder().add("Accept", "application/json")
                .add("appid", "YOUR_APP_ID")
                .build();

        OkHttpClient client = ((CyvaRenApp) context.getApplicationContext()).getHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .headers(headers1)
                .delete(body)
                .build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (response != null) {
                String str = response.body().string();

                if (response != null)
                    response.close();
                return str;
            } else {
                if (response != null)
                    response.close();
                return "error";
            }
        } catch (IOException e) {
            if (response != null)
                response.close();
            e.printStackTrace();
            return "error";
        }
    }

    /**
     * GET sender behind most helpers. It rebinds the headers parameter to a copy with Accept,
     * appid and device added, runs the request synchronously and returns the body text or "error"
     * under the same rules as sendPutRequest.
     */
    public String sendGetRequest(Context context, Headers headers, String url) {
        headers = headers.newBuilder().add("Accept", "application/json")
                .add("appid", "YOUR_APP_ID")
                .add("device", "android")
                .build();

        OkHttpClient client = ((CyvaRenApp) context.getApplicationContext()).getHttpClient();


        Request request = new Request.Builder()
                .headers(headers)
                .url(url)
                .build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


        try {
            if (response != null) {
                String str = response.body().string();
                // Each GET body, including the body of a non-2xx reply, is written to logcat at
                // info level under the devoloTest tag before it is returned.
                Log.i("devoloTest", "result: " + str);

                if (response != null)
                    response.close();
                return str;
            } else {
                if (response != null)
                    response.close();

                return "error";
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (response != null)
                response.close();
            return "error";
        }
    }


    /**
     * Message endpoints shared across roles. Each method reads the token and builds its request on
     * the calling thread, then leaves sending and parsing to the AsyncTools callback.
     */
    public static class Common {

        /**
         * Fetches the daily message thread for one receiver and delivers a list of
         * GetMessagesResponse, or a status-1 response when the GET returned "error".
         */
        public static void getDailyMessagesById(Context context, String receiverId, OnFinishedListener<BaseResponse<List<GetMessagesResponse>>> onFinishedListener) {

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

            Headers headers = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            String authURL = HttpUrl.parse("https://portal.example/api/get/messages/daily/" + receiverId).newBuilder()
                    .build()
                    .toString();

            // apiAsyncProgress receives two steps: doInBackgroundCallback, which returns the raw
            // body or "error", and onPostExecute, which gets that string. The false passed here is
            // this helper's fixed progress argument, whereas the medical send passes true.
            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {

                    SharedPreferenceManager prefManager = new SharedPreferenceManager(context);
                    return new ServerApi().sendGetRequest(context, headers, authURL);

                }

                @Override
                public void onPostExecute(String result) {
                    // A status code of 1 marks a failure that never produced a parsed reply. The
                    // data field is never set on this object, so listeners should check the status
                    // before reading data.
                    if (result.equals("error")) {
                        BaseResponse<List<GetMessagesResponse>> getMessagesRoomResponseBaseResponse = new BaseResponse<>();
                        getMessagesRoomResponseBaseResponse.setStatusCode(1);

                        onFinishedListener.onFinishedListener(getMessagesRoomResponseBaseResponse);
                    } else {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the full generic type at runtime,
                        // which lets Gson build GetMessagesResponse elements instead of generic
                        // maps.
                        Type baseTokenResponseType = new TypeToken<BaseResponse<List<GetMessagesResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetMessagesResponse>> apiResponse = gson.fromJson(result, baseTokenResponseType);

                        onFinishedListener.onFinishedListener(apiResponse);
                    }
                }
            });

        }

        /**
         * Posts a daily message whose receiver is carried in the URL path, with message and
         * attachment as form fields. sendDailyMessagesById instead posts to the staff endpoint and
         * sends the receiver as a form field.
         */
        public static void sendNormalDailyMessagesById(Context context, int receiverId, String message, String attachment, OnFinishedListener<BaseResponse> onFinishedListener) {

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

            Headers headers = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            // FormBody encodes the fields as application/x-www-form-urlencoded and percent-encodes
            // the message and attachment text.
            RequestBody body = new FormBody.Builder()
                    .add("message", message)
                    .add("attachment", attachment)
                    .build();

            String authURL = HttpUrl.parse("https://portal.example/api/send/messages/daily/" + receiverId).newBuilder()
                    .build()
                    .toString();


            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {

                    // The headers, URL and form body were built on the caller's thread before this
                    // step and are only read here, so the same objects go into the request.
                    return new ServerApi().sendPostRequest(context, authURL, headers, body);

                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse loginResponse = new BaseResponse();
                        loginResponse.setStatusCode(1);

                        onFinishedListener.onFinishedListener(loginResponse);
                    } else {
                        Gson gson = new Gson();
                        // With the raw BaseResponse type no element type is given, so any data in
                        // the reply is parsed into Gson's default structures such as maps and
                        // lists.
                        Type baseTokenResponseType = new TypeToken<BaseResponse>() {
                        }.getType();
                        BaseResponse apiResponse = gson.fromJson(result, baseTokenResponseType);

                        onFinishedListener.onFinishedListener(apiResponse);
                    }
                }
            });


        }

        /**
         * Sends a message to a staff member through one fixed endpoint. The receiver travels in
         * the form body, so no value from the caller reaches the URL.
         */
        public static void sendDailyMessagesById(Context context, int receiverId, String message, String attachment, OnFinishedListener<BaseResponse> onFinishedListener) {

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

            Headers headers = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            // The int receiver is sent as its decimal text, so 7 becomes the field receiver=7.
            RequestBody body = new FormBody.Builder()
                    .add("message", message)
                    .add("receiver", String.valueOf(receiverId))
                    .add("attachment", attachment)
                    .build();

            String authURL = HttpUrl.parse("https://portal.example/api/staff/send/message").newBuilder()
                    .build()
                    .toString();


            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {

                    return new ServerApi().sendPostRequest(context, authURL, headers, body);

                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse loginResponse = new BaseResponse();
                        loginResponse.setStatusCode(1);

                        onFinishedListener.onFinishedListener(loginResponse);
                    } else {
                        Gson gson = new Gson();
                        Type baseTokenResponseType = new TypeToken<BaseResponse>() {
                        }.getType();
                        BaseResponse apiResponse = gson.fromJson(result, baseTokenResponseType);

                        onFinishedListener.onFinishedListener(apiResponse);
                    }
                }
            });


        }

        /**
         * Posts a medical message for a receiver given as a string path segment. It passes true as
         * the second apiAsyncProgress argument, unlike the two daily senders, and otherwise parses
         * the reply as a raw BaseResponse in the same way.
         */
        public static void sendMedicalMessagesById(Context context, String receiverId, String message, String attachment, OnFinishedListener<BaseResponse> onFinishedListener) {

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

            Headers headers = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            RequestBody body = new FormBody.Builder()
                    .add("message", message)
                    .add("attachment", attachment)
                    .build();

            String authURL = HttpUrl.parse("https://portal.example/api/send/messages/medical/" + receiverId).newBuilder()
                    .build()
                    .toString();


            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {

                    return new ServerApi().sendPostRequest(context, authURL, headers, body);

                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse loginResponse = new BaseResponse();
                        loginResponse.setStatusCode(1);

                        onFinishedListener.onFinishedListener(loginResponse);
                    } else {
                        Gson gson = new Gson();
                        Type baseTokenResponseType = new TypeToken<BaseResponse>() {
                        }.getType();
                        BaseResponse apiResponse = gson.fromJson(result, baseTokenResponseType);

                        onFinishedListener.onFinishedListener(apiResponse);
                    }
                }
            });


        }
    }

    /**
     * Inside ServerApi the simple name Student refers to this nested class, which is why student
     * records from the security package are written with their full name elsewhere in this class.
     */
    public static class Student {
        /**
         * Loads the suggestion replies from a fixed URL with only the token headers and delivers
         * them as one GetSuggestionRepliesResponse, not a list.
         */
        public static void getSuggestionReplies(Context context, OnFinishedListener<BaseResponse<GetSuggestionRepliesResponse>> onFinishedListener) {

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

            Headers headers = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            String authURL = HttpUrl.parse("https://portal.example/api/suggestion-replies").newBuilder()
                    .build()
                    .toString();


            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {

                    SharedPreferenceManager prefManager = new SharedPreferenceManager(context);
                    return new ServerApi().sendGetRequest(context, headers, authURL);

                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<GetSuggestionRepliesResponse> getStudentsForChatResponseBaseResponse = new BaseResponse<>();
                        getStudentsForChatResponseBaseResponse.setStatusCode(1);

                        onFinishedListener.onFinishedListener(getStudentsForChatResponseBaseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type baseTokenResponseType = new TypeToken<BaseResponse<GetSuggestionRepliesResponse>>() {
                        }.getType();
                        BaseResponse<GetSuggestionRepliesResponse> apiResponse = gson.fromJson(result, baseTokenResponseType);

                        onFinishedListener.onFinishedListener(apiResponse);
                    }
                }
            });

        }

        /**
         * Lists the contacts for medical messages. showProgress is passed straight through as the
         * second apiAsyncProgress argument, so each caller chooses it.
         */
        public static void getMedicalMessages(Context context, boolean showProgress, OnFinishedListener<BaseResponse<List<GetMessagesRoomResponse>>> onFinishedListener) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

            Headers headers = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            String authURL = HttpUrl.parse("https://portal.example/api/messages/medical/contacts/users").newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, showProgress, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {

                    SharedPreferenceManager prefManager = new SharedPreferenceManager(context);
                    return new ServerApi().sendGetRequest(context, headers, authURL);

                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetMessagesRoomResponse>> getMessagesRoomResponseBaseResponse = new BaseResponse<>();
                        getMessagesRoomResponseBaseResponse.setStatusCode(1);

                        onFinishedListener.onFinishedListener(getMessagesRoomResponseBaseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type baseTokenResponseType = new TypeToken<BaseResponse<List<GetMessagesRoomResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetMessagesRoomResponse>> apiResponse = gson.fromJson(result, baseTokenResponseType);

                        onFinishedListener.onFinishedListener(apiResponse);
                    }
                }
            });
        }
    }

    public static class Auth {

    }

    /**
     * Helpers for staff screens: staff lists, current session and term, student lists, attendance,
     * absence notes, report averaging and message rooms.
     */
    public static class Teacher {


        public static void getAllTeachers(Context context, OnFinishedListener<BaseResponse<List<GetTeacherBasicData>>> onFinishedListener) {

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

            Headers headers = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {

                    SharedPreferenceManager prefManager = new SharedPreferenceManager(context);
                    return new ServerApi().sendGetRequest(context, headers, "https://portal.example/api/all/staff");

                }

                @Override
                public void onPostExecute(String result) {
                    // The raw reply, or the marker "error", is logged at debug level under the
                    // ServerApi tag before parsing.
                    Log.d(TAG, "onPostExecute: Teacher " + result);
                    if (result.equals("error")) {
                        BaseResponse<List<GetTeacherBasicData>> response = new BaseResponse<>();
                        response.setStatusCode(1);

                        onFinishedListener.onFinishedListener(response);
                    } else {
                        Gson gson = new Gson();
                        Type baseTokenResponseType = new TypeToken<BaseResponse<List<GetTeacherBasicData>>>() {
                        }.getType();
                        BaseResponse<List<GetTeacherBasicData>> apiResponse = gson.fromJson(result, baseTokenResponseType);

                        onFinishedListener.onFinishedListener(apiResponse);
                    }
                }
            });

        }

        /**
         * Reads the current session and term as a single CurrentTermSessionResponse. The request
         * carries only the token headers, with no query parameters.
         */
        public static void getCurrentsessionterm(Context context, OnFinishedListener<BaseResponse<CurrentTermSessionResponse>> onFinishedListener) {

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

            Headers headers = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {

                    SharedPreferenceManager prefManager = new SharedPreferenceManager(context);
                    return new ServerApi().sendGetRequest(context, headers, "https://portal.example/api/current-session-term");

                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<CurrentTermSessionResponse> response = new BaseResponse<>();
                        response.setStatusCode(1);

                        onFinishedListener.onFinishedListener(response);
                    } else {
                        Gson gson = new Gson();
                        Type baseTokenResponseType = new TypeToken<BaseResponse<CurrentTermSessionResponse>>() {
                        }.getType();
                        BaseResponse<CurrentTermSessionResponse> apiResponse = gson.fromJson(result, baseTokenResponseType);

                        onFinishedListener.onFinishedListener(apiResponse);
                    }
                }
            });

        }

        public static void getStudentsByclassdepartmentsection(Context context, int classId, int sectionId, int departmentalId, OnFinishedListener<BaseResponse<List<GetStudentsResponse>>> onFinishedListener) {

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

            String authURL = HttpUrl.parse("https://portal.example/api/students").newBuilder()
                    .addQueryParameter("class_id", String.format("%d", classId))
                    .addQueryParameter("section_id", String.format("%d", sectionId))
                    .addQueryParameter("department_id", String.format("%d", departmentalId))
                    .build()
                    .toString();

            Headers headers = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {

                    SharedPreferenceManager prefManager = new SharedPreferenceManager(context);
                    return new ServerApi().sendGetRequest(context, headers, authURL);

                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetStudentsResponse>> getStudentsResponseBaseResponse = new BaseResponse<>();
                        getStudentsResponseBaseResponse.setStatusCode(1);

                        onFinishedListener.onFinishedListener(getStudentsResponseBaseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type baseTokenResponseType = new TypeToken<BaseResponse<List<GetStudentsResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetStudentsResponse>> apiResponse = gson.fromJson(result, baseTokenResponseType);

                        onFinishedListener.onFinishedListener(apiResponse);
                    }
                }
            });

        }

        /**
         * The date string goes into the date query parameter unchanged apart from URL encoding.
         * The reply is parsed with the same GetStudentsResponse list type that
         * getStudentsByclassdepartmentsection uses.
         */
        public static void getStudentAttendances(Context context, String date, OnFinishedListener<BaseResponse<List<GetStudentsResponse>>> onFinishedListener) {

            String authURL = HttpUrl.parse("https://portal.example/api/attendance/student").newBuilder()
                    .addQueryParameter("date", date)
                    .build()
                    .toString();

            SharedPreferenceManager sharedPreferenceManager1 = new SharedPreferenceManager(context);

            Headers headers = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager1.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {

                    SharedPreferenceManager prefManager = new SharedPreferenceManager(context);
                    return new ServerApi().sendGetRequest(context, headers, authURL);

                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetStudentsResponse>> getStudentsResponseBaseResponse = new BaseResponse<>();
                        getStudentsResponseBaseResponse.setStatusCode(1);

                        onFinishedListener.onFinishedListener(getStudentsResponseBaseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type baseTokenResponseType = new TypeToken<BaseResponse<List<GetStudentsResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetStudentsResponse>> apiResponse = gson.fromJson(result, baseTokenResponseType);

                        onFinishedListener.onFinishedListener(apiResponse);
                    }
                }
            });

        }

        /**
         * Takes no class argument. It fetches student/report/data with only the token headers and
         * parses the reply as one GetClassDataResponse.
         */
        public static void getStudentsByClass(Context context, OnFinishedListener<BaseResponse<GetClassDataResponse>> onFinishedListener) {

            String authURL = HttpUrl.parse("https://portal.example/api/student/report/data").newBuilder()
                    .build()
                    .toString();

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

            Headers headers = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {


                @Override
                public String doInBackgroundCallback() {

                    SharedPreferenceManager prefManager = new SharedPreferenceManager(context);
                    return new ServerApi().sendGetRequest(context, headers, authURL);

                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<GetClassDataResponse> getTermResultResponse = new BaseResponse<>();
                        getTermResultResponse.setStatusCode(1);

                        onFinishedListener.onFinishedListener(getTermResultResponse);
                    } else {
                        Gson gson = new Gson();
                        Type baseTokenResponseType = new TypeToken<BaseResponse<GetClassDataResponse>>() {
                        }.getType();
                        BaseResponse<GetClassDataResponse> apiResponse = gson.fromJson(result, baseTokenResponseType);

                        onFinishedListener.onFinishedListener(apiResponse);
                    }
                }
            });

        }

        /**
         * Fetches absence notes from a fixed URL and parses each entry as GetAbsentNoteResponse.
         */
        public static void getAbsentNote(Context context, OnFinishedListener<BaseResponse<List<GetAbsentNoteResponse>>> onFinishedListener) {

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

            Headers headers = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {

                    SharedPreferenceManager prefManager = new SharedPreferenceManager(context);
                    return new ServerApi().sendGetRequest(context, headers, "https://portal.example/api/absent/notes");

                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetAbsentNoteResponse>> getAbsentNoteResponse = new BaseResponse<>();
                        getAbsentNoteResponse.setStatusCode(1);

                        onFinishedListener.onFinishedListener(getAbsentNoteResponse);
                    } else {
                        Gson gson = new Gson();
                        Type baseTokenResponseType = new TypeToken<BaseResponse<List<GetAbsentNoteResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetAbsentNoteResponse>> apiResponse = gson.fromJson(result, baseTokenResponseType);

                        onFinishedListener.onFinishedListener(apiResponse);
                    }
                }
            });
        }

        /**
         * Builds one combined report from several CA results. The background step requests each
         * CA, merges the results by subject, averages the percentages and serialises the merged
         * report back to JSON. onPostExecute then parses that JSON like any server reply.
         */
        public static void getResultForAllCa(Context context, String studentId, ArrayList<GetStudentReportResponse.Session.Ca> caArrayList, String session, String term, OnFinishedListener<BaseResponse<GetStudentReportResultResponse>> onFinishedListener) {

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

            Headers headers = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {

                    // Holds one entry per CA in the same order as caArrayList: either the parsed
                    // reply or a local status-1 failure.
                    List<BaseResponse<GetStudentReportResultResponse>> caResponseList = new ArrayList<>();

                    // One ServerApi instance serves every CA request; it has no state, so reusing
                    // it only saves allocations.
                    ServerApi serverApi = new ServerApi();


                    // One GET per CA is sent in sequence on the background side, each with the
                    // same student, session and term. A failed CA is recorded with status 1 and
                    // the loop carries on. The filter below drops it, so the listener fires only
                    // once, from onPostExecute.
                    for (GetStudentReportResponse.Session.Ca ca1 : caArrayList) {

                        String authURL = HttpUrl.parse("https://portal.example/api/report/ca").newBuilder()
                                .addQueryParameter("student", studentId)
                                .addQueryParameter("session", session)
                                .addQueryParameter("term", term)
                                .addQueryParameter("ca", String.valueOf(ca1.id))
                                .build()
                                .toString();

                        // sendGetRequest is synchronous, so each CA reply is complete before the
                        // next request starts, and the list keeps CA order.
                        String result = serverApi.sendGetRequest(context, headers, authURL);

                        if (result.equals("error")) {
                            BaseResponse<GetStudentReportResultResponse> getAbsentNoteResponse = new BaseResponse<>();
                            getAbsentNoteResponse.setStatusCode(1);

                            caResponseList.add(getAbsentNoteResponse);
                        } else {
                            // The element type in the TypeToken gives typed Result objects, which
                            // the merge below reads and changes in place.
                            Gson gson = new Gson();
                            Type baseTokenResponseType = new TypeToken<BaseResponse<GetStudentReportResultResponse>>() {
                            }.getType();
                            BaseResponse<GetStudentReportResultResponse> apiResponse = gson.fromJson(result, baseTokenResponseType);

                            caResponseList.add(apiResponse);
                        }
                    }


                    // keep only the CA responses that carry results
                    List<BaseResponse<GetStudentReportResultResponse>> caResponseList2 = new ArrayList<>();

                    for (BaseResponse<GetStudentReportResultResponse> re : caResponseList) {
                        if (re.isOk()) {
                            // A reply counts only when its result list is non-null and non-empty.
                            // A CA that returns an empty list is dropped and does not raise the
                            // divisor used for the average.
                            if (re.getData().result != null && re.getData().result.size() > 0) {
                                caResponseList2.add(re);
                            }
                        }

                    }

                    // re1 and its data are new objects, so the only thing carried over from the
                    // individual CA replies is the Result entries the merge puts into the list.
                    BaseResponse<GetStudentReportResultResponse> re1 = new BaseResponse<>();
                    GetStudentReportResultResponse getSubjectScoreResponse1 = new GetStudentReportResultResponse();
                    // Both lists start empty rather than null. Gson skips null fields by default,
                    // so this keeps them present as [] in the serialised JSON. grades is never
                    // filled here.
                    getSubjectScoreResponse1.result = new ArrayList<>();
                    getSubjectScoreResponse1.grades = new ArrayList<>();

                    // sum the percentages per subject over all CAs
                    for (BaseResponse<GetStudentReportResultResponse> caResponseResponse : caResponseList2) {
                        for (GetStudentReportResultResponse.Result results : caResponseResponse.getData().result) {
                            // Looks up an existing entry with the same subject. If CA 1 gives
                            // Maths 60 and English 80 and CA 2 gives Maths 70, the first pass adds
                            // Maths and English, and the second finds Maths and raises its
                            // percentage to 130.
                            GetStudentReportResultResponse.Result result = localContaineResult(getSubjectScoreResponse1.result, results);
                            if (result != null) {
                                result.term = term;
                                // Removing and re-adding the merged entry moves it to the end, so
                                // in the example above the order changes from Maths, English to
                                // English, Maths. The same object is added back, so its other
                                // fields are kept.
                                getSubjectScoreResponse1.result.remove(result);
                                result.percentage += results.percentage;
                                getSubjectScoreResponse1.result.add(result);
                            } else {
                                // The first time a subject appears, the parsed Result object
                                // itself is stored, so later CAs add into that object. Its term is
                                // overwritten with the term passed to this method.
                                results.term = term;
                                getSubjectScoreResponse1.result.add(results);
                            }

                        }

                    }

                    // average over the number of CAs with results
                    for (GetStudentReportResultResponse.Result result : getSubjectScoreResponse1.result) {
                        // Each subject total is divided by the same count, caResponseList2.size(),
                        // so with two CAs that had results Maths 130 becomes 65. When that count
                        // is 0 the result list is already empty, so the check only guards against
                        // division by zero.
                        if (caResponseList2.size() != 0) {
                            result.percentage = result.percentage / caResponseList2.size();
                        }
                    }

                    re1.setData(getSubjectScoreResponse1);
                    re1.setStatusCode(200);
                    // The merged report is turned back into JSON so onPostExecute can parse it
                    // with the same TypeToken as a direct server reply. This step returns JSON
                    // rather than "error", so the listener receives status 200 even when every CA
                    // request failed.
                    return new Gson().toJson(re1);


                }

                // Linear search that returns the first entry whose subject equals the given one,
                // or null. It returns the live element from the list, so the caller changes it in
                // place.
                private GetStudentReportResultResponse.Result localContaineResult(List<GetStudentReportResultResponse.Result> listResult, GetStudentReportResultResponse.Result result) {
                    for (GetStudentReportResultResponse.Result result1 : listResult) {
                        if (result1.subject.equals(result.subject))
                            return result1;
                    }
                    return null;
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<GetStudentReportResultResponse> getAbsentNoteResponse = new BaseResponse<>();
                        getAbsentNoteResponse.setStatusCode(1);

                        onFinishedListener.onFinishedListener(getAbsentNoteResponse);
                    } else {
                        Gson gson = new Gson();
                        Type baseTokenResponseType = new TypeToken<BaseResponse<GetStudentReportResultResponse>>() {
                        }.getType();
                        BaseResponse<GetStudentReportResultResponse> apiResponse = gson.fromJson(result, baseTokenResponseType);

                        onFinishedListener.onFinishedListener(apiResponse);
                    }
                }
            });
        }

        public static void getMessagesRooms(Context context, String type, boolean showProgress, OnFinishedListener<BaseResponse<List<GetMessagesRoomResponse>>> onFinishedListener) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

            Headers headers = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            HttpUrl url = HttpUrl.parse("https://portal.example/api/messages/students/users").newBuilder()
                    .addQueryParameter("type", type)
                    .build();

            String authURL = url
                    .toString();

            AsyncTools.apiAsyncProgress(context, showProgress, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {

                    SharedPreferenceManager prefManager = new SharedPreferenceManager(context);
                    return new ServerApi().sendGetRequest(context, headers, authURL);

                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetMessagesRoomResponse>> getMessagesRoomResponseBaseResponse = new BaseResponse<>();
                        getMessagesRoomResponseBaseResponse.setStatusCode(1);

                        onFinishedListener.onFinishedListener(getMessagesRoomResponseBaseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type baseTokenResponseType = new TypeToken<BaseResponse<List<GetMessagesRoomResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetMessagesRoomResponse>> apiResponse = gson.fromJson(result, baseTokenResponseType);

                        onFinishedListener.onFinishedListener(apiResponse);
                    }
                }
            });
        }

        /**
         * Requests the same all/staff URL as getAllTeachers but parses each element as
         * GetMessagesRoomResponse and passes the caller's showProgress through.
         */
        public static void getAllStaff(Context context, boolean showProgress, OnFinishedListener<BaseResponse<List<GetMessagesRoomResponse>>> onFinishedListener) {

            HttpUrl url = HttpUrl.parse("https://portal.example/api/all/staff").newBuilder()
                    .build();

            String authURL = url
                    .toString();

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

            Headers headers = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, showProgress, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {

                    SharedPreferenceManager prefManager = new SharedPreferenceManager(context);
                    return new ServerApi().sendGetRequest(context, headers, authURL);

                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetMessagesRoomResponse>> getMessagesRoomResponseBaseResponse = new BaseResponse<>();
                        getMessagesRoomResponseBaseResponse.setStatusCode(1);

                        onFinishedListener.onFinishedListener(getMessagesRoomResponseBaseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type baseTokenResponseType = new TypeToken<BaseResponse<List<GetMessagesRoomResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetMessagesRoomResponse>> apiResponse = gson.fromJson(result, baseTokenResponseType);

                        onFinishedListener.onFinishedListener(apiResponse);
                    }
                }
            });

        }

        public static void getGroupMessage(Context context, String classId, OnFinishedListener<BaseResponse<List<GetMessagesResponse>>> onFinishedListener) {

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

            Headers headers = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            HttpUrl url = HttpUrl.parse("https://portal.example/api/get/messages/group/" + classId).newBuilder()
                    .build();

            String authURL = url
                    .toString();

            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {

                    SharedPreferenceManager prefManager = new SharedPreferenceManager(context);
                    return new ServerApi().sendGetRequest(context, headers, authURL);

                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetMessagesResponse>> getMessagesRoomResponseBaseResponse = new BaseResponse<>();
                        getMessagesRoomResponseBaseResponse.setStatusCode(1);

                        onFinishedListener.onFinishedListener(getMessagesRoomResponseBaseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type baseTokenResponseType = new TypeToken<BaseResponse<List<GetMessagesResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetMessagesResponse>> apiResponse = gson.fromJson(result, baseTokenResponseType);

                        onFinishedListener.onFinishedListener(apiResponse);
                    }
                }
            });

        }

        /**
         * The listener comes before the showLoading flag in this signature. The query string is
         * written by hand and gives the same URL as getMessagesRooms with type "daily", but the
         * reply is parsed as GetStudentsForChatResponse elements.
         */
        public static void getStudentForChat(Context context, OnFinishedListener<BaseResponse<List<GetStudentsForChatResponse>>> onFinishedListener, boolean showLoading) {

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

            Headers headers = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, showLoading, new AsyncTools.AsyncCallBack() {

                @Override
                public String doInBackgroundCallback() {

                    SharedPreferenceManager prefManager = new SharedPreferenceManager(context);
                    return new ServerApi().sendGetRequest(context, headers, "https://portal.example/api/messages/students/users" + "?type=daily");

                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetStudentsForChatResponse>> getStudentsForChatResponseBaseResponse = new BaseResponse<>();
                        getStudentsForChatResponseBaseResponse.setStatusCode(1);

                        onFinishedListener.onFinishedListener(getStudentsForChatResponseBaseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type baseTokenResponseType = new TypeToken<BaseResponse<List<GetStudentsForChatResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetStudentsForChatResponse>> apiResponse = gson.fromJson(result, baseTokenResponseType);

                        onFinishedListener.onFinishedListener(apiResponse);
                    }
                }
            });

        }

        public static void getGateAttendances(Context context, String startDate, String endDate, int sessionId, int sectionId, String studentId, int limit, String teacherId, int termId, OnFinishedListener<BaseResponse<List<GetAttendanceResponse>>> onFinishedListener) {

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

            // Accept is set here, and sendGetRequest appends another Accept with the same value,
            // so the request carries two identical Accept headers.
            Headers headers = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .add("Accept", CONTENT_TYPE_VALUE)
                    .build();

            HttpUrl.Builder urlBuilder = HttpUrl.parse("https://portal.example/api/attendance/student/gate").newBuilder();

            // TextUtils.isEmpty is true for both null and "", so either value leaves the date
            // parameter out.
            if (!TextUtils.isEmpty(startDate)) {
                urlBuilder.addQueryParameter("start_date", startDate);
            }

            if (!TextUtils.isEmpty(endDate)) {
                urlBuilder.addQueryParameter("end_date", endDate);
            }

            // -1 means no filter; any other value, including 0, is sent as its decimal text.
            if (sessionId != -1) {
                urlBuilder.addQueryParameter("session_id", "" + sessionId);
            }

            if (termId != -1) {
                urlBuilder.addQueryParameter("term_id", "" + termId);

            }


            // The HttpUrl returned by build() is discarded. authURL comes from the builder's own
            // toString, which renders everything added so far.
            urlBuilder.addQueryParameter("limit", "" + limit)


                    .build();

            String authURL = urlBuilder
                    .toString();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {

                    return new ServerApi().sendGetRequest(context, headers, authURL);

                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetAttendanceResponse>> attendanceResponseBaseResponse = new BaseResponse<>();
                        attendanceResponseBaseResponse.setStatusCode(1);

                        onFinishedListener.onFinishedListener(attendanceResponseBaseResponse);
                    } else {
                        Gson gson = new Gson();
                        Type baseTokenType = new TypeToken<BaseResponse<List<GetAttendanceResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetAttendanceResponse>> baseResponse = gson.fromJson(result, baseTokenType);

                        onFinishedListener.onFinishedListener(baseResponse);
                    }
                }
            });

        }


    }

    /**
     * Single callback for the async helpers. It is called from onPostExecute with either the
     * parsed reply or a local object whose status code is 1.
     */
    public interface OnFinishedListener<T> {
        void onFinishedListener(T data);
    }

    /**
     * Nothing runs until the Observable is subscribed, and the request runs on whatever scheduler
     * the subscriber uses. A failed request yields an empty list rather than an error. A parsed
     * response yields getData(), or an empty list when it is missing.
     */
    public static Observable<List<com.cyvaren.app.security.Student>> searchStudent(Context context, String searchString, int limit) {

        // fromCallable defers the work until subscription and forwards anything call() throws,
        // such as a Gson parse exception, to the subscriber's onError.
        return Observable.fromCallable(new Callable<List<com.cyvaren.app.security.Student>>() {
            @Override
            public List<com.cyvaren.app.security.Student> call() throws Exception {

                // The token is read here, inside call(), so each subscription uses the token
                // current at that moment.
                SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

                Headers headers = new Headers.Builder()
                        .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                        .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                        .build();

                String authURL = HttpUrl.parse("https://portal.example/api/students/data").newBuilder()
                        .addQueryParameter("limit", String.valueOf(limit))
                        .addQueryParameter("search", searchString)
                        .build()
                        .toString();

                String result = new ServerApi().sendGetRequest(context, headers, authURL);

                // The argument 1 is only an initial capacity; the returned list is empty.
                if (result.equals("error"))
                    return new ArrayList<>(1);
                else {
                    Gson gson = new Gson();
                    Type baseTokenType = new TypeToken<BaseResponse<List<com.cyvaren.app.security.Student>>>() {
                    }.getType();
                    BaseResponse<List<com.cyvaren.app.security.Student>> baseResponse = gson.fromJson(result, baseTokenType);

                    // Gson returns null for an empty body, and a reply can lack data, so both
                    // cases yield an empty list rather than null.
                    if (baseResponse == null || baseResponse.getData() == null)
                        return new ArrayList<>(1);
                    return baseResponse.getData();
                }


            }
        });


    }

    /**
     * Looks up the registration fee status for a username and sends only the content type header,
     * with no authorization. The reply is parsed as a top-level GetRegistrationFee, not inside a
     * BaseResponse.
     */
    public static void getRegistrationFee(Context context, String username, OnFinishedListener<GetRegistrationFee> onFinishedListener) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

        Headers headers = new Headers.Builder()
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();

        HttpUrl url = HttpUrl.parse("https://portal.example/api/registration/fee").newBuilder()
                .addQueryParameter("username", username)
                .addQueryParameter("type", "status")
                .build();

        String authURL = url
                .toString();

        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {

            @Override
            public String doInBackgroundCallback() {
                SharedPreferenceManager prefManager = new SharedPreferenceManager(context);
                return new ServerApi().sendGetRequest(context, headers, authURL);
            }

            @Override
            public void onPostExecute(String result) {
                // GetRegistrationFee has its own setStatusCode, so a failure is reported the same
                // way as for BaseResponse replies, with status 1.
                if (result.equals("error")) {
                    GetRegistrationFee getRegistrationFee = new GetRegistrationFee();
                    getRegistrationFee.setStatusCode(1);

                    onFinishedListener.onFinishedListener(getRegistrationFee);
                } else {
                    Gson gson = new Gson();
                    Type baseTokenResponseType = new TypeToken<GetRegistrationFee>() {
                    }.getType();
                    GetRegistrationFee apiResponse = gson.fromJson(result, baseTokenResponseType);

                    onFinishedListener.onFinishedListener(apiResponse);
                }
            }
        });

    }


    /**
     * Builds the same gate attendance URL as Teacher.getGateAttendances under the same filter
     * rules, with a classId parameter where that version takes sectionId, and sends it through a
     * local ServerApi instance.
     */
    public static void getGateAttendances(Context context, String startDate, String endDate, int sessionId, int classId, String studentId, int limit, String teacherId, int termId, OnFinishedListener<BaseResponse<List<GetAttendanceResponse>>> onFinishedListener) {

        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

        Headers headers = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .add("Accept", CONTENT_TYPE_VALUE)
                .build();

        HttpUrl.Builder urlBuilder = HttpUrl.parse("https://portal.example/api/attendance/student/gate").newBuilder();

        if (!TextUtils.isEmpty(startDate)) {
            urlBuilder.addQueryParameter("start_date", startDate);
        }

        if (!TextUtils.isEmpty(endDate)) {
            urlBuilder.addQueryParameter("end_date", endDate);
        }

        if (sessionId != -1) {
            urlBuilder.addQueryParameter("session_id", "" + sessionId);
        }

        if (termId != -1) {
            urlBuilder.addQueryParameter("term_id", "" + termId);

        }


        urlBuilder.addQueryParameter("limit", "" + limit)
                .build();

        String authURL = urlBuilder
                .toString();
        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                ServerApi s = new ServerApi();

                return s.sendGetRequest(context, headers, authURL);

            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals("error")) {
                    BaseResponse<List<GetAttendanceResponse>> attendanceResponseBaseResponse = new BaseResponse<>();
                    attendanceResponseBaseResponse.setStatusCode(1);

                    onFinishedListener.onFinishedListener(attendanceResponseBaseResponse);
                } else {
                    Gson gson = new Gson();
                    Type baseTokenType = new TypeToken<BaseResponse<List<GetAttendanceResponse>>>() {
                    }.getType();
                    BaseResponse<List<GetAttendanceResponse>> baseResponse = gson.fromJson(result, baseTokenType);

                    onFinishedListener.onFinishedListener(baseResponse);
                }
            }
        });

    }

    /**
     * Reads gate attendance from the general attendance endpoint. The optional filters follow the
     * same empty and -1 rules as getGateAttendances, and type=gate is appended last.
     */
    public static void getStudentGateAttendances(Context context, String startDate, String endDate, int sessionId, int termId, int limit, OnFinishedListener<BaseResponse<List<GetGateAttendance>>> onFinishedListener) {

        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

        Headers headers = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .add("Accept", CONTENT_TYPE_VALUE)
                .build();

        HttpUrl.Builder urlBuilder = HttpUrl.parse("https://portal.example/api/attendance").newBuilder();

        if (!TextUtils.isEmpty(startDate)) {
            urlBuilder.addQueryParameter("start_date", startDate);
        }

        if (!TextUtils.isEmpty(endDate)) {
            urlBuilder.addQueryParameter("end_date", endDate);
        }

        if (sessionId != -1) {
            urlBuilder.addQueryParameter("session_id", "" + sessionId);
        }

        if (termId != -1) {
            urlBuilder.addQueryParameter("term_id", "" + termId);

        }


        urlBuilder.addQueryParameter("limit", "" + limit)
                .build();

        urlBuilder.addQueryParameter("type", "gate");


        String authURL = urlBuilder
                .toString();
        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                ServerApi s = new ServerApi();

                return s.sendGetRequest(context, headers, authURL);

            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals("error")) {
                    BaseResponse<List<GetGateAttendance>> attendanceResponseBaseResponse = new BaseResponse<>();
                    attendanceResponseBaseResponse.setStatusCode(1);

                    onFinishedListener.onFinishedListener(attendanceResponseBaseResponse);
                } else {
                    Gson gson = new Gson();
                    Type baseTokenType = new TypeToken<BaseResponse<List<GetGateAttendance>>>() {
                    }.getType();
                    BaseResponse<List<GetGateAttendance>> baseResponse = gson.fromJson(result, baseTokenType);

                    onFinishedListener.onFinishedListener(baseResponse);
                }
            }
        });

    }

    /**
     * Uploads one fingerprint attendance record for a student and returns nothing to the caller. A
     * saved record triggers onAttandanceSaved on a VerifyUserActivity context; a failed one is
     * stored locally through AttendanceDao.
     */
    public static void saveGateAttendance(Context context, com.cyvaren.app.security.Student studentAttendance, String status, boolean showLoading, long time) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

        Headers headers = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + sharedPreferenceManager.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .build();

        // Base64.DEFAULT inserts line breaks into long output and ends with a newline. The text is
        // added below with addEncoded, which puts it into the form without further
        // percent-encoding, unlike the other fields.
        String finger = Base64.encodeToString(studentAttendance.fingerprint, Base64.DEFAULT);
        RequestBody body;
        // time is in milliseconds and is sent as whole seconds, so 12345678 becomes
        // unix_date_time=12345. The finger field is always right, and the student id is sent as
        // its text form.
        body = new FormBody.Builder()
                .add("status", status)
                .add("student_id", studentAttendance.student_id + "")
                .add("finger", "right")
                .add("unix_date_time", String.valueOf(time / 1000))

                .addEncoded("finger_print", finger)
                .build();

        String authURL = HttpUrl.parse("https://portal.example/api/gate/attendance/thumb").newBuilder()
                .build()
                .toString();

        AsyncTools.apiAsyncProgress(context, showLoading, new AsyncTools.AsyncCallBack() {

            @Override
            public String doInBackgroundCallback() {


                return new ServerApi().sendPostRequest(context, authURL, headers, body);

            }

            // Any failed upload, whether it gets no response, the body cannot be read or the server
            // refuses it, is queued locally instead of being reported back. Only a saved one is
            // reported to the gate screen.
            @Override
            public void onPostExecute(String result) {
                // Parsing runs before the checks, so a reply that is not a JSON object, including
                // the "error" marker itself, ends as a null reply instead of an exception;
                // JsonSyntaxException is a JsonParseException and is caught here.
                BaseResponse reply = null;
                try {
                    reply = new Gson().fromJson(result, BaseResponse.class);
                } catch (JsonParseException e) {
                    reply = null;
                }
                if (result.equals("error") || reply == null || !reply.isOk()) {
                    saveAttendanceOnFail();
                } else {
                    Log.i("ATTENDANCE", "ATTENDANCE MARKED :" + status);
                    // Only a VerifyUserActivity context is told about the save; any other context
                    // gets just the log line above.
                    if (context instanceof com.cyvaren.app.security.VerifyUserActivity) {
                        ((com.cyvaren.app.security.VerifyUserActivity) context).onAttandanceSaved();
                    }

                }
            }

            // stores the attendance locally when the upload failed
            private void saveAttendanceOnFail() {

                // The stored record holds the whole Student object passed to saveGateAttendance,
                // the status and the millisecond time, not the seconds value that was posted.
                Attendance attendance = new Attendance();
                attendance.student = studentAttendance;
                attendance.status = status;
                attendance.timeStamp = time;

                (new Thread(() -> {
                    // The database work runs on a new plain thread so it does not hold up the
                    // thread running onPostExecute. Nothing waits for the save or reports its
                    // outcome.
                    AttendanceDao attendanceDao = StudentDatabase.getDatabase(context).getAttendanceDao();

                    attendanceDao.getAttendances();
                    attendanceDao.saveAttendance(attendance);
                })).start();
            }
        });

    }


}
