/*
 * Shows the assessment entries of a report-data response as rows in the ca_items layout, with one
 * row highlighted as the selection. onBindViewHolder fills each row's text and marks it selected
 * only when its index equals enabledPosition. Clicking a row passes that entry and its index to
 * the listener, then stores the index as the new highlight and refreshes the list. The host can
 * preset the highlight with setSelectedPosition, and it must register a listener for clicks to
 * have any effect.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;

import java.util.List;

public class CaSubjectAdapter extends RecyclerView.Adapter<CaSubjectAdapter.CaViewHolder> {

    private Context context;
    private List<GetReportDataResponseLatest.Ca> caList;

    /**
     * Highlighted row index. It defaults to 0, so the first entry appears selected until the host
     * or a click picks another.
     */
    private int enabledPosition;
    private OnCaReportSelectListener listener;

    public CaSubjectAdapter(Context context, List<GetReportDataResponseLatest.Ca> caList){
        this.context = context;
        this.caList = caList;
    }

    @Override
    public CaSubjectAdapter.CaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.ca_items,parent,false);
        return new CaSubjectAdapter.CaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CaSubjectAdapter.CaViewHolder holder, int position) {
        GetReportDataResponseLatest.Ca ca = caList.get(position);

        if(!TextUtils.isEmpty(ca.ca)){
            holder.assessment.setText(ca.ca);
        }
        // The state is set in both cases so a reused holder drops a highlight left over from its
        // previous row.
        if(position==enabledPosition){
            holder.assessment.setSelected(true);
        } else {
            holder.assessment.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return caList!=null?caList.size():0;
    }

    public class CaViewHolder extends RecyclerView.ViewHolder  {

        private TextView assessment;


        public CaViewHolder(View itemView) {
            super(itemView);
            assessment = (TextView)itemView.findViewById(R.id.suggestion_txt);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored entirely, including the highlight change, while no
                    // listener is set.
                    if(listener!=null){
                        int adapterPosition = getAdapterPosition();
                        // Guards against a holder that is being removed or rebound; there is no
                        // valid index to read from caList.
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        GetReportDataResponseLatest.Ca ca = caList.get(adapterPosition);

                        // The listener hears of the choice before the highlight moves, so it sees
                        // the old enabledPosition if it queries the adapter.
                        listener.onReportSelected(ca,getAdapterPosition());
                        enabledPosition = getAdapterPosition();
                        // Every row is rebound so the old highlight clears and the new one
                        // appears.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public void setListener(OnCaReportSelectListener listener){
        this.listener = listener;
    }

    public interface OnCaReportSelectListener{
        void onReportSelected(GetReportDataResponseLatest.Ca ca, int position);
    }

    public void setSelectedPosition(int selectedPosition){
        this.enabledPosition = selectedPosition;
    }
}
