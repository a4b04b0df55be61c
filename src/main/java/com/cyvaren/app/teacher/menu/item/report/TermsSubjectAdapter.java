/*
 * Shows report-data terms as a single-choice list of text rows, each inflated from ca_items and
 * bound to the term's name. One index, enabledPosition, tracks the chosen row. The host can set it
 * with setSelectedPosition, and a tap sets it after telling the listener registered with
 * setListener. Each bind marks a row selected only when its position equals that index.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;

import java.util.List;

public class TermsSubjectAdapter extends RecyclerView.Adapter<TermsSubjectAdapter.TermsViewHolder>{
    private Context context;
    private List<GetReportDataResponseLatest.TermDataItem> terms;
    private OnTermsClickedListener listener;
    /**
     * Defaults to 0, so the first row shows as selected until a position is set or a row is
     * tapped. A value outside 0..size-1 leaves no row selected.
     */
    private int enabledPosition;

    public TermsSubjectAdapter(Context context, List<GetReportDataResponseLatest.TermDataItem> terms) {
        this.context = context;
        this.terms = terms;
    }

    @NonNull
    @Override
    public TermsSubjectAdapter.TermsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View term = LayoutInflater.from(context).inflate(R.layout.ca_items, parent, false);
        return new TermsViewHolder(term);
    }

    @Override
    public void onBindViewHolder(@NonNull TermsSubjectAdapter.TermsViewHolder holder, int position) {
        GetReportDataResponseLatest.TermDataItem term = terms.get(position);
        holder.termsText.setText(term.term);
        holder.termsText.setSelected(position == enabledPosition);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never reads from it.
        return terms != null ? terms.size() : 0;
    }

    public class TermsViewHolder extends RecyclerView.ViewHolder{
        private TextView termsText;
        public TermsViewHolder(@NonNull View itemView) {
            super(itemView);
            termsText = itemView.findViewById(R.id.suggestion_txt);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        int adapterPosition = getAdapterPosition();
                        // NO_POSITION means the holder is no longer tied to an adapter row, for
                        // example while it is being removed. The tap is dropped rather than
                        // indexing the list with -1.
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        listener.onTermClicked(terms.get(adapterPosition), getAdapterPosition());
                        // Only the index is stored here; the selected state is drawn when rows are
                        // next bound.
                        enabledPosition = getAdapterPosition();
                    }
                }
            });
        }
    }

    public void setListener(OnTermsClickedListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position){
        this.enabledPosition = position;
    }

    public interface OnTermsClickedListener {
        void onTermClicked(GetReportDataResponseLatest.TermDataItem term, int position);
    }
}
