/*
 * Lists the fee items of one fee response as a checklist. Position 0 is a header row that binds no
 * data, and each later position shows a counter, the item name, the formatted cost and a checkbox.
 * Tick state lives in checkedItems, keyed by adapter position, and initArray rebuilds it whenever
 * the constructor or the one-argument setData installs a list. not_paid items start ticked, and
 * other items are drawn ticked and disabled. A checkbox click updates checkedItems and then tells
 * OnFeeItemChangeListner the item index shifted down by one, so the header is not counted.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

class FeesInfoPopupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ImageRecyclerAdapter";
    private List<GetSchoolFeeResponse.Item> mData;
    private Context context;
    /**
     * Maps adapter position to tick state, with one entry per mData element; index 0 sits behind
     * the header row.
     */
    SparseBooleanArray checkedItems = new SparseBooleanArray();
    public OnFeeItemChangeListner listener;


    public FeesInfoPopupAdapter(Context context,
                                List<GetSchoolFeeResponse.Item> data) {
        this.context = context;
        // A null list becomes empty before initArray runs, so the loop there never sees null from
        // this path.
        this.mData = data == null ? new ArrayList<>() : data;
        initArray();
    }

    /**
     * Replace data on adapter and refresh the item at the given position
     */
    public void setData(List<GetSchoolFeeResponse.Item> data, int pos) {
        // The list is stored as given and one row is redrawn, but checkedItems is not rebuilt, so
        // ticks stay keyed to the old positions; the one-argument overload is the path that
        // rebuilds them.
        this.mData = data;
        notifyItemChanged(pos);
    }

    /**
     * Get data on adapter
     */
    public List<GetSchoolFeeResponse.Item> getData() {
        return mData;
    }

    /**
     * Set data on adapter
     */
    public void setData(List<GetSchoolFeeResponse.Item> data) {
        this.mData = data == null ? new ArrayList<>() : data;
        // initArray runs before notifyDataSetChanged so the rows bound next read ticks that match
        // the new list.
        initArray();
        notifyDataSetChanged();
    }

    public void setonItemClickListener(OnFeeItemChangeListner listener) {
        this.listener = listener;
    }

    private void initArray() {
        checkedItems.clear();
        // Null or empty data leaves the array cleared, and SparseBooleanArray.get then returns
        // false for every position.
        if (mData != null && !mData.isEmpty()) {
            int pos = 0;
            for (GetSchoolFeeResponse.Item item : mData) {
                // True only for a non-empty status equal to not_paid in any case. For example
                // NOT_PAID gives true, while paid, an empty string or null gives false.
                boolean status = !TextUtils.isEmpty(item.status) && item.status.equalsIgnoreCase("not_paid");
                checkedItems.put(pos, status);
                pos++;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View mView;
        // getItemViewType maps only position 0 to TYPE_HEADER, so the plain ViewHolder is used for
        // the header alone and binds nothing.
        if (viewType == TYPE_HEADER) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fees_info_popup_first_item, parent, false);
            return new ViewHolder(mView);
        } else {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fees_info_popup_item_with_checkbox, parent, false);

        }
        return new MainViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Position 0 is the header and gets no binding, so the cast to MainViewHolder only happens
        // for item rows.
        if (position > 0) {
            MainViewHolder viewHolder = (MainViewHolder) holder;
            GetSchoolFeeResponse.Item data = mData.get(position);
            // The counter is the adapter position, so the first item row shows 1.
            viewHolder.number.setText(position + "");
            viewHolder.name.setText(data.getItemName());
            NumberFormat format = NumberFormat.getNumberInstance();
            // The cost is formatted with the device locale's grouping and prefixed with
            // PayActivity.currency and a space, for example 1500 shows as 1,500 in an English
            // locale.
            viewHolder.value.setText(PayActivity.currency + " " + format.format(data.getCost()));
            // Items that are not not_paid are ticked and disabled. not_paid items show the stored
            // state and stay enabled, so only not_paid items can be unticked.
            boolean notPaid = !TextUtils.isEmpty(data.status) && data.status.equalsIgnoreCase("not_paid");
            if (notPaid) {
                // A position missing from checkedItems reads as false, so the box shows unticked.
                viewHolder.checkbox_item.setChecked(checkedItems.get(position));
                viewHolder.checkbox_item.setEnabled(true);
            } else {
                viewHolder.checkbox_item.setChecked(true);
                viewHolder.checkbox_item.setEnabled(false);
            }
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_NORMAL;
    }

    public long getItemId(int position) {
        return position;
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkbox_item;
        TextView value, name, number;

        public MainViewHolder(View view) {
            super(view);
            checkbox_item = view.findViewById(R.id.checkbox_item);
            name = view.findViewById(R.id.textView42);
            number = view.findViewById(R.id.txt_counter);
            value = view.findViewById(R.id.textView41);
            checkbox_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tick is stored first, so binding again after a scroll restores it. The
                    // listener then gets the position minus one, so the row at position 3 reports
                    // item index 2.
                    checkedItems.put(getAdapterPosition(), checkbox_item.isChecked());
                    if (listener != null) {
                        listener.onCheckedChanged(getAdapterPosition() - 1, checkbox_item.isChecked());
                    }
                }
            });
        }
    }


    /**
     * pos counts item rows from 0, excluding the header, and ischecked is the checkbox state after
     * the click.
     */
    public interface OnFeeItemChangeListner {
        void onCheckedChanged(int pos, boolean ischecked);
    }
}
