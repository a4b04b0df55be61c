/*
 * Renders AnalyticItem rows into analytic_attendance_item views. Each item's color tints the
 * circular bar, the title and the indicator; the floored progress fills the bar and a percent
 * label; and the value appears as a plain count. The list stays null until setData is called, so
 * no rows show before then.
 */
package com.cyvaren.app.teacher.menu.item.analytics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.tools.CircularProgressBar;

import java.util.List;

public class AnalyticsAdapter extends RecyclerView.Adapter<AnalyticsAdapter.ViewHolder> {
    private static final String TAG = "ImageRecyclerAdapter";
    private List<AnalyticItem> mData;
    private Context context;

    public AnalyticsAdapter(Context context) {
        this.context = context;
    }



    /**
     * Keeps the caller's list reference, so later edits to that list show only after another
     * notify.
     */
    public void setData(List<AnalyticItem> list) {
        this.mData = list;
        notifyDataSetChanged();
    }

    public List<AnalyticItem> getData() {
        return mData;
    }


    @Override
    public AnalyticsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.analytic_attendance_item, parent, false);
        return new AnalyticsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AnalyticsAdapter.ViewHolder holder, int position) {
        AnalyticItem item = mData.get(position);

        // For positive values, flooring drops the fraction: 67.8 becomes 67, so the bar and the
        // "67%" label agree. The %% in the format prints a literal percent sign.
        int progress = (int)Math.floor(item.getProgress());
        holder.progressBar.setProgress(progress);
        holder.progressBar.setmProgressColor(item.getIndicatorColor());

        holder.title.setText(item.getTitle());
        holder.title.setTextColor(item.getIndicatorColor());

        holder.indicator.setBackgroundColor(item.getIndicatorColor());

        holder.percentage.setText(String.format("%d%%", progress));

        holder.count.setText(String.format("%d", item.getValue()));

    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same view type, equal to the list size, and onCreateViewHolder
        // ignores viewType.
        return mData != null ? mData.size():0;
    }

    @Override
    public int getItemCount() {
        return mData != null? mData.size():0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title, count, percentage;
        CircularProgressBar progressBar;
        View indicator;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            count = itemView.findViewById(R.id.countValue);
            progressBar = itemView.findViewById(R.id.progress);
            indicator = itemView.findViewById(R.id.indicator);
            percentage = itemView.findViewById(R.id.percentageCount);
        }
    }
}
