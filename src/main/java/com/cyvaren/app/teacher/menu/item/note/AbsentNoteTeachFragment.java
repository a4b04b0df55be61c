/*
 * Shows a form where a signed-in staff member picks a leave date, a resumption date and a reason,
 * then posts them as an absent note. The two date pickers and the reason popup each write into
 * shared fields and then call updateLabel, which refreshes every label and reveals the send button
 * once all three values exist. On send, the resumption date must fall strictly after the leave
 * date before an addAbsentNote request is queued through Retrofit. The response branches into a
 * toast, finishing the activity, a popup, a logout or an error-body message.
 */
package com.cyvaren.app.teacher.menu.item.note;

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
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Everything here runs on the main thread; the click, date and popup callbacks all share the
 * fields below.
 */
public class AbsentNoteTeachFragment extends Fragment {

    private ImageView userIcon;
    private TextView userName;
    private TextView classField;
    private TextView divisionField;
    private TextView sendBtn;
    private View mainContainer;
    private TextView leaveDate, resumptionDate, reasonContainer;
    private ListPopupWindow popupWindow;
    /**
     * Copies of the two calendars' times, set by updateLabel and compared by the send handler to
     * check date order.
     */
    private Date fromdate, toDate;
    /**
     * Date text formatted with simpleDateFormat (yyyy-MM-dd), stored in updateLabel and shown in
     * the date labels.
     */
    private String leaveDateStr, resumptionDateStr;
    /**
     * Created in onCreate without a Locale, so it formats with the device default locale; both the
     * labels and the request use it.
     */
    private SimpleDateFormat simpleDateFormat;
    /**
     * Each stays null until its picker returns a date, so null means "not chosen yet".
     */
    Calendar leaveDateCalendar = null, resumptionDateCalendar = null;
    /**
     * One map per entry of values, each under the key "Title" that the popup's SimpleAdapter binds
     * to its text view.
     */
    List<HashMap<String, String>> data;
    /**
     * Holds either a preset entry from values or the text typed into the edit dialog; null until a
     * reason is chosen.
     */
    String reason = null;
    /**
     * The order matters: the popup's click position indexes straight into this array.
     */
    String values[] = {"Sick", "Travel", "Not Available", "Other Reasons"};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        data = new ArrayList<>();
        // Builds the adapter rows once, so the popup lists the reasons in the same order as
        // values.
        for (String value: values) {
            HashMap<String, String> item;
            item = new HashMap<>();
            item.put("Title",value);
            data.add(item);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.note_teach_fragment, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        userIcon = view.findViewById(R.id.user_image);
        userName = view.findViewById(R.id.user_name_field);
        classField = view.findViewById(R.id.class_field);
        divisionField = view.findViewById(R.id.division_field);
        sendBtn = view.findViewById(R.id.send_btn);
        mainContainer = view.findViewById(R.id.main_container);
        leaveDate = view.findViewById(R.id.textView52);
        resumptionDate = view.findViewById(R.id.textView53);
        reasonContainer = view.findViewById(R.id.textView54);
        // Fills the header with the stored user's name, avatar (cropped by CircleTransform), staff
        // type and user type.
        LoginResponse loginResponse = new SharedPreferenceManager(getActivity()).getUserInfo().getData();
        userName.setText(String.format("%s", loginResponse.getFullName()));
        Picasso.get().load(loginResponse.getAvatar()).transform(new CircleTransform()).into(userIcon);
        classField.setText(loginResponse.getStaffType());
        divisionField.setText(loginResponse.getUserType());
        leaveDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First open starts the picker on today; later opens start on the previously
                // chosen leave date.
                if(leaveDateCalendar == null) {
                    leaveDateCalendar = Calendar.getInstance();
                }
                Calendar todayDate = Calendar.getInstance();

                todayDate.add(Calendar.DATE, 0);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), leaveDateListener, leaveDateCalendar.get(Calendar.YEAR), leaveDateCalendar.get(Calendar.MONTH), (leaveDateCalendar.get(Calendar.DATE)));
                // The minimum is the current moment, so the picker disables every day before
                // today.
                datePickerDialog.getDatePicker().setMinDate(todayDate.getTimeInMillis());
                datePickerDialog.show();
            }
        });

        resumptionDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the leave picker: today on first open, otherwise the last chosen
                // resumption date.
                if(resumptionDateCalendar == null) {
                    resumptionDateCalendar = Calendar.getInstance();
                }
                Calendar todayDate = Calendar.getInstance();

                todayDate.add(Calendar.DATE, 0);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), resumptionDateListener, resumptionDateCalendar.get(Calendar.YEAR), resumptionDateCalendar.get(Calendar.MONTH), (resumptionDateCalendar.get(Calendar.DATE)));
                datePickerDialog.getDatePicker().setMinDate(todayDate.getTimeInMillis());
                datePickerDialog.show();
            }
        });

        reasonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the reason field toggles the list: it closes an open popup, or else
                // builds and shows a new one.
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    else {
                        showListMenu(view);
                    }
                }
                else {
                    showListMenu(view);
                }
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts as true, so when either date string is missing the order check is skipped
                // and the request is still sent.
                boolean option = true;
                // The order check runs only when both date strings are non-empty.
                if(leaveDateStr != null && !TextUtils.isEmpty(leaveDateStr) && resumptionDateStr != null && !TextUtils.isEmpty(resumptionDateStr)) {
                    SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                    try {
                        sf.parse(resumptionDateStr);
                        sf.parse(leaveDateStr);
                        // The decision comes from the Date fields, not from the parsed strings;
                        // because the listeners keep the time of day of each pick, that time also
                        // enters the comparison. Equal instants give false, as does a resumption
                        // date earlier than the leave date.
                        option = toDate.after(fromdate);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (option) {


                    ShowDialog showDialog = new ShowDialog(getActivity());
                    showDialog.hide(true);
                    ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
                    // Sends the reason and both dates as yyyy-MM-dd text, built freshly from the
                    // calendars rather than from the stored strings.
                    Call<BaseResponse> baseResponseCall = apiInterface.addAbsentNote(Constants.getHeaders(), reason, simpleDateFormat.format(leaveDateCalendar.getTime()), simpleDateFormat.format(resumptionDateCalendar.getTime()));
                    baseResponseCall.enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                            new ShowDialog(getActivity()).hide(true);
                            // Stops here if the fragment is no longer attached, since the Toasts
                            // and Tools calls below need the activity.
                            if (getActivity() == null) return;

                            if(response.isSuccessful()) {
                                if(response.body() != null) {
                                    // Only a successful HTTP response with a body reaches these
                                    // branches; a successful response with an empty body does
                                    // nothing.
                                    if(response.body().isNoConnection()) {
                                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();

                                    }else  if(response.body().isOk()) {
                                        // Uses the application context for the Toast because the
                                        // activity has just been told to finish.
                                        getActivity().finish();
                                        Toast.makeText(getActivity().getApplicationContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();

                                    } else if( response.body().isLogout() && response.body().getSchool_name() != null) {



                                        Tools.showPopupSuccess(response.body(), getActivity());

                                    } else {
                                        // Any body that is not no-connection, not ok, and not
                                        // logout-with-school-name falls through to this logout.
                                        Tools.logout(getActivity());
                                    }

                                }
                            } else {
                                Gson gson = new Gson();
                                BaseResponse errorBaseResponse = null;
                                try {
                                    // Tries to read the error body as a BaseResponse; malformed
                                    // JSON leaves errorBaseResponse null.
                                    errorBaseResponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                                } catch (JsonParseException e) {
                                    errorBaseResponse = null;
                                }
                                // Shows the server's message when the error body parsed, otherwise
                                // the HTTP status message from Retrofit.
                                Toast.makeText(getActivity(), errorBaseResponse != null ? errorBaseResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {
                            if (getActivity() == null) return;
                            // Concatenating with an empty string makes a null exception message
                            // show as the text "null".
                            Toast.makeText(getActivity(), ""+t.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    });
                } else {
                    // Reached only when both dates are set and the resumption date is not strictly
                    // after the leave date.
                    showErrorDialog();
                }
            }
        });
        return view;
    }

    /**
     * Keeps the current time of day and replaces only the date; DatePicker months are zero-based
     * like Calendar's, so March arrives as 2 and formats as 03.
     */
    DatePickerDialog.OnDateSetListener leaveDateListener = (view, year, month, dayOfMonth) -> {
        leaveDateCalendar = Calendar.getInstance();
        leaveDateCalendar.set(Calendar.YEAR, year);
        leaveDateCalendar.set(Calendar.MONTH, month);
        leaveDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // Refreshes all labels, not just the leave date, and may reveal the send button.
        updateLabel();
    };

    DatePickerDialog.OnDateSetListener resumptionDateListener = (view, year, month, dayOfMonth) -> {
        resumptionDateCalendar = Calendar.getInstance();
        resumptionDateCalendar.set(Calendar.YEAR, year);
        resumptionDateCalendar.set(Calendar.MONTH, month);
        resumptionDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        updateLabel();
    };

    /**
     * Called after every date or reason change; it rewrites each label whose value is set and
     * leaves unset ones as they are.
     */
    private void updateLabel() {
        if (leaveDateCalendar != null) {
            leaveDateStr = simpleDateFormat.format(leaveDateCalendar.getTime());
            fromdate = leaveDateCalendar.getTime();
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
        // The send button appears once all three values are present and is never hidden again
        // here.
        if (reason != null && resumptionDateCalendar != null && leaveDateCalendar != null) {
            sendBtn.setVisibility(View.VISIBLE);
        }
    }


    private void showListMenu(View anchor) {
        // A new ListPopupWindow is created on every call and replaces the field, so the toggle in
        // the click handler only sees the latest one.
        popupWindow = new ListPopupWindow(getActivity());
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), data,
                R.layout.drop_list,
                new String[] { "Title" }, new int[] { R.id.textView });
        popupWindow.setAnchorView(anchor);
        popupWindow.setAdapter(adapter);

        popupWindow.setWidth(anchor.getWidth());
        popupWindow.setOnItemClickListener((parent, view, position, id) -> {
            // Stored before the branch, so choosing "Other Reasons" and then cancelling the edit
            // dialog leaves that preset text as the reason.
            reason = values[position];
            if (reason.equals("Other Reasons")) {
                // For this entry the label is updated only after the dialog submits a non-empty
                // text.
                showEditDialog();
            }
            else {
                updateLabel();
            }
            popupWindow.dismiss();
        });
        popupWindow.show();
    }

    /**
     * Opens a full-screen, focusable popup with a text field, where submitting replaces the reason
     * with the trimmed text.
     */
    private void showEditDialog() {
        PopupWindow popupInfo = new PopupWindow(getActivity());
        popupInfo.setAnimationStyle(R.style.MyAniam);
        View layout = null;
        layout = LayoutInflater.from(getActivity()).inflate(R.layout.note_edit_popup_for_teacher, null, false);
        popupInfo.setContentView(layout);
        popupInfo.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupInfo.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Outside touches and focus let the popup take keyboard input and close when tapped
        // outside, and the transparent background keeps the screen behind it visible.
        popupInfo.setOutsideTouchable(true);
        popupInfo.setFocusable(true);
        popupInfo.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        EditText textReason = layout.findViewById(R.id.editText);

        TextView submitText;
        submitText = layout.findViewById(R.id.textView10);

        submitText.setOnClickListener(view1 -> {
            String reasonData = textReason.getText().toString().trim();
            // Blank or whitespace-only input shows a Toast and closes the dialog without changing
            // reason or calling updateLabel.
            if (reasonData.matches("") || reasonData.length() <= 0){
                Toast.makeText(getContext(),"Leave reason field can't be empty.", Toast.LENGTH_SHORT).show();
                popupInfo.dismiss();
            }else {
                reason = reasonData;
                updateLabel();
                popupInfo.dismiss();
            }
        });

        // showAtLocation throws BadTokenException when the window token is no longer valid, for
        // example after the activity has gone; it is caught and logged.
        try {
            popupInfo.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Simple modal message whose single button only dismisses it; the form keeps its values so the
     * user can pick new dates.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Error !");
        builder.setMessage("Leave date can not exceed Resumption date.");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
