/*
 * Shows term names as a selectable list and reports taps through OnTermsClickedListener. One row
 * is marked selected, tracked by enabledPosition, which a tap or setSelectedPosition changes.
 * Neither change calls a notify method, so the marking moves on screen only when rows are bound
 * again.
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

public class TermsAdapter extends RecyclerView.Adapter<TermsAdapter.TermsViewHolder> {
    private Context context;
    private List<GetReportDataResponseLatest.TermDataItem> terms;
    /**
     * Starts at 0, so the first term is marked selected until another position is set.
     */
    private int enabledPosition;

    public interface OnTermsClickedListener {
        void onTermClicked(GetReportDataResponseLatest.TermDataItem terms, int position);
    }

    private OnTermsClickedListener listener;

    public TermsAdapter(Context context, List<GetReportDataResponseLatest.TermDataItem> terms) {
        this.context = context;
        this.terms = terms;
    }

    @NonNull
    @Override
    public TermsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ca_items, parent, false);
        return new TermsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TermsViewHolder holder, int position) {
        GetReportDataResponseLatest.TermDataItem term = terms.get(position);
        holder.termsText.setText(term.term);
        holder.termsText.setSelected(position == enabledPosition);

    }

    @Override
    public int getItemCount() {
        // A null term list shows zero rows instead of throwing.
        return terms != null ? terms.size() : 0;
    }

    public class TermsViewHolder extends RecyclerView.ViewHolder {
        private TextView termsText;

        public TermsViewHolder(@NonNull View itemView) {
            super(itemView);
            termsText = itemView.findViewById(R.id.suggestion_txt);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int adapterPosition = getAdapterPosition();
                        // NO_POSITION comes up when the row has been removed, or the data changed
                        // and layout has not run yet; the tap is then ignored.
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The listener runs before enabledPosition is updated, so during the
                        // callback it still holds the previous selection.
                        listener.onTermClicked(terms.get(adapterPosition), getAdapterPosition());
                        enabledPosition = getAdapterPosition();
                    }
                }
            });
        }
    }

    public void setListener(OnTermsClickedListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        enabledPosition = position;
    }
}
