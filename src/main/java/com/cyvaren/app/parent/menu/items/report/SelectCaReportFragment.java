/*
 * Shows one term's report choices: a list of assessment rows from SelectCaReportAdapter, plus a
 * term report entry and a mid-term report entry. All data is read from the host activity's intent.
 * Each choice that is not marked Not Ready opens ViewReportActivity with type "ca", "term" or
 * "full" and then sets the stored download value to an empty string. Only one choice is
 * highlighted at a time: picking a text entry recreates the adapter with position -1, and picking
 * a row clears both text entries.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.GetStudentReportNewResponse.CasItem;
import com.cyvaren.app.server.model.GetStudentReportNewResponse.SessionsItem;
import com.cyvaren.app.server.model.GetStudentReportNewResponse.TermsItem;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class SelectCaReportFragment extends Fragment implements View.OnClickListener, SelectCaReportAdapter.OnCaReportSelectListener {

    private RecyclerView recyclerView;
    private SelectCaReportAdapter adapter;

    private ArrayList<CasItem> caList;
    private TermsItem term;
    private String sub_type;
    private TextView sessionReport,termField;
    private SessionsItem sesionData;
    private boolean isSubscriptionActive;
    private String sessionId;
    private TextView userName;
    private TextView classField, divisionField;
    private ImageView userIcon;

    public SelectCaReportFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects these extras: the "ca" list (an unchecked cast from Serializable), "term",
        // "sessiondata", the "session" id string, "sub_type" and the subscription flag. Any extra
        // that is absent is null or false.
        caList = (ArrayList<CasItem>) getActivity().getIntent().getSerializableExtra("ca");
        term = (TermsItem) getActivity().getIntent().getSerializableExtra("term");
        sesionData = (SessionsItem) getActivity().getIntent().getSerializableExtra("sessiondata");
        sessionId = getActivity().getIntent().getStringExtra("session");
        sub_type = getActivity().getIntent().getStringExtra("sub_type");
        isSubscriptionActive = getActivity().getIntent().getBooleanExtra("isSubscriptionActive",false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.select_ca_report_fragment, container, false);

        view.findViewById(R.id.back_btn).setOnClickListener(v->{
            getActivity().onBackPressed();
        });

        recyclerView = view.findViewById(R.id.recycler_view);
        userIcon = view.findViewById(R.id.user_image);
        userName = (TextView) view.findViewById(R.id.user_name_field);
        classField = (TextView) view.findViewById(R.id.class_field);
        divisionField = (TextView) view.findViewById(R.id.division_field);


        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The first adapter highlights row 0 until another choice is made.
        resetAdapter(0);

        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        LoginResponse studentResponse = sharedPreferenceManager.getUserInfo().getData();

        userName.setText(String.format("%s", studentResponse.getFullName()));
        Picasso.get().load(studentResponse.getAvatar()).transform(new CircleTransform()).into(userIcon);
        classField.setText(String.format("Class: %s", studentResponse.getClassField()));
        divisionField.setText(String.format("Division/Arm: %s", studentResponse.getDivisionArm()));

        sessionReport = (TextView) view.findViewById(R.id.session_report);
        termField = (TextView) view.findViewById(R.id.term_field);
        sessionReport.setOnClickListener(this);
        termField.setOnClickListener(this);

        // Unlike the adapter, the active flag here applies to both the session branch and the term
        // branch. When the matching session or term is not_paid and the subscription is active,
        // both entries get plain labels with no status. Otherwise each entry shows the term's own
        // result status or mid-term result status.
        if(((sub_type.equalsIgnoreCase("session") && sesionData.getIsSessionPaid().equals("not_paid")) ||
                (sub_type.equalsIgnoreCase("term") && term.getIsTermPaid().equals("not_paid"))) && isSubscriptionActive){
            termField.setText(term.getTerm()+ " Report");
            sessionReport.setText("Mid Term Report");
        } else {
            if(term.getResultStatus().equalsIgnoreCase("not_ready")){
                termField.setText(term.getTerm()+ "- Not Ready");
            } else {
                termField.setText(term.getTerm()+ "- Ready");
            }
            if(term.getMid_term_result_status().equalsIgnoreCase("not_ready")){
                sessionReport.setText("Mid Term Report- Not Ready");
            }
            else {
                sessionReport.setText("Mid Term Report - Ready");
            }
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.session_report:
                // The same "Not" text check as the adapter's blocks reports that are not ready.
                // resetAdapter(-1) then removes any highlighted assessment row before this entry
                // is marked selected.
                if(sessionReport.getText().toString().contains("Not")) return;
                resetAdapter(-1);
                sessionReport.setSelected(true);
                termField.setSelected(false);
                // The "full" request carries the mid-term status and the whole assessment list.
                // The "term" request below sends the term without caList.
                Intent intent = new Intent(getActivity(), ViewReportActivity.class);
                intent.putExtra("status",term.getMid_term_result_status());
                intent.putExtra("type", "full");
                intent.putExtra("caList",caList);
                intent.putExtra("session", sessionId);
                intent.putExtra("term",term);
                startActivity(intent);

                SharedPreferenceManager sharedPreferences = new SharedPreferenceManager(getActivity());
                // All three launch paths set the stored download value to "" right after starting
                // the viewer.
                sharedPreferences.setDownload("");
                break;
            case R.id.term_field:
                if(termField.getText().toString().contains("Not")) return;
                resetAdapter(-1);
                termField.setSelected(true);
                sessionReport.setSelected(false);
                Intent intent1 = new Intent(getActivity(), ViewReportActivity.class);
                intent1.putExtra("status",term.getResultStatus());
                intent1.putExtra("type", "term");
                intent1.putExtra("session", sessionId);
                intent1.putExtra("term",term);
                startActivity(intent1);

                SharedPreferenceManager sharedPreferenceManager1 = new SharedPreferenceManager(getActivity());
                sharedPreferenceManager1.setDownload("");
                break;
        }
    }

    /**
     * Builds a new adapter instead of changing the existing one's selection. Passing -1 highlights
     * no row, and 0 highlights the first.
     */
    public void resetAdapter(int pos){
        adapter = new SelectCaReportAdapter(getActivity(),caList, sesionData, sub_type,term, isSubscriptionActive);
        adapter.setListener(this);
        adapter.setSelectedPostion(pos);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onReportSelected(CasItem reportItem, int position) {
        termField.setSelected(false);
        sessionReport.setSelected(false);
        Intent intent = new Intent(getActivity(), ViewReportActivity.class);
        intent.putExtra("status",reportItem.getResultStatus());
        intent.putExtra("type", "ca");
        intent.putExtra("ca",caList.get(position));
        intent.putExtra("session", sessionId);
        intent.putExtra("term",term);
        startActivity(intent);

        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        sharedPreferenceManager.setDownload("");
    }
}
