/*
 * Lists class-data terms as selectable text rows in ca_items, following the report terms adapter
 * but over GetClassDataResponse.Term. One int index decides which row binds as selected.
 * setSelectedPosition sets it from outside. A tap first passes the term and its position to the
 * registered listener, then takes that position as the new index.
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
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;

import java.util.List;

public class TermsViewAdapter extends RecyclerView.Adapter<TermsViewAdapter.TermsViewHolder>{
    private Context context;
    private List<GetClassDataResponse.Term> terms;
    private OnTermsClickedListener listener;
    /**
     * Java's default of 0 marks the first term selected before anything sets it; an empty list has
     * no row to show it.
     */
    private int enabledPosition;

    public TermsViewAdapter(Context context, List<GetClassDataResponse.Term> terms) {
        this.context = context;
        this.terms = terms;
    }

    @NonNull
    @Override
    public TermsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View term = LayoutInflater.from(context).inflate(R.layout.ca_items, parent, false);
        return new TermsViewHolder(term);
    }

    @Override
    public void onBindViewHolder(@NonNull TermsViewHolder holder, int position) {
        GetClassDataResponse.Term term = terms.get(position);
        holder.termsText.setText(term.term);
        // The flag is recomputed on every bind, so a recycled holder that showed the old selection
        // loses it.
        holder.termsText.setSelected(position == enabledPosition);
    }

    @Override
    public int getItemCount() {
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
                    // Without a listener, taps are ignored entirely, including the selection
                    // update below.
                    if (listener != null){
                        int adapterPosition = getAdapterPosition();
                        // A tap on a holder detached from its row reports nothing and leaves the
                        // selection unchanged.
                        if (adapterPosition == RecyclerView.NO_POSITION) return;
                        listener.onTermClicked(terms.get(adapterPosition), adapterPosition);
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
        void onTermClicked(GetClassDataResponse.Term term, int position);
    }
}
