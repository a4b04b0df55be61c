/*
 * Shows the line items of one fee in a RecyclerView. Position 0 is drawn as a header row from its
 * own layout, and every later position is drawn as a numbered item with its name and cost.
 * Position 0 binds no item data and only hides the header's itemCheck view, so the Item at index 0
 * of the list is not displayed. Item rows are numbered from 1 by their position. Costs are
 * formatted with the default-locale NumberFormat and prefixed with PayActivity's static currency
 * string.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetAllFeeResponse;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

class AllFeesInfoPopupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<GetAllFeeResponse.Item> mData;
    private static final String TAG = "ImageRecyclerAdapter";

    /**
     * Provide a suitable constructor (depends on the kind of dataset)
     *
     * @param context
     * @param data
     */
    public AllFeesInfoPopupAdapter(Context context, List<GetAllFeeResponse.Item> data) {
        this.context = context;
        mData = data;
        // A null list becomes empty, so getItemCount returns 0 instead of failing.
        if (mData == null) mData = new ArrayList<>();
    }

    /**
     * Set data and notify adapter that the item at position changed
     *
     * @param data
     * @param position
     */
    public void setData(List<GetAllFeeResponse.Item> data, int position) {
        mData = data;
        // Only the row at position is redrawn, and a null list is not replaced here.
        notifyItemChanged(position);
    }

    public List<GetAllFeeResponse.Item> getData() {
        return mData;
    }

    public void setData(List<GetAllFeeResponse.Item> data) {
        mData = data;
        if (mData == null) mData = new ArrayList<>();
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // View type 0 marks the header at position 0 and type 1 is used for all item rows.
        // onCreateViewHolder picks the holder class and layout from this value.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.fees_info_popup_first_item, parent, false);

            return new ViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fees_info_popup_item, parent, false);
        return new MainViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder genericHolder, int position) {
        if (position > 0) {
            // The cast matches getItemViewType: positions above 0 always get a MainViewHolder and
            // position 0 a ViewHolder.
            MainViewHolder holder = (MainViewHolder) genericHolder;
            GetAllFeeResponse.Item item = mData.get(position);

            // The row number is the raw position, so the first item row shows 1.
            holder.number.setText(position + "");
            holder.name.setText(item.itemName);
            NumberFormat format = NumberFormat.getNumberInstance();
            holder.value.setText(PayActivity.currency + " " + format.format(item.cost));
        } else {
            ViewHolder holder = (ViewHolder) genericHolder;

            // The header's itemCheck view is hidden on every bind, including after recycling.
            holder.itemCheck.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class MainViewHolder extends RecyclerView.ViewHolder {
        TextView number;
        TextView name;
        TextView value;

        public MainViewHolder(@NonNull View itemView) {
            super(itemView);

            number = itemView.findViewById(R.id.textView44);
            name = itemView.findViewById(R.id.textView42);
            value = itemView.findViewById(R.id.textView41);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemCheck;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            itemCheck = itemView.findViewById(R.id.itemCheck);
        }
    }
}
