/*
 * Builds an absence-note form: it shows the logged-in user's name, avatar, class and division from
 * saved login info, and lets the user choose a leave date, a resumption date and a reason before
 * sending them through addAbsentNote. Both date listeners and the reason picker feed updateLabel,
 * which refreshes the labels, caches the formatted strings and Date values, and reveals the send
 * button once all three inputs exist. The send handler blocks a resumption date that is not after
 * the leave date, then posts the note and reacts to the server flags. onCreate must run before
 * onCreateView, because it builds the date format and the dropdown data that the handlers use.
 */
package com.cyvaren.app.parent.menu.items.note;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoteFragment extends Fragment {

    private TextView leaveDate, resumptionDate, reasonContainer, sendBtn, userName, classField, divisionField;
    private View mainContainer;
    private ImageView userIcon;

    /**
     * Each calendar stays null until its picker is first opened or a date is set, so opening a
     * picker and cancelling still leaves a calendar holding the current date.
     */
    Calendar leaveDateCalendar = null;
    Calendar resumptionDateCalendar = null;
    /**
     * The reason is null until a list entry is tapped; for "Other Reasons" it holds that label
     * until free text replaces it.
     */
    String reason = null;
    private ListPopupWindow popupWindow;
    /**
     * Built in onCreate with one map per entry of values, keyed "Title", so a list position
     * indexes values directly.
     */
    List<HashMap<String, String>> data;
    String[] values = {"Sick", "Travel", "Not Available", "Other Reasons"};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.note_fragment, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(view1 -> {
            getActivity().onBackPressed();
        });
        userIcon = view.findViewById(R.id.user_image);
        userName = view.findViewById(R.id.user_name_field);
        classField = view.findViewById(R.id.class_field);
        divisionField = view.findViewById(R.id.division_field);
        sendBtn = view.findViewById(R.id.send_btn);
        mainContainer = view.findViewById(R.id.main_container);

        leaveDate = view.findViewById(R.id.textView52);
        resumptionDate = view.findViewById(R.id.textView53);
        reasonContainer = view.findViewById(R.id.textView54);

        SharedPreferenceManager instance = new SharedPreferenceManager(getActivity());
        LoginResponse loginResponse = instance.getUserInfo().getData();
        // A "%s" format prints "null" rather than throwing when the stored name is missing.
        userName.setText(String.format("%s", loginResponse.getFullName()));
        Picasso.get().load(loginResponse.getAvatar()).transform(new CircleTransform()).into(userIcon);

        classField.setText(String.format("Class: %s", loginResponse.getClassField()));
        divisionField.setText(String.format("Division/Arm: %s", loginResponse.getDivisionArm()));

        leaveDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first open starts the picker at today; later opens start at the last chosen
                // date, because the listener replaces this calendar.
                if (leaveDateCalendar == null) {
                    leaveDateCalendar = Calendar.getInstance();
                }
                // Adding zero days leaves min at the current moment, so the picker refuses any day
                // before today.
                Calendar min = Calendar.getInstance();
                min.add(Calendar.DAY_OF_MONTH, 0);

                DatePickerDialog dialog = new DatePickerDialog(getActivity(), leaveDateListener, leaveDateCalendar
                        .get(Calendar.YEAR), leaveDateCalendar.get(Calendar.MONTH),
                        leaveDateCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMinDate(min.getTimeInMillis());
                dialog.show();
            }
        });
        resumptionDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resumptionDateCalendar == null) {
                    resumptionDateCalendar = Calendar.getInstance();
                }
                Calendar min = Calendar.getInstance();
                min.add(Calendar.DAY_OF_MONTH, 0);

                DatePickerDialog dialog = new DatePickerDialog(getActivity(), resumptionDateListener, resumptionDateCalendar
                        .get(Calendar.YEAR), resumptionDateCalendar.get(Calendar.MONTH),
                        resumptionDateCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMinDate(min.getTimeInMillis());
                dialog.show();
            }
        });
        reasonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while the list is showing closes it; otherwise showListMenu builds and
                // shows a fresh popup.
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        showListMenu(view);
                    }
                } else {
                    showListMenu(view);
                }
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                // b stays true unless both date strings exist and the resumption Date is not after
                // the leave Date; a ParseException skips the comparison and leaves b true.
                boolean b = true;
                if (!TextUtils.isEmpty(leaveDateStr) && !TextUtils.isEmpty(resumptionDateStr)) {
                    try {
                        sdf.parse(resumptionDateStr);
                        sdf.parse(leaveDateStr);
                        // The Dates carry the time of day at which each was picked, so two picks
                        // on the same calendar day pass only if the resumption date was picked
                        // later. Example: leave on day 10 and resumption on day 9 gives toDate
                        // before fromDate, so b becomes false and the error dialog shows.
                        if (!toDate.after(fromDate)) {
                            b = false;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                if (b) {
                    ShowDialog showDialog = new ShowDialog(getActivity());
                    showDialog.show(true);
                    // Both calendars are dereferenced here; updateLabel makes the send button
                    // visible only after the reason and both calendars are set. Dates go out in
                    // the yyyy-MM-dd form built in onCreate.
                    APIClient.getClient().create(ApiInterface.class).addAbsentNote(Constants.getHeaders(), reason, simpleDateFormat.format(leaveDateCalendar.getTime()),
                            simpleDateFormat.format(resumptionDateCalendar.getTime())).enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                            new ShowDialog(getActivity()).hide(true);
                            // The reply can arrive after the fragment is detached, and every later
                            // branch needs the activity, so a null activity ends the callback
                            // here.
                            if (getActivity() == null) {
                                return;
                            }
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    // The no-connection flag is checked before the ok flag, so
                                    // such a reply only shows a toast and keeps the form open.
                                    if (response.body().isNoConnection()) {
                                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (response.body().isOk()) {
                                            // The toast uses the application context because the
                                            // activity is already finishing.
                                            getActivity().finish();
                                            Toast.makeText(getActivity().getApplicationContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                        } else {
                                            // A failed reply carrying the logout flag hands off to
                                            // Tools.logout; any other failure shows the server
                                            // message and closes the screen, as success does.
                                            if (response.body().isLogout()) {
                                                Tools.logout(getActivity());
                                            } else {
                                                Toast.makeText(getActivity().getApplicationContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                                getActivity().finish();
                                            }
                                        }
                                    }
                                }
                            } else {
                                // The error body is parsed with Gson into a BaseResponse to get a
                                // message; a missing body or bad JSON leaves errorResponse null,
                                // and then no toast appears.
                                ResponseBody errorBody = response.errorBody();
                                BaseResponse errorResponse = null;
                                try {
                                    if (errorBody != null) {
                                        errorResponse = new Gson().fromJson(errorBody.charStream(), BaseResponse.class);
                                    }
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                }
                                if (errorResponse != null) {
                                    Toast.makeText(getActivity(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {
                            new ShowDialog(getActivity()).hide(true);
                            if (getActivity() == null) {
                                return;
                            }
                            // Prefixing "" turns a null throwable message into the text "null"
                            // instead of passing null to the toast.
                            Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    showErrorDialog();
                }
            }
        });
        return view;
    }

    /**
     * Starts from a calendar set to the current moment and overwrites year, month and day, so the
     * time of day is the moment of picking; the picker's zero-based month matches Calendar.MONTH.
     */
    DatePickerDialog.OnDateSetListener leaveDateListener = (view, year, monthOfYear, dayOfMonth) -> {
        leaveDateCalendar = Calendar.getInstance();
        leaveDateCalendar.set(Calendar.YEAR, year);
        leaveDateCalendar.set(Calendar.MONTH, monthOfYear);
        leaveDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateLabel();
    };
    DatePickerDialog.OnDateSetListener resumptionDateListener = (view, year, monthOfYear, dayOfMonth) -> {
        resumptionDateCalendar = Calendar.getInstance();
        resumptionDateCalendar.set(Calendar.YEAR, year);
        resumptionDateCalendar.set(Calendar.MONTH, monthOfYear);
        resumptionDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateLabel();
    };
    /**
     * These four values are written only by updateLabel, so they stay null until a date has been
     * set or the reason changes.
     */
    private String leaveDateStr, resumptionDateStr;
    private Date fromDate;
    private Date toDate;
    private SimpleDateFormat simpleDateFormat;

    /**
     * Called after every date or reason change; it re-renders every input that is already set, not
     * just the one that changed.
     */
    private void updateLabel() {
        if (leaveDateCalendar != null) {
            leaveDateStr = simpleDateFormat.format(leaveDateCalendar.getTime());
            fromDate = leaveDateCalendar.getTime();
            leaveDate.setText(leaveDateStr);
        }
        if (resumptionDateCalendar != null) {
            resumptionDateStr = simpleDateFormat.format(resumptionDateCalendar.getTime());
            toDate = resumptionDateCalendar.getTime();
            resumptionDate.setText(resumptionDateStr);
        }
        if (reason != null) {
            reasonContainer.setText(reason);
        }

        // Only ever shows the button; nothing in this class hides it again once all three inputs
        // exist.
        if (reason != null && resumptionDateCalendar != null && leaveDateCalendar != null) {
            sendBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, not at the field, yet it serves both the labels in updateLabel and the
        // request body in the send handler.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        data = new ArrayList<>();
        for (String value : values) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("Title", value);
            data.add(hashMap);
        }
    }

    /**
     * A new popup is built on every call and replaces the stored one that the reason toggle
     * checks; its width follows the anchor view.
     */
    private void showListMenu(View view) {
        popupWindow = new ListPopupWindow(getActivity());
        SimpleAdapter checkBoxAdapter = new SimpleAdapter(getActivity(),
                data, R.layout.drop_list, new String[]{"Title"}, new int[]{R.id.textView});

        popupWindow.setAnchorView(view);
        popupWindow.setAdapter(checkBoxAdapter);
        popupWindow.setWidth(view.getWidth());
        popupWindow.setOnItemClickListener((adapterView, view1, i, l) -> {
            // The position indexes values directly, since data was built from values in the same
            // order.
            reason = values[i];
            // "Other Reasons" opens the free-text popup instead of refreshing; if that popup is
            // closed without valid text, reason keeps the label "Other Reasons" while the label
            // view is not updated.
            if (reason.equals("Other Reasons")) {
                showEditDialog();
            } else {
                updateLabel();
            }
            popupWindow.dismiss();
        });
        popupWindow.show();
    }

    private void showEditDialog() {
        final PopupWindow popupInfo = new PopupWindow(getActivity());
        popupInfo.setAnimationStyle(R.style.MyAniam);
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.note_edit_popup, null, false);
        popupInfo.setContentView(popupView);
        popupInfo.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupInfo.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupInfo.setOutsideTouchable(true);
        popupInfo.setFocusable(true);
        popupInfo.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        EditText textReason = popupView.findViewById(R.id.editText);
        TextView submitBtn = popupView.findViewById(R.id.textView10);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = textReason.getText().toString();
                // matches("") is true only for an empty string, so text made only of spaces counts
                // as a reason. An empty submit shows a toast and closes the popup, leaving reason
                // unchanged.
                if (s.matches("") || s.length() <= 0) {
                    Toast.makeText(getContext(), "Leave reason field can't be empty.", Toast.LENGTH_SHORT).show();
                    popupInfo.dismiss();
                } else {
                    reason = s;
                    updateLabel();
                    popupInfo.dismiss();
                }
            }
        });
        try {
            popupInfo.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown from the send handler when b is false, that is, when the resumption date is not after
     * the leave date.
     */
    private void showErrorDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle("Error !");
        adb.setMessage("Leave date can not exceed Resumption date.");
        adb.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.create();
        adb.show();
    }
}
