/*
 * Binds a list of video gallery entries to rows that show a preview image and a title. The
 * fragment creates the adapter empty and replaces the list with setData after each load. For each
 * row, onBindViewHolder reads the item at that position, loads its preview through Picasso or
 * falls back to the default icon, and sets the name. Item ids equal positions, and all rows share
 * one view type.
 */
package com.cyvaren.app.teacher.menu.item.gallery.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetVideoGalleriesResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class VideoGalleryTeacherAdapter extends RecyclerView.Adapter<VideoGalleryTeacherAdapter.ViewHolder> {

    private static final String TAG = "ImageRecyclerAdapter";

    private Context context;
    private List<GetVideoGalleriesResponse> mData;
    private int lastType= 1;
    private int position;

    // data is passed into the constructor
    public VideoGalleryTeacherAdapter(Context context, ArrayList<GetVideoGalleriesResponse> mData) {
        this.context = context;
        this.mData = mData;
    }

    /**
     * Replaces the list reference but asks RecyclerView to rebind only the row at position, so
     * other rows keep what they last showed until they are bound again.
     */
    public void setData(List<GetVideoGalleriesResponse>  mData,int position ) {
        this.mData = mData;
        notifyItemChanged(position);
    }

    /**
     * Returns the adapter's own list object, not a copy, so changes made to it show up only after
     * a notify call.
     */
    public List<GetVideoGalleriesResponse> getData() {
        return mData;
    }


    public void setData(List<GetVideoGalleriesResponse>  mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }


    // inflates the row layout from xml when needed
    @Override
    public VideoGalleryTeacherAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.video_gallery_item, parent, false);
        this.lastType = 1;

        return new ViewHolder(view);

    }


    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        GetVideoGalleriesResponse videoGalleriesResponse = mData.get(position);
        // Picasso is skipped when the preview link is empty, so the row shows the default icon.
        if(videoGalleriesResponse.getPreviewYouTube().length() > 0) {
            Picasso.get()
                    .load(videoGalleriesResponse.getPreviewYouTube())
                    .placeholder(R.drawable.video_icon)
                    .into(holder.videoIcon);
        } else {
            // Rows are recycled, so a load still pending from an earlier item must be cancelled
            // here, or it could finish later and cover the default icon.
            Picasso.get().cancelRequest(holder.videoIcon);
            holder.videoIcon.setImageResource(R.drawable.video_icon);
        }

        holder.videoTitle.setText(videoGalleriesResponse.name);

    }


    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView videoIcon;
        TextView videoTitle;
        public ViewHolder(View itemView) {
            super(itemView);
            videoIcon = itemView.findViewById(R.id.video_icon2);
            videoTitle = itemView.findViewById(R.id.video_title);

        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, and the fragment turns on stable ids, so an item moved to another
        // index is seen as a different item.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
