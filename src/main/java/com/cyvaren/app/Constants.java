package com.cyvaren.app;

import android.annotation.SuppressLint;
import android.content.Context;

import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;

/**
 * Values shared across screens: the application context, the request headers, the date formats
 * and the JSON media type.
 */
public class Constants {

    /**
     * The application context, set by the first screens that start.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context context;

    /**
     * Action of the broadcast that tells open chat screens a chat push arrived.
     */
    public static final String push_receiver = "com.cyvaren.app.push_receiver";

    /**
     * Body type for JSON request bodies; the charset makes OkHttp encode string bodies as UTF-8.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Locale.US keeps ASCII digits and English month and AM/PM names whatever the device language,
     * so text from the server parses the same on every device.
     */
    public static final SimpleDateFormat yearMonthDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * hh runs 01 to 12, so the trailing "a" (AM or PM) is what tells morning from evening.
     */
    public static final SimpleDateFormat fullDateFormatPMAM = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
    public static final SimpleDateFormat dateNumberFormat = new SimpleDateFormat("dd", Locale.US);
    public static final SimpleDateFormat yearFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);

    /**
     * Fee items picked on the fee screen, handed on to the payment screen.
     */
    public static ArrayList<GetSchoolFeeResponse.Item> staticArrayList = new ArrayList<>();

    /**
     * Headers of a JSON request that carries the session token.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = getHeadersFile();
        // Starts from the upload headers, so it carries Accept and the bearer token as well.
        headers.put("content-type", "application/json");
        return headers;
    }

    /**
     * Headers of a JSON request made before login.
     */
    public static Map<String, String> getHeadersWithoutToken() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("content-type", "application/json");
        return headers;
    }

    /**
     * Headers of a multipart upload: the token, without a JSON content type.
     */
    public static Map<String, String> getHeadersFile() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        // The token is read on every call through Constants.context, which must already be set;
        // CyvaRenApp.onCreate sets it.
        headers.put("authorization", "Bearer " + new SharedPreferenceManager(context).getAccessToken());
        return headers;
    }
}
