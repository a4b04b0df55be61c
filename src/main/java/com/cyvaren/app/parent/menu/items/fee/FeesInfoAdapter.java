/*
 * Shows one row per school fee response in a RecyclerView, filling session, term, school type,
 * class and a formatted fee total from each GetSchoolFeeResponse. The rows come from mData, which
 * either setData overload replaces: the one-argument form turns null into an empty list and
 * redraws every row, while the two-argument form redraws only one row. A tap on a row's fee text
 * passes that holder's adapter position to the registered OnReciptItemlistener through
 * onItemClicked.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

class FeesInfoAdapter extends RecyclerView.Adapter<FeesInfoAdapter.MyViewHolder> {
    private static final String TAG = "ImageRecyclerAdapter";
    private final SharedPreferenceManager spm;
    private List<GetSchoolFeeResponse> mData;
    private Activity context;
    private int position;
    private int lastType = TYPE_NORMAL;
    TextView textView;
    boolean flag = true;


    /**
     * A null list becomes an empty ArrayList, so getItemCount and onBindViewHolder never see null;
     * the SharedPreferenceManager is built from the same activity.
     */
    public FeesInfoAdapter(Activity context,
                         List<GetSchoolFeeResponse> data) {
        this.context = context;
        this.mData = data;
        if (data == null) {
            this.mData = new ArrayList<>();
        }
        spm=new SharedPreferenceManager(context);
    }

    /**
     * Replace data on adapter and refresh the item at the given position
     */
    public void setData(List<GetSchoolFeeResponse> data, int pos) {
        // The caller must pass a non-null list, because it is stored as given, unlike in the
        // one-argument overload. Only row pos is redrawn, so other rows keep their old bindings
        // until they are bound again.
        this.mData = data;
        notifyItemChanged(pos);
    }

    /**
     * Get data on adapter
     */
    public List<GetSchoolFeeResponse> getData() {
        // Returns the field itself, so later changes made through it show up the next time a row
        // is bound.
        return mData;
    }

    /**
     * Set data on adapter
     */
    public void setData(List<GetSchoolFeeResponse> data) {
        this.mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public OnReciptItemlistener onReciptItemlistener;
    /**
     * Registering replaces any earlier listener; passing null turns off click reporting, because
     * the click handler checks for null.
     */
    public void setOnsubmitReciptclicklistener(OnReciptItemlistener listener) {
        this.onReciptItemlistener = listener;
    }
    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Every row inflates the same layout because getItemViewType returns 0 for all positions,
        // so viewType is not consulted.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_fee_info_item_update, parent, false);
        lastType = TYPE_NORMAL;
        return new MyViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        GetSchoolFeeResponse data = mData.get(position);
        holder.sessionId.setText(data.getSessionId());
        holder.termId.setText(data.getTermId());
        holder.school_type.setText(data.schoolType);
        holder.class_name.setText(data.classField);
        // Uses the device locale's number grouping. Only the first student fee's total is shown,
        // and an empty studentFee list leaves the fee text blank.
        NumberFormat format = NumberFormat.getNumberInstance();
        ((TextView) holder.itemView.findViewById(R.id.tv_fee)).setText(data.studentFee.isEmpty() ? "" : PayActivity.currency+" "+format.format(data.studentFee.get(0).total_amount));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * The id is the row position itself.
     */
    public long getItemId(int position) {
        return position;
    }

    private static final int TYPE_NORMAL = 1;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView sessionId, termId,school_type,class_name;
        public static TextView tv_fee;


        public MyViewHolder(View view1) {
            super(view1);

            sessionId = view1.findViewById(R.id.sesion_id);
            termId = view1.findViewById(R.id.term_id);
            class_name = view1.findViewById(R.id.class_name);
            school_type = view1.findViewById(R.id.school_type);
            tv_fee = view1.findViewById(R.id.tv_fee);
            // The listener field is read when the click happens, not when the holder is built, so
            // a listener set after rows exist still receives taps.
            tv_fee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onReciptItemlistener!=null)
                    {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder
                        // is not bound to a current position, and the listener receives that value
                        // as is.
                        onReciptItemlistener.onItemClicked(getAdapterPosition());
                    }
                }
            });
        }
    }
    /**
     * Both callbacks receive an adapter position; the fee text click in MyViewHolder delivers
     * onItemClicked.
     */
    public interface OnReciptItemlistener {
        void onsubmitRcptClicked(int position);
        void onItemClicked(int position);
    }
}
