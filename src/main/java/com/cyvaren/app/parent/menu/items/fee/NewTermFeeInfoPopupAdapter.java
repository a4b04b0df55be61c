/*
 * Lists term fees in a popup. Position 0 is a header row with its own layout and no bound data,
 * and each later position shows its index, term name, session and amount formatted with the
 * default locale's number format after PayActivity.currency. Because mData.get(0) is never read,
 * the list's first TermFee takes the header's place and is not shown.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

class NewTermFeeInfoPopupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<TermFee> mData;
    private Context context;

    private static final String TAG = "ImageRecyclerAdapter";


    /**
     * A null list becomes an empty one, so nothing is drawn, not even the header.
     */
    public NewTermFeeInfoPopupAdapter(Context context, List<TermFee> feeInfoPopupData)
    {
        this.context = context;
        if (feeInfoPopupData == null)
            feeInfoPopupData = new ArrayList<>();
        this.mData = feeInfoPopupData;
    }

    /**
     * Replaces the list but refreshes only one row, and it does not guard against null.
     */
    public void setData(List<TermFee> list, int adapterPosition)
    {
        this.mData = list;
        notifyItemChanged(adapterPosition);
    }

    public List<TermFee> getData()
    {
        return mData;
    }


    /**
     * Null is replaced with an empty list before a full refresh.
     */
    public void setData(List<TermFee> list)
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
        // Type 0 comes only from position 0, so the header layout is used for the first row and
        // the item layout for the rest.
        if (viewType == 0)
        {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.terms_fees_info_popup_first_item, parent, false);
            mainViewHolder = new ViewHolder(itemView);
        }
        else
        {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.terms_fees_info_popup_item, parent, false);
            mainViewHolder = new MainViewHolder(itemView);
        }

        return mainViewHolder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {

        // The cast is sound because getItemViewType returns 1, and so a MainViewHolder, for every
        // position above 0.
        if(position > 0){
            final NewTermFeeInfoPopupAdapter.MainViewHolder mainViewHolder = (NewTermFeeInfoPopupAdapter.MainViewHolder) holder;
            final TermFee item = mData.get(position);
            // Shows the raw position, so the first term shown, at index 1, is numbered "1".
            mainViewHolder.number.setText(position+"");
            mainViewHolder.name.setText(item.termName);
            mainViewHolder.session.setText(item.session);
            // With a US English default locale, an amount of 30000 becomes "30,000", and with
            // currency "$" the cell reads "$ 30,000".
            NumberFormat formatter = NumberFormat.getNumberInstance();
            mainViewHolder.value.setText(PayActivity.currency+" "+formatter.format(item.amount));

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
     * Adds a session cell to the number, name and value cells of an item row.
     */
    public static class MainViewHolder extends RecyclerView.ViewHolder
    {
        TextView number;
        TextView name;
        TextView value;
        TextView session;
        public MainViewHolder(View itemView)
        {
            super(itemView);
            number = (TextView) itemView.findViewById(R.id.textView44);
            session = (TextView) itemView.findViewById(R.id.textView43);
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
