/*
 * Lets a staff member send a clock-in, clock-out or absence record tagged with the device's
 * location. onCreate starts a LocationService whose callback fills latitude and longitute, and a
 * send goes ahead only when both are non-empty; otherwise the user is sent to GPS settings or told
 * no location was found. Three toggle views share the position field (0 clock-in, 1 clock-out, 2
 * absent), and the send button maps position to a status, asking for a reason first when absent.
 * makeApiCallForStaffStatus posts an Attendance with a URL-encoded timestamp. If the server
 * reports no connection, the same data is queued as a WorkManager job that waits for a network.
 */
package com.cyvaren.app.teacher.menu.item.attendance.tabs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.StaffAttendanceWorker;
import com.cyvaren.app.server.model.request.Attendance;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.teacher.LocationService;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StaffAttendanceFragment extends Fragment {
    /**
     * Both coordinates stay null until the LocationService callback stores them, so sending is
     * refused before then.
     */
    private String longitute;
    private String latitude;
    /**
     * Selected option: 0 clock-in, 1 clock-out, 2 absent. It is also read when a response arrives
     * to pick the success dialog, and is reset to 0 after success.
     */
    private int position;
    private View mainContainer;
    private TextView clockIn;
    private TextView clockOut;
    private TextView absent;
    private View sendAttendance;
    private RecyclerView recyclerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LocationService(getActivity(), new LocationService.OnLocDone() {
            @Override
            public void onLocDone(String latidude, String longtude) {
                StaffAttendanceFragment.this.latitude = latidude;
                StaffAttendanceFragment.this.longitute = longtude;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stuff_attendance_fragement, container, false);

        mainContainer = view.findViewById(R.id.main_container);
        sendAttendance = view.findViewById(R.id.send_attendance);
        clockIn = view.findViewById(R.id.clock_in);
        clockOut = view.findViewById(R.id.clock_out);
        absent = view.findViewById(R.id.absent);
        // Pre-selects clock-in to match the initial position of 0.
        clockIn.setSelected(true);
        clockIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the option already chosen does nothing; otherwise the three selected
                // states are set so exactly one is on.
                if (position != 0) {
                    position = 0;
                    clockIn.setSelected(true);
                    clockOut.setSelected(false);
                    absent.setSelected(false);

                }
            }
        });

        clockOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position != 1) {
                    position = 1;
                    clockIn.setSelected(false);
                    clockOut.setSelected(true);
                    absent.setSelected(false);
                }
            }
        });

        absent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position != 2) {
                    position = 2;
                    clockIn.setSelected(false);
                    clockOut.setSelected(false);
                    absent.setSelected(true);
                }
            }
        });

        sendAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These are the status strings sent to the server. Clock-in and clock-out carry an
                // empty message, while absent waits for the dialog to supply one.
                switch (position) {
                    case 0: {
                        makeApiCallForStaffStatus("clock-in", "");
                        break;
                    }
                    case 1: {
                        makeApiCallForStaffStatus("clock-out", "");
                        break;
                    }
                    case 2: {
                        showAbsentReasonDialog();
                        break;
                    }
                }
            }
        });


        return view;
    }

    private void showAbsentReasonDialog() {
        // Inflated without a parent, as the AlertDialog hosts the view.
        View absentView = LayoutInflater.from(getActivity()).inflate(R.layout.absent_reasong_message_layout, null);
        EditText reasonText = absentView.findViewById(R.id.absentReasonEditText);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton("Send Notes", (DialogInterface dialog1, int which) -> {
                    String reason = reasonText.getText().toString();
                    // TextUtils.isEmpty only rejects null or zero length, so a reason of two
                    // spaces passes and is sent.
                    if (!TextUtils.isEmpty(reason)) {
                        makeApiCallForStaffStatus("absent", reason);
                        dialog1.dismiss();

                    } else {
                        Toast.makeText(getActivity(), "Please provide absent reason", Toast.LENGTH_SHORT).show();
                    }
                }).setView(absentView).setTitle("Absent Reason")
                .create();
        dialog.show();
    }


    private void makeApiCallForStaffStatus(String status, String message) {

        // Both coordinates must be non-empty before anything is sent; the else branch tells the
        // user which part is missing.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitute)) {
            // Calendar.getInstance with a locale still uses the default time zone, so this is the
            // current instant; only fullDateFormat decides the text.
            String dateTime = Constants.fullDateFormat.format(Calendar.getInstance(Locale.FRANCE).getTime());
            try {
                // URL-encoding turns, for example, a space into "+" and ":" into "%3A". Every Java
                // platform supports UTF-8, so the catch leaves the raw text only in theory.
                dateTime = URLEncoder.encode(dateTime, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Attendance attendance = new Attendance(status, dateTime, latitude, longitute, message);
            new ShowDialog(getActivity()).show(true);
            ApiInterface interfaces = APIClient.getClient().create(ApiInterface.class);
            interfaces.addStaffAttendance(Constants.getHeaders(), attendance).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    // Skips all UI work when the answer arrives after the fragment has left its
                    // activity.
                    if (getActivity() == null) {
                        return;
                    }
                    new ShowDialog(getActivity()).hide(true);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isNoConnection()) {
                                showResponseDialog("Poor Internet!", "Could not submit attendance to server due to poor Internet.\nAttendance has been locally saved. App will automatically retry when Internet is restored. Thanks.");
                                // Queues the same status, message and current coordinates for
                                // WorkManager; the queued record gets a new timestamp taken when
                                // it is scheduled.
                                scheduleWorkForSyncStudentData(status, message, latitude,longitute);
                            } else if (response.body().isOk()) {
                                // Only clock-in and clock-out get a dialog; an absent record shows
                                // just the server's toast. The toggles then return to clock-in.
                                if (position == 0) {
                                    showResponseDialog("clock-in", "You have successfully clocked-in");
                                } else if (position == 1) {
                                    showResponseDialog("clock-out", "You have successfully clocked out");
                                }
                                position = 0;
                                clockIn.setSelected(true);
                                clockOut.setSelected(false);
                                absent.setSelected(false);
                                Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();

                            } else if (response.body().isLogout() && response.body().getSchool_name() != null) {
                                // A logout with a school name shows a popup, a plain logout ends
                                // the session, and any other failure shows the server message in a
                                // dialog.
                                Tools.showPopupSuccess(response.body(), getActivity());
                            } else if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            } else {
                                showResponseDialog("Error", response.body().getMessage());
                            }
                        }
                    } else {
                        BaseResponse baseResponse = null;
                        try {
                            // Parses the error body as a BaseResponse. If Gson throws
                            // JsonParseException, baseResponse stays null and the toast falls back
                            // to the HTTP status message.
                            baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getActivity(), baseResponse != null ? baseResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    if (getActivity() == null) {
                        return;
                    }
                    new ShowDialog(getActivity()).hide(true);
                    // The "" prefix makes a throwable with no message show the text "null" rather
                    // than fail.
                    Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // GPS being off is treated as the cause of a missing fix; with GPS on, the only
            // message is that no location was found.
            if (!checkGPSState()) {
                showEnableGPSDialog("Enable GPS", "Enable the GPS location on your device to capture your attendance");
            } else {
                showResponseDialog("Error", "No Location Found");

            }
        }
    }

    private void showResponseDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // A single Ok button that only closes the dialog.
        builder.setNegativeButton("Ok", (dialog, which) -> dialog.dismiss());
        builder.create();
        builder.show();
    }

    private void showEnableGPSDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // Here the negative button opens the system location settings and the positive one
        // cancels. Location is not rechecked on return, so the user must press send again.
        builder.setNegativeButton("Enable GPS", (dialog, which) -> {
            dialog.dismiss();
            Intent gpsOptionsIntent = new Intent(
                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(gpsOptionsIntent);
        }).setPositiveButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        });

        builder.create();
        builder.show();

    }

    private void showEditDialog() {
        // Builds a full-screen popup with a transparent background, focusable so its EditText can
        // take input and closable by touching outside.
        PopupWindow popupl = new PopupWindow(getActivity());
        popupl.setAnimationStyle(R.style.MyAniam);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.sruff_reason_dialog, null, false);
        popupl.setContentView(view);
        popupl.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupl.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupl.setOutsideTouchable(true);
        popupl.setFocusable(true);
        popupl.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        EditText edit = view.findViewById(R.id.editText);
        TextView send = view.findViewById(R.id.textView10);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        try {
            popupl.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
        } catch (WindowManager.BadTokenException e) {
            // Thrown when the window token is no longer valid; the popup is then simply not shown.
            e.printStackTrace();
        }
    }


    /**
     * Builds the worker's input from the stored access token plus status, date_time, latitude,
     * longitude and message.
     */
    private void scheduleWorkForSyncStudentData(String status, String message, String latitude,String longitude) {
        SharedPreferenceManager pref = new SharedPreferenceManager(getActivity());

        String dateTime = Constants.fullDateFormat.format(Calendar.getInstance(Locale.FRANCE).getTime());
        try {
            dateTime = URLEncoder.encode(dateTime, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String,Object> dataMap = new HashMap<>();
        dataMap.put("status",status);
        dataMap.put("date_time",dateTime);
        dataMap.put("latitude",latitude);
        dataMap.put("longitude",longitude);
        dataMap.put("message",message);

        // The job runs only once a network connection exists, and StaffAttendanceWorker then
        // receives inputData.
        Constraints constraints =new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        Data inputData=new Data.Builder().putString("accesstoken", pref.getAccessToken()).putAll(dataMap).build();
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(StaffAttendanceWorker.class).setConstraints(constraints).setInputData(inputData).build();
        WorkManager.getInstance().enqueue(workRequest);
    }

    private boolean checkGPSState() {
        // Checks only the GPS provider, so with GPS off the enable prompt appears even if another
        // location source is on.
        return ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

}
