/*
 * WorkManager job that posts staff attendance to the server. doWork turns the input data into a
 * string map and removes the access token from it. syncStaffAttendanceData then sends the rest as
 * JSON, with the token in a bearer header.
 */
package com.cyvaren.app.server;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class StaffAttendanceWorker extends Worker {

    Context context;
    public StaffAttendanceWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public Result doWork() {

        String accesstoken = getInputData().getString("accesstoken");

        Map<String, Object> map2 =  getInputData().getKeyValueMap();
        Map<String, String> map = new HashMap<>();
        // Each input value is stored in its toString form, so numbers reach the JSON as text: 5
        // becomes "5".
        for (String key : map2.keySet()) {
            map.put(key,map2.get(key).toString());
        }

        // The token goes in the authorization header, not in the body.
        map.remove("accesstoken");

        String status = syncStaffAttendanceData(map,accesstoken);

        // Only the literal reply "error" triggers a retry; null or any other reply ends the job as
        // a success.
        if (status != null && status.equals("error")){
            return Result.retry();
        }else {
            return Result.success();
        }


    }


    private String syncStaffAttendanceData(Map<String, String> staffAttendanceClone, String accesstoken) {

        String json = new Gson().toJson(staffAttendanceClone);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Headers headers = new Headers.Builder()
                .add("authorization","Bearer " + accesstoken)
                .add("content-type","application/json")
                .build();
        ServerApi serverApi = new ServerApi();
        return serverApi.sendPostRequest(context, "https://school-api.example/api/attendance/staff", headers, requestBody);

    }

}
