/*
 * Binds a list of video galleries to rows of one layout, each with a preview image and the gallery
 * name. The list is held by reference and replaced through either setData overload. The
 * one-argument overload redraws every row; the positional one notifies only the given row. Preview
 * images load through Glide, with the video icon as placeholder and error image.
 */
package com.cyvaren.app.parent.menu.items.galleries.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetVideoGalleriesResponse;

import java.util.ArrayList;
import java.util.List;

class VideoGalleryAdapter extends RecyclerView.Adapter<VideoGalleryAdapter.ViewHolder> {

    private static final String TAG = "ImageRecyclerAdapter";
    private int lastType = 1;
    private List<GetVideoGalleriesResponse> mData;
    private Context context;

    private int position;

    public VideoGalleryAdapter(Context context, ArrayList<GetVideoGalleriesResponse> data) {
        this.context = context;
        mData = data;
    }


    /**
     * Swaps in the new list but notifies only one position. Other rows keep their old content
     * until rebound, so this overload fits only when the list size and the other items are
     * unchanged.
     */
    public void setData(List<GetVideoGalleriesResponse> data, int position) {
        this.mData = data;
        notifyItemChanged(position);
    }

    public List<GetVideoGalleriesResponse> getData() {
        return mData;
    }


    public void setData(List<GetVideoGalleriesResponse> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_gallery_item, parent, false);
        lastType = 1;


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final GetVideoGalleriesResponse mDataItem = mData.get(position);

        // A null preview would throw here; an empty one skips Glide and shows the video icon.
        if (mDataItem.getPreviewYouTube().length() > 0){

            String image = mDataItem.getPreviewYouTube();
            RequestBuilder<Drawable> dr = Glide.with(context).load(image)
                    .dontAnimate()
                    .transition(DrawableTransitionOptions.withCrossFade(400))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                            .error(R.drawable.video_icon))
                    .placeholder(R.drawable.video_icon);

            dr.into(holder.videoIcon);
        } else {
            // Clearing cancels any request still pending from an earlier binding of this recycled
            // holder, which could otherwise replace the icon set next.
            Glide.with(context).clear(holder.videoIcon);
            holder.videoIcon.setImageResource(R.drawable.video_icon);
        }

        holder.videoTitle.setText(mDataItem.name);
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions; the fragment enables stable ids, so an item's id changes whenever
        // it moves in the list.
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // A single view type; onCreateViewHolder ignores viewType and always inflates the same
        // layout.
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView videoIcon;
        TextView videoTitle;

        public ViewHolder(View itemView) {
            super(itemView);

            videoIcon = (ImageView) itemView.findViewById(R.id.video_icon2);
            videoTitle = (TextView) itemView.findViewById(R.id.video_title);
        }
    }
}
