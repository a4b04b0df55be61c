/*
 * Renders the assessment list from class data as clickable rows and tracks a single selected row.
 * Each bind writes the entry text and sets the selected state from a comparison with
 * enabledPosition. A click hands the entry and its index to OnCaReportSelectListener, records that
 * index and redraws all rows. setSelectedPosition sets the starting highlight without triggering
 * the listener.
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

public class CaViewAdapter  extends RecyclerView.Adapter<CaViewAdapter.CaViewHolder> {



    private Context context;
    private List<GetClassDataResponse.Ca> caList;

    /**
     * Defaults to 0, so the first row is drawn as selected until setSelectedPosition or a click
     * sets another index.
     */
    private int enabledPosition;
    private OnCaReportSelectListener listener;

    public CaViewAdapter(Context context, List<GetClassDataResponse.Ca> caList){
        this.context = context;
        this.caList = caList;
    }

    @Override
    public CaViewAdapter.CaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.ca_items,parent,false);
        return new CaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CaViewAdapter.CaViewHolder holder, int position) {
        GetClassDataResponse.Ca ca = caList.get(position);

        if(!TextUtils.isEmpty(ca.ca)){
            holder.assessment.setText(ca.ca);
        }
        // Setting the flag in both branches clears any selection left on a recycled holder.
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

        /**
         * Public, so code holding a CaViewHolder can reach the row's text view directly.
         */
        public TextView assessment;


        public CaViewHolder(View itemView) {
            super(itemView);
            assessment = (TextView)itemView.findViewById(R.id.suggestion_txt);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the click is dropped and the selection stays where it
                    // was.
                    if(listener!=null){
                        int adapterPosition = getAdapterPosition();
                        // A holder detached from its item reports NO_POSITION, and reading caList
                        // with it would fail.
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        GetClassDataResponse.Ca ca = caList.get(adapterPosition);

                        listener.onReportSelected(ca,getAdapterPosition());
                        enabledPosition = getAdapterPosition();
                        // notifyDataSetChanged rebinds every row, so the previously selected row
                        // loses its highlight.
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
