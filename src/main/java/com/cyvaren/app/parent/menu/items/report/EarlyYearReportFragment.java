package com.cyvaren.app.parent.menu.items.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.GetStudentReportNewResponse.SessionsItem;
import com.cyvaren.app.server.model.GetStudentReportNewResponse.TermsItem;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EarlyYearReportFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EarlyYearReportFragment extends Fragment implements SelectTermAdapter.OnTermSelectedListener{

    /**
     * The key names are only used within this class, so renaming them only has to match between
     * newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private boolean isSubscriptionActive;
    private SelectTermAdapter adapter;

    private SessionsItem session;

    private RecyclerView termsListview;

    public EarlyYearReportFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment for the given session.
     * The subscription type is not used; the subscription flag is stored in the arguments.
     *
     * @param param1 Session to show the terms of.
     * @param param2 Subscription type.
     * @return A new instance of fragment EarlyYearReportFragment.
     */
    public static EarlyYearReportFragment newInstance(SessionsItem param1, String param2, boolean isSubPaid) {
        EarlyYearReportFragment fragment = new EarlyYearReportFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        // The subscription flag is stored under the second key, while param2 itself is never
        // stored.
        args.putSerializable(ARG_PARAM2,isSubPaid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            session = (SessionsItem) getArguments().getSerializable(ARG_PARAM1);
            // The subscription flag comes from the host activity's intent, not from the arguments,
            // so the value passed to newInstance has no effect here.
            isSubscriptionActive = getActivity().getIntent().getBooleanExtra("isSubscriptionActive",false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.fragment_early_year_report, container, false);

        termsListview = view.findViewById(R.id.termsListView);
        termsListview.setLayoutManager(new LinearLayoutManager(getActivity()));

        // session is only set when arguments exist, so creating this fragment without newInstance
        // leaves it null and this line throws.
        adapter = new SelectTermAdapter(getActivity(),session.getTerms(),isSubscriptionActive);
        adapter.setListener(this);

        termsListview.setAdapter(adapter);

        return view;
    }

    @Override
    public void onTermSelected(TermsItem term, int position) {

        Intent intent=new Intent(getActivity(),SelectEarlyReportActivity.class);
        intent.putExtra("session",String.valueOf(session.getId()));
        // The guard skips the term extras when position is past the end of the list, but the
        // session id is still sent.
        if(session.getTerms().size() > position) {
            // The term is read from the session by position, so the term object passed in by the
            // adapter is not used.
            intent.putExtra("term", session.getTerms().get(position));
            intent.putExtra("termPos", position);
        }
        startActivity(intent);
    }
}
