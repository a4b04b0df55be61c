/*
 * Shows a full-screen popup where the user picks a session, then a term within that session, and
 * optionally a date. When the done button is tapped, the three picks are passed to a listener.
 * Callers set the titles, the listener and whether the date row is visible before calling show().
 * show() inflates the layout, wires the handlers through onViewCreated and displays the window.
 * Tapping the session row loads report data from the server and opens a dropdown of session names.
 * The term row opens a second dropdown built from the chosen session's terms. The picks live in
 * the session, term and dateString fields, which the click handlers share and the done button
 * reads.
 */
package com.cyvaren.app.teacher.menu.item.analytics;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.student.StringCustomAdapter;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectSessionDialogFragment {
    /**
     * dateString stays null until a date is set in the picker, and the done button passes it on
     * either way.
     */
    private String buttonTitleText, historyTitleText, dateString;
    private OnDateSessionSelectListener sessionSelectListener;
    private TextView sessionTxt, dateTextview, termTxt;
    private Activity context;
    private View sessionContainer;
    /**
     * Null until a session is tapped in the dropdown; while null, the term row only shows a toast.
     */
    private GetReportDataResponseLatest.StudentReportDataItem session;
    private List<GetReportDataResponseLatest.StudentReportDataItem> sessionList;
    /**
     * Filled by getSessions, then replaced in chooseTerm so that its indexes match the term names
     * listed there.
     */
    private List<GetReportDataResponseLatest.TermDataItem> termList;
    private GetReportDataResponseLatest.TermDataItem term;
    /**
     * Read in onViewCreated, so setSelectDate only has an effect if it is called before show().
     */
    private boolean selectDate = true;
    /**
     * Created at the end of onViewCreated, so the first picker opens on today; after a pick it
     * holds the chosen day.
     */
    private Calendar myCalendar;
    /**
     * Null whenever no dialog window is held, which lets dismiss() run any number of times.
     */
    PopupWindow popupWindow;

    /**
     * Inflates and wires a new content view on every call, so titles and listener must be set
     * beforehand. Any window still held from an earlier call is closed first.
     */
    public void show(View anchor,Activity context){
        this.context = context;
        dismiss();
        popupWindow = new PopupWindow(context);
        popupWindow.setAnimationStyle(R.style.MyAniam);
        View contentView = LayoutInflater.from(context).inflate(R.layout.analytics_attendance_dialog,null,false);
        onViewCreated(contentView);

        popupWindow.setContentView(contentView);

        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        try{
            // If the anchor's window token is no longer valid, the BadTokenException is printed
            // and the popup simply does not appear.
            popupWindow.showAtLocation(anchor, Gravity.CENTER,0,Gravity.CENTER);
        }catch (WindowManager.BadTokenException e){
            e.printStackTrace();
        }

    }

    /**
     * The title texts come from setTitle and stay null if it was never called. Picks made in an
     * earlier showing stay in the fields and are not cleared here.
     */
    public void onViewCreated(View view) {
        dateTextview = view.findViewById(R.id.date);
        if (!selectDate)
            dateTextview.setVisibility(View.GONE);
        sessionContainer = view.findViewById(R.id.session_container);
        sessionTxt = view.findViewById(R.id.session_name);
        termTxt = view.findViewById(R.id.term_name);
        TextView doneBtn = view.findViewById(R.id.attendance_btn);
        TextView historytitle = view.findViewById(R.id.historytitle);
        historytitle.setText(historyTitleText);
        doneBtn.setText(buttonTitleText);
        ImageView cancel = view.findViewById(R.id.cancel);

        View termContainer = view.findViewById(R.id.term_container);

        // set on-click listener
        doneBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The popup closes before the listener runs. session, term and dateString may each
                // still be null here.
                dismiss();
                if (sessionSelectListener != null)
                    sessionSelectListener.onDateSessionSelected(session, term, dateString);
            }

        });

        dateTextview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens on myCalendar's year, month and day, which is today's date or the last
                // date chosen.
                new DatePickerDialog(context, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }

        });

        sessionContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getSessions();
            }
        });

        termContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The term list is read from session.termData, so a session must be chosen first.
                if(session != null) {
                    chooseTerm(termContainer);
                } else {
                    Toast.makeText(context,"Choose Session", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancel.setOnClickListener(view1 -> dismiss());

        myCalendar = Calendar.getInstance();
    }

    /**
     * Handles a date set in the picker. Its result is kept both as the row text and as dateString.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // A fresh instance is used so that hour and minute are the current time. Only the
            // year, month and day are overwritten.
            myCalendar = Calendar.getInstance();
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The month argument is zero-based: monthOfYear 0 is formatted as "01". Locale.US
            // keeps the digits ASCII.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            dateTextview.setText(sdf.format(myCalendar.getTime()));
            dateString = sdf.format(myCalendar.getTime());
        }

    };

    public void setSessionSelectListener(OnDateSessionSelectListener sessionSelectListener) {
        this.sessionSelectListener = sessionSelectListener;
    }

    public void setTitle(String buttonTitle, String historyTitle) {
        this.buttonTitleText = buttonTitle;
        this.historyTitleText = historyTitle;
    }

    public void setSelectDate(boolean selectDate) {
        this.selectDate = selectDate;
    }

    /**
     * Every tap on the session row sends a new request; earlier results are not reused.
     */
    private void getSessions() {
        // The loading dialog is hidden in both onResponse and onFailure.
        new ShowDialog(context).show(true);

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Map<String,String> headers = Constants.getHeaders();

        Call<BaseResponse<GetReportDataResponseLatest>> call = apiInterface.getDateReport(headers);

        call.enqueue(new Callback<BaseResponse<GetReportDataResponseLatest>>() {

            @Override
            public void onResponse(Call<BaseResponse<GetReportDataResponseLatest>> call, Response<BaseResponse<GetReportDataResponseLatest>> apiResponse) {
                new ShowDialog(context).hide(true);
                if (apiResponse.isSuccessful()) {
                    if (apiResponse.body() != null) {
                        if(!apiResponse.body().isNoConnection()) {
                            if (apiResponse.body().isOk()) {
                                // A successful body is applied only when isNoConnection is false
                                // and isOk is true. Otherwise the list is left unchanged.
                                sessionList = apiResponse.body().getData().studentReportData;

                                // termList gathers every session's terms in session order; the
                                // term picker replaces it with the chosen session's terms.
                                termList = new ArrayList<>();
                                if (sessionList != null) {
                                    for (GetReportDataResponseLatest.StudentReportDataItem sessionTermstatus : sessionList) {
                                        if (sessionTermstatus.termData != null) termList.addAll(sessionTermstatus.termData);
                                    }
                                }

                                // When the server returns no sessions, a toast is shown instead of
                                // an empty dropdown.
                                if (sessionList == null || sessionList.isEmpty()) {
                                    Toast.makeText(context, "No Session Found", Toast.LENGTH_SHORT).show();
                                } else {
                                    chooseSession();
                                }
                            } else {
                                // A body that is not ok leads to a logout only when it carries the
                                // logout flag; any other failure is silent.
                                if (apiResponse.body().isLogout()) {
                                    Tools.logout(context);
                                }
                            }
                        }
                    }
                } else {
                    try {
                        // For a non-2xx reply, the error body is parsed as a BaseResponse and its
                        // message is shown. A malformed body is only printed.
                        BaseResponse errors = new Gson().fromJson(apiResponse.errorBody().charStream(), BaseResponse.class);
                        if (errors != null)
                            Toast.makeText(context, errors.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (com.google.gson.JsonParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetReportDataResponseLatest>> call, Throwable t) {
                new ShowDialog(context).hide(true);
                // Prefixing "" turns a null exception message into the text "null" rather than
                // failing.
                Toast.makeText(context,""+t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the session names in the same order as sessionList, so a tapped position indexes both
     * lists.
     */
    private void chooseSession() {
        LayoutInflater layoutInflater
                = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.custom_popup, null);

        final PopupWindow pw = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
        pw.setFocusable(true);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);

        List<String> sessionNames = new ArrayList<>();
        if (sessionList != null && !sessionList.isEmpty()) {
            for (GetReportDataResponseLatest.StudentReportDataItem schoolSession : sessionList)
                sessionNames.add(schoolSession.session);
        }

        recyclerView.setAdapter(new StringCustomAdapter(context, sessionNames));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                sessionTxt.setText(sessionNames.get(position));
                session = sessionList.get(position);
                // A new session clears the term, since the earlier term may belong to a different
                // session.
                term = null;
                termTxt.setText("Choose term");
                pw.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        // The dropdown is placed at the row's window coordinates, shifted down by the row's
        // height, so it opens just below the row.
        int[] location = new int[2];
        sessionContainer.getLocationInWindow(location);
        //show the popup window
        //which view you pass in doesn't matter, it is only used for the window token
        pw.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1] + sessionContainer.getHeight());

    }

    /**
     * Expects session to be non-null; the term row's click handler checks this before calling.
     */
    private void chooseTerm(final View anchorView) {
        LayoutInflater layoutInflater
                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.custom_popup, null);

        final PopupWindow pw = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        pw.setFocusable(true);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);

        // termList is narrowed to this session's terms so that a tapped position matches
        // termNames. A null termData gives an empty list.
        termList = session.termData;
        List<String> termNames = new ArrayList<>();
        if (termList != null && !termList.isEmpty()) {
            for (GetReportDataResponseLatest.TermDataItem schoolTerm : termList) {
                termNames.add(schoolTerm.term);
            }
        }

        recyclerView.setAdapter(new StringCustomAdapter(context, termNames));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                termTxt.setText(termNames.get(position));
                // Reads from termList, which was set when this dropdown was built.
                term = termList.get(position);
                pw.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        //show the popup window
        //which view you pass in doesn't matter, it is only used for the window token
        pw.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1] + anchorView.getHeight());

    }

    /**
     * dismiss popup
     */
    private void dismiss() {
        // Clears the reference after dismissing, so a second call does nothing.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Receives the picks when the done button is tapped; any argument may be null.
     */
    public interface OnDateSessionSelectListener {
        void onDateSessionSelected(GetReportDataResponseLatest.StudentReportDataItem session, GetReportDataResponseLatest.TermDataItem term, String date);
    }

}
