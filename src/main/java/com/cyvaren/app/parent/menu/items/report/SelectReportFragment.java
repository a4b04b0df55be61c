/*
 * Lists the terms of one session in a RecyclerView, with a session report button above them.
 * newInstance packs the session, subscription type and active-subscription flag into fragment
 * arguments, and onCreate unpacks them. A tap on a term opens SelectCaReportActivity with that
 * term's CA list, the session and the subscription details. A tap on the session button, when the
 * session is enabled, clears any term highlight and opens ViewReportActivity.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;

import java.util.ArrayList;

public class SelectReportFragment extends Fragment implements View.OnClickListener, SelectTermAdapter.OnTermSelectedListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private GetStudentReportNewResponse.SessionsItem session;
    private RecyclerView termsListview;
    private TextView sessionReport;
    /**
     * True when the session button may open the report; set once in onCreateView from the
     * session's payment and result state.
     */
    private boolean sessionflag = false;
    private SelectTermAdapter adapter;
    private String subscription_type;
    private boolean isSubscriptionActive = false;

    public SelectReportFragment() {
        // Required empty public constructor
    }

    /**
     * param1 is the session, param2 the subscription type and param3 whether the subscription is
     * active; the session must be serializable because it travels in the Bundle.
     */
    public static SelectReportFragment newInstance(GetStudentReportNewResponse.SessionsItem param1, String param2, boolean param3) {
        SelectReportFragment fragment = new SelectReportFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putBoolean(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            session = (GetStudentReportNewResponse.SessionsItem) getArguments().getSerializable(ARG_PARAM1);
            subscription_type = getArguments().getString(ARG_PARAM2);
            isSubscriptionActive = getArguments().getBoolean(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.select_report_fragment, container, false);
        termsListview = view.findViewById(R.id.termsListView);
        termsListview.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SelectTermAdapter(getActivity(), session.getTerms(), isSubscriptionActive);
        adapter.setListener(this);
        termsListview.setAdapter(adapter);

        sessionReport = view.findViewById(R.id.session_report);
        sessionReport.setOnClickListener(this);

        // An unpaid session with an active subscription gets a plain label and stays enabled, so
        // payment is handled on the next screen. Otherwise the result status decides: for example,
        // a paid session with status "not_ready" is labelled "Session Report - Not Ready" and taps
        // on it are ignored.
        if (session.getIsSessionPaid().equalsIgnoreCase("not_paid") && isSubscriptionActive) {
            sessionReport.setText("Session Report");
            sessionflag = true;
        } else {
            if (session.getResultStatus().equalsIgnoreCase("not_ready")) {
                sessionflag = false;
                sessionReport.setText("Session Report - Not Ready");
            } else {
                sessionflag = true;
                sessionReport.setText("Session Report - Ready");
            }
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        int itemId = view.getId();
        // Taps on a disabled session button fall through and do nothing.
        if (itemId == R.id.session_report && sessionflag) {
            sessionReport.setSelected(true);
            // A fresh adapter with selected position -1 removes the highlight from whichever term
            // row was tapped before, leaving only the session button marked.
            adapter = new SelectTermAdapter(getActivity(), session.getTerms(), isSubscriptionActive);
            adapter.setListener(this);
            adapter.setSelectedPosition(-1);
            termsListview.setAdapter(adapter);

            Intent intent = new Intent(getActivity(), ViewReportActivity.class);
            intent.putExtra("status", session.getResultStatus());
            intent.putExtra("type", "session");
            intent.putExtra("session", String.valueOf(session.getId()));
            startActivity(intent);

            // The stored download value is cleared after launching the session report.
            new SharedPreferenceManager(getActivity()).setDownload("");
        }
    }

    @Override
    public void onTermSelected(GetStudentReportNewResponse.TermsItem term, int position) {
        Intent intent = new Intent(getActivity(), SelectCaReportActivity.class);
        intent.putExtra("ca", (ArrayList) session.getTerms().get(position).getCas());
        intent.putExtra("sessiondata", session);
        intent.putExtra("sub_type", subscription_type);
        intent.putExtra("isSubscriptionActive", isSubscriptionActive);
        intent.putExtra("session", String.valueOf(session.getId()));
        // The term and its index are added only when the position falls inside the session's term
        // list.
        if (session.getTerms().size() > position) {

            intent.putExtra("term", session.getTerms().get(position));
            intent.putExtra("termPos", position);
        }
        startActivity(intent);
        // Opening a term clears the session button's selected state, so only the tapped term row
        // stays highlighted.
        sessionReport.setSelected(false);
    }

}
