/*
 * Shows a list of strings, one rating_item row per entry, with each entry in that row's ratingName
 * view; setData swaps the list and redraws all rows.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;

import java.util.List;

public class RatingAdapter extends RecyclerView.Adapter<RatingAdapter.RatingViewHolder> {


    private List<String> ratings;

    @Override
    public RatingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rating_item, parent, false);
        return new RatingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RatingViewHolder holder, int position) {
        holder.title.setText(ratings.get(position));
    }

    @Override
    public int getItemCount() {
        // Shows zero rows until setData is called, since ratings starts out null.
        return ratings != null ? ratings.size() : 0;
    }

    public void setData(List<String> ratings) {
        // The list is stored by reference, so later changes to it appear only after another notify
        // call.
        this.ratings = ratings;
        notifyDataSetChanged();
    }


    class RatingViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        public RatingViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.ratingName);
        }
    }
}
