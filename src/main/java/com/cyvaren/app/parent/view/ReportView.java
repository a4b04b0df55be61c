/*
 * Compound view that shows a student report result in a vertical RecyclerView. Each constructor
 * inflates report_view into this layout and sets a fall-down layout animation and a
 * LinearLayoutManager, so setData can be called on any instance. setData builds a new
 * ReportViewAdapter for each result.
 */
package com.cyvaren.app.parent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetStudentReportResultResponse;

public class ReportView extends LinearLayout implements View.OnClickListener {



    private RecyclerView recyclerView;
    private ReportViewAdapter adapter;

    public ReportView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initReport(context);
    }

    public ReportView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initReport(context);
    }

    public ReportView(Context context) {
        super(context);
        initReport(context);
    }




    private  void  initReport(Context context){

        LayoutInflater inflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.report_view, this);

        recyclerView = findViewById(R.id.recycler);
        // The layout animation plays when the RecyclerView lays out its children, for example
        // after setData attaches a new adapter.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

    }


    public void  setData(GetStudentReportResultResponse data){
        adapter = new ReportViewAdapter(getContext(),data);
        // Stable ids must be set before setAdapter, because RecyclerView rejects this change once
        // the adapter has observers.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

    }


    @Override
    public void onClick(View v)
    {

    }
}
