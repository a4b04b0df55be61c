/*
 * Adapts a session's terms into clickable rows whose labels show whether each term's result is
 * ready. Unpaid terms under an active subscription show just the term name. Every other term gets
 * a "- Ready" or "- Not Ready" suffix from its result status. A row tap passes the term and its
 * position to the listener and moves the highlight to that row. Rows whose label contains "Not"
 * ignore taps.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;

import java.util.List;

public class SelectTermAdapter extends RecyclerView.Adapter<SelectTermAdapter.TermViewHolder> {

    private Context context;
    private List<GetStudentReportNewResponse.TermsItem> terms;
    private OnTermSelectedListener listener;
    /**
     * Index of the highlighted row. It starts at 0, so the first row is highlighted until a tap or
     * setSelectedPosition changes it; -1 highlights none.
     */
    private int enabledPosition;
    private boolean isSubscriptionActive;


    public SelectTermAdapter(Context context, List<GetStudentReportNewResponse.TermsItem> terms, boolean isSubscriptionActive) {
        this.context = context;
        this.terms = terms;
        this.isSubscriptionActive = isSubscriptionActive;
    }

    @NonNull
    @Override
    public TermViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ca_items, parent, false);
        return new TermViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TermViewHolder holder, int position) {
        GetStudentReportNewResponse.TermsItem term = terms.get(position);
        // For example, a paid term whose result status is "not_ready" is labelled "<term> - Not
        // Ready", which the click handler then blocks; an unpaid term under an active subscription
        // keeps its bare name and stays clickable.
        if (term.getIsTermPaid().equalsIgnoreCase("not_paid") && isSubscriptionActive) {
            if (!TextUtils.isEmpty(term.getTerm())) {
                holder.termsTxt.setText(term.getTerm());
            }
        } else {
            if (term.getResultStatus().equalsIgnoreCase("not_ready")) {
                holder.termsTxt.setText(term.getTerm() + " - Not Ready");
            } else {
                holder.termsTxt.setText(term.getTerm() + " - Ready");
            }
        }
        // Selection is drawn through the view's selected state, so the row's background or text
        // selector shows the highlight.
        holder.termsTxt.setSelected(position == enabledPosition);


    }

    @Override
    public int getItemCount() {
        // A null term list is shown as an empty list instead of failing.
        return terms != null ? terms.size() : 0;
    }

    public void setSelectedPosition(int position) {
        enabledPosition = position;
    }

    public void setListener(OnTermSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTermSelectedListener {
        void onTermSelected(GetStudentReportNewResponse.TermsItem term, int position);
    }

    public class TermViewHolder extends RecyclerView.ViewHolder {

        private TextView termsTxt;


        public TermViewHolder(View view) {
            super(view);
            termsTxt = view.findViewById(R.id.suggestion_txt);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // terms marked "Not Ready" cannot be opened
                        if (termsTxt.getText().toString().contains("Not")) {
                            return;
                        }
                        int adapterPosition = getAdapterPosition();
                        // NO_POSITION is returned while the row is being removed or the data is
                        // being refreshed, so such taps are dropped.
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The listener is told first, then the highlight moves, and
                        // notifyDataSetChanged rebinds every row so the old highlight is cleared.
                        listener.onTermSelected(terms.get(adapterPosition), adapterPosition);
                        enabledPosition = getAdapterPosition();
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
