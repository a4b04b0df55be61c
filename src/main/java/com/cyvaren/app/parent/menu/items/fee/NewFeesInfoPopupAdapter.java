/*
 * Lists a fee's cost items in a popup. Position 0 is a header row with its own layout and no bound
 * data, and each later position shows its index, the item's name and its cost formatted with the
 * default locale's number format after PayActivity.currency. Because mData.get(0) is never read,
 * the list's first element takes the header's place and is not shown.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.NewGetSchoolFeeResponse;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

class NewFeesInfoPopupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<NewGetSchoolFeeResponse.ItemsItem> mData;
    private Context context;

    private static final String TAG = "ImageRecyclerAdapter";


    /**
     * A null list becomes an empty one, so nothing is drawn, not even the header.
     */
    public NewFeesInfoPopupAdapter(Context context, List<NewGetSchoolFeeResponse.ItemsItem> feeInfoPopupData)
    {
        this.context = context;
        if (feeInfoPopupData == null)
            feeInfoPopupData = new ArrayList<>();
        this.mData = feeInfoPopupData;
    }

    /**
     * Replaces the list but refreshes only one row, and it does not guard against null.
     */
    public void setData(List<NewGetSchoolFeeResponse.ItemsItem> list, int adapterPosition)
    {
        this.mData = list;
        notifyItemChanged(adapterPosition);
    }

    public List<NewGetSchoolFeeResponse.ItemsItem> getData()
    {
        return mData;
    }


    /**
     * Null is replaced with an empty list before a full refresh.
     */
    public void setData(List<NewGetSchoolFeeResponse.ItemsItem> list)
    {
        if (list == null)
            list = new ArrayList<>();
        this.mData = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView;
        RecyclerView.ViewHolder mainViewHolder = null;
        // Type 0 comes only from position 0, so the header layout is inflated for the first row
        // and the item layout for all others.
        if (viewType == 0)
        {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fees_info_popup_first_item, parent, false);
            mainViewHolder = new ViewHolder(itemView);
        }
        else
        {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fees_info_popup_item, parent, false);
            mainViewHolder = new MainViewHolder(itemView);
        }

        return mainViewHolder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {

        // The cast is sound because getItemViewType returns 1, and so a MainViewHolder, for every
        // position above 0.
        if(position>0){
            final NewFeesInfoPopupAdapter.MainViewHolder mainViewHolder = (NewFeesInfoPopupAdapter.MainViewHolder) holder;
            final NewGetSchoolFeeResponse.ItemsItem item = mData.get(position);
            // Shows the raw position, so the first real item, at index 1, is numbered "1".
            mainViewHolder.number.setText(position+"");
            mainViewHolder.name.setText(item.getItemName());
            // With a US English default locale, a cost of 12500 becomes "12,500", and with
            // currency "$" the cell reads "$ 12,500".
            NumberFormat formatter = NumberFormat.getNumberInstance();
            mainViewHolder.value.setText(PayActivity.currency+" "+formatter.format(item.getCost()));

        }

    }

    @Override
    public int getItemCount()
    {
        return mData.size();
    }

    //ViewHolder Class
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Holds the number, name and value cells of one item row.
     */
    public static class MainViewHolder extends RecyclerView.ViewHolder
    {
        TextView number;
        TextView name;
        TextView value;
        public MainViewHolder(View itemView)
        {
            super(itemView);
            number = (TextView) itemView.findViewById(R.id.textView44);
            name = (TextView) itemView.findViewById(R.id.textView42);
            value = (TextView) itemView.findViewById(R.id.textView41);
        }
    }

    @Override
    public long getItemId(int position) {
        //Return the position as ID
        return position;
    }
    @Override
    public int getItemViewType(int position)
    {
        // The first row is the header (type 0), the others are items (type 1)
        int type = 1;
        if(position ==0){
            type=0;
        }else {
            type=1;
        }
        return type;

    }
}
