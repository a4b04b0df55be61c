/*
 * Lists a term's continuous assessment items as text rows. Each row's label is either the bare
 * assessment name or the name with a Ready or Not Ready suffix, chosen from the payment state and
 * each item's result status. A click on a row without "Not" in its label notifies the listener and
 * moves the highlight to that row. The hosting fragment sets the first highlight through
 * setSelectedPostion.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.GetStudentReportNewResponse.CasItem;
import com.cyvaren.app.server.model.GetStudentReportNewResponse.SessionsItem;
import com.cyvaren.app.server.model.GetStudentReportNewResponse.TermsItem;

import java.util.ArrayList;

public class SelectCaReportAdapter  extends RecyclerView.Adapter<SelectCaReportAdapter.CaViewHolder>{

    private Context context;
    private OnCaReportSelectListener listener;
    private ArrayList<CasItem> caList;
    /**
     * Index of the highlighted row. It is 0 by default, and -1 matches no row, so nothing is
     * highlighted.
     */
    private int enabledPosition;
    private String sub_type;
    private SessionsItem sessionData;
    private TermsItem termsItem;
    private boolean isSubscriptionActive;

    public SelectCaReportAdapter(Context context, ArrayList<CasItem> caList, SessionsItem sessionsItem, String type, TermsItem term, boolean isSubPaid) {
        this.context = context;
        this.caList = caList;
        this.sub_type = type;
        this.sessionData = sessionsItem;
        this.termsItem = term;
        this.isSubscriptionActive = isSubPaid;
    }

    @NonNull
    @Override
    public CaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ca_items, parent, false);

        return new CaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CaViewHolder holder, int position) {
        CasItem reportItem = caList.get(position);
        // Shows the bare name when the subscription type is "session" and the session is not_paid,
        // or when it is "term", the term is not_paid and the subscription is active. For example,
        // "term", "not_paid" and active give just getCa(). sub_type is compared ignoring case, but
        // the paid values are compared exactly.
        if((sub_type.equalsIgnoreCase("session") && sessionData.getIsSessionPaid().equals("not_paid")) ||
                (sub_type.equalsIgnoreCase("term") && termsItem.getIsTermPaid().equals("not_paid") && isSubscriptionActive)){
            holder.assessment.setText(reportItem.getCa());
        } else if(reportItem.getResultStatus().equalsIgnoreCase("not_ready")){
            holder.assessment.setText(reportItem.getCa()+" - Not Ready");
        } else {
            holder.assessment.setText(reportItem.getCa()+" - Ready");
        }

        // The selected state drives the row's highlight styling, and only the row at
        // enabledPosition has it.
        holder.assessment.setSelected(position==enabledPosition);
    }

    @Override
    public int getItemCount() {
        return caList!=null ? caList.size():0;
    }

    public void setListener(OnCaReportSelectListener listener){
        this.listener = listener;
    }

    public void setSelectedPostion(int pos){
        this.enabledPosition = pos;
    }

    public class CaViewHolder extends RecyclerView.ViewHolder{
        private TextView assessment;
        public CaViewHolder(@NonNull View itemView) {
            super(itemView);
            assessment = itemView.findViewById(R.id.suggestion_txt);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        // Clicks are gated on the visible label: any label containing "Not", such
                        // as the " - Not Ready" suffix, ignores the tap. Bare labels stay
                        // clickable.
                        if(assessment.getText().toString().contains("Not")) return;
                        int adapterPosition = getAdapterPosition();
                        // NO_POSITION is returned while the row is being laid out or removed, so
                        // the check guards the caList lookup.
                        if(adapterPosition == RecyclerView.NO_POSITION) return;
                        listener.onReportSelected(caList.get(adapterPosition),adapterPosition);
                        enabledPosition = getAdapterPosition();
                        // A full rebind clears the highlight on the previously selected row.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public interface OnCaReportSelectListener {
        void onReportSelected(CasItem reportItem, int position);
    }
}
