/*
 * WorkManager job that uploads student attendance saved locally but not yet synced. doWork loads
 * the pending request from SharedPreferenceManager and posts it with sendRequest. The stored copy
 * is cleared only when the reply is not "error", so a retry still finds the data.
 */
package com.cyvaren.app.server;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyvaren.app.Constants;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.request.StudentAttendanceRequest;
import com.google.gson.Gson;

import okhttp3.Headers;
import okhttp3.RequestBody;

public class StudentAttendanceWorker extends Worker {

    Context context;
    public StudentAttendanceWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public Result doWork() {

        String accesstoken = getInputData().getString("accesstoken");
        SharedPreferenceManager pref = new SharedPreferenceManager(context);
        StudentAttendanceRequest attendanceRequest = pref.getUnSyncStudentAttendeceData();

        if (attendanceRequest != null) {

            String status = sendRequest(attendanceRequest, accesstoken);

            // String.valueOf keeps Log.v from receiving a null message when status is null.
            Log.v("WOKERRESPONSE",String.valueOf(status));

            // An "error" reply asks WorkManager to run the job again with the stored data
            // untouched; any other reply, null included, counts as delivered.
            if (status != null && status.equals("error")) {
                return Result.retry();
            } else {
                pref.clearStudentAttendeceData();
                return Result.success();
            }
        } else {
            // Nothing is pending, but clearing still runs before the job reports success.
            pref.clearStudentAttendeceData();
            return Result.success();
        }
    }

    /**
     * Serializes the whole request with Gson, posts it with a bearer token and returns ServerApi's
     * reply string unchanged.
     */
    public String sendRequest(StudentAttendanceRequest attendanceRequest, String accesstoken) {
        String json = new Gson().toJson(attendanceRequest);
        RequestBody requestBody = RequestBody.create(Constants.JSON, json);
        Headers headers = new Headers.Builder()
                .add("authorization", "Bearer " + accesstoken)
                .add("content-type", "application/json")
                .build();
        ServerApi serverApi = new ServerApi();
        return serverApi.sendPostRequest(context, "https://school-api.example/api/attendance/student", headers, requestBody);
    }


}
