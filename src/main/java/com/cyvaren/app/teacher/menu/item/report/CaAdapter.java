/*
 * Lists the assessment entries of a class-data response as single-line rows and keeps one row
 * highlighted as the selection. Binding writes each row's text and sets its selected state by
 * comparing its position with enabledPosition. A row click reports the item to the registered
 * listener, moves enabledPosition to that row and rebinds every row so only the new row stays
 * highlighted. setSelectedPosition lets the host choose the highlight before the list is drawn.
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
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;

import java.util.List;

public class CaAdapter  extends RecyclerView.Adapter<CaAdapter.CaViewHolder> {

    private Context context;
    private List<GetClassDataResponse.Ca> caList;

    /**
     * Index of the highlighted row. As an int field it starts at 0, so the first row shows
     * selected until setSelectedPosition or a click changes it.
     */
    private int enabledPosition;
    private OnCaReportSelectListener listener;

    public CaAdapter(Context context, List<GetClassDataResponse.Ca> caList){
        this.context = context;
        this.caList = caList;
    }

    @Override
    public CaAdapter.CaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.ca_items,parent,false);
        return new CaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CaAdapter.CaViewHolder holder, int position) {
        GetClassDataResponse.Ca ca = caList.get(position);

        if(!TextUtils.isEmpty(ca.ca)){
            holder.assessment.setText(ca.ca);
        }
        // Both branches set the state because a recycled holder may still carry the selected flag
        // from the row it showed before.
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
                    // With no listener registered, a click neither reports the item nor moves the
                    // highlight.
                    if(listener!=null){
                        int adapterPosition = getAdapterPosition();
                        // NO_POSITION means the holder is no longer tied to an item, for example
                        // while a data change is pending, so there is nothing to read.
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        GetClassDataResponse.Ca ca = caList.get(adapterPosition);

                        listener.onReportSelected(ca,getAdapterPosition());
                        enabledPosition = getAdapterPosition();
                        // A full refresh is needed because both the previously highlighted row and
                        // the new one must be rebound.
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
        void onReportSelected(GetClassDataResponse.Ca ca, int position);
    }

    public void setSelectedPosition(int selectedPosition){
        this.enabledPosition = selectedPosition;
    }
}
