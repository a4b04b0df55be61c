/*
 * Lists fee records in a RecyclerView, one row per GetAllFeeResponse, showing session, school
 * type, class, term and a computed total. The total is the sum of the record's item costs, reduced
 * by a flat or percentage discount and then raised by a tax percentage. It is prefixed with
 * PayActivity's static currency string. Tapping the amount reports the row's adapter position to
 * the registered OnFeeClickListener, and the amount view is disabled for half a second to absorb
 * repeat taps.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.response.GetAllFeeResponse;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

class AllFeesInfoAdapter extends RecyclerView.Adapter<AllFeesInfoAdapter.MainViewHolder> {

    private final SharedPreferenceManager spm;
    private OnFeeClickListener listener;
    private Context context;
    private List<GetAllFeeResponse> mData;
    private int position;
    private int lastType = 1;
    private static final String TAG = "ImageRecyclerAdapter";

    /* Provide a suitable constructor (depends on the kind of dataset) */
    public AllFeesInfoAdapter(Context context, List<GetAllFeeResponse> data) {
        this.context = context;
        mData = data;
        // A null list is replaced with an empty one, so getItemCount and binding never dereference
        // null.
        if (mData == null) mData = new ArrayList<>();
        spm = new SharedPreferenceManager(context);
    }

    /* Set data and notify adapter that the item at position changed */
    public void setData(List<GetAllFeeResponse> data, int position) {
        // Only the row at position is redrawn. Unlike the one-argument overload, a null list is
        // not replaced here, so the caller must pass a non-null list whose other rows are
        // unchanged.
        mData = data;
        notifyItemChanged(position);
    }

    public List<GetAllFeeResponse> getData() {
        return mData;
    }

    public void setData(List<GetAllFeeResponse> data) {
        mData = data;
        if (mData == null) mData = new ArrayList<>();
        // The whole list is redrawn because rows may have been added, removed or reordered.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so view type 0 is returned for all positions.
        return 0;
    }

    @NonNull @Override public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.all_fee_info_item_update, parent, false);
        lastType = 1;
        return new MainViewHolder(view);
    }

    @Override public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
        GetAllFeeResponse record = mData.get(position);

        holder.sessionId.setText(record.session);
        holder.school_type.setText(record.schoolType);
        holder.class_name.setText(record._class);
        // The position is passed so calculateItemCost reads discount, discount_type and tax from
        // the same record whose items it sums.
        holder.tv_fee.setText(PayActivity.currency + " " + calculateItemCost(record.items, position));
        holder.termId.setText(record.term);
    }

    /* Sums the item costs, subtracts the discount (flat or percentage) and adds the tax percentage */
    private String calculateItemCost(List<GetAllFeeResponse.Item> items, int position) {
        double cost = 0.0;
        for (GetAllFeeResponse.Item item : items) {
            cost += item.getCost();
        }

        // Worked example: items costing 100 and 50 give 150. With discount_type "percentage" and
        // discount 10, the discount becomes 15 and cost 135, and tax 5 then adds 6.75 for 141.75.
        // With any other discount_type, a discount of 20 is subtracted as is, giving 130, and 5%
        // tax makes 136.5.
        double discount = mData.get(position).discount;

            discount = (mData.get(position).discount_type.equals("percentage")) ? (discount * cost) / 100 : discount;
            cost = cost - discount;

        // Tax is taken on the already discounted amount, so the discount step must come first.
        double tax = (mData.get(position).tax * cost) / 100;
        cost = cost + tax;


        // NumberFormat follows the device's default locale, so grouping and decimal separators
        // vary, for example 1234.5 may appear as 1,234.5.
        return NumberFormat.getNumberInstance().format(cost) + "";
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {
        TextView sessionId;
        TextView termId;
        TextView class_name;
        TextView school_type;
        TextView tv_fee;

        public MainViewHolder(@NonNull View itemView) {
            super(itemView);

            sessionId = itemView.findViewById(R.id.sesion_id);
            termId = itemView.findViewById(R.id.term_id);
            class_name = itemView.findViewById(R.id.class_name);
            school_type = itemView.findViewById(R.id.school_type);
            tv_fee = itemView.findViewById(R.id.tv_fee);

            tv_fee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view is disabled before dispatch and re-enabled 500 ms later through a
                    // Handler on the current thread's looper. The re-enable is only scheduled when
                    // a listener is set.
                    v.setEnabled(false);
                    if (listener != null) {
                        // getAdapterPosition gives the row's current position in the adapter,
                        // which the listener can use to index getData().
                        listener.onFeeClicked(getAdapterPosition());
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        }, 500);
                    }

                }
            });
        }
    }

    /**
     * The listener may be set after rows are bound, because each click reads the field at the
     * moment it happens.
     */
    public void setListener(OnFeeClickListener listener) {
        this.listener = listener;
    }

    public interface OnFeeClickListener {
        void onFeeClicked(int position);
    }
}
