/*
 * Feeds a RecyclerView with gallery summaries, one card per GetImageGalleriesResponse, showing a
 * preview image loaded by Picasso, the gallery name and a file count. The list is held by
 * reference and swapped in through either setData overload, after which the matching notify call
 * makes RecyclerView rebind. Every row uses one layout and one view type, and each item's id is
 * its row index.
 */
package com.cyvaren.app.parent.menu.items.galleries.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetImageGalleriesResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo Gallery List adapter
 */

class PhotoGalleryAdapter extends
        RecyclerView.Adapter<PhotoGalleryAdapter.ViewHolder> {
    private static final String TAG = "ImageRecyclerAdapter";
    private List<GetImageGalleriesResponse> mData;
    private Context context;
    private int position;
    private int lastType = 1;

    // data is passed into the constructor
    public PhotoGalleryAdapter(Context context, ArrayList<GetImageGalleriesResponse> mData) {
        this.context = context;
        this.mData = mData;
    }

    /**
     * Replaces the whole list but only tells RecyclerView that the row at position changed, so the
     * other rows keep what they last displayed until they are next bound.
     */
    public void setData(List<GetImageGalleriesResponse> mData, int position) {
        this.mData = mData;
        notifyItemChanged(position);
    }

    public List<GetImageGalleriesResponse> getData() {
        return mData;
    }

    /**
     * Replaces the list and rebinds every row; the gallery list fragment calls this after each
     * successful load.
     */
    public void setData(List<GetImageGalleriesResponse> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_gallery_item, parent, false);
        lastType = 1;

        return new ViewHolder(view);
    }

    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GetImageGalleriesResponse imageData = mData.get(position);
        holder.cardView.setPreventCornerOverlap(false);
        // An empty preview string skips the Picasso load, leaving the ImageView with whatever it
        // already shows.
        if(imageData.getPreview().length()>0){
            Picasso.get().load(imageData.getPreview()).into(holder.imagePreview);
        }
        holder.nameImage.setText(imageData.getName());
        // Example: totalFiles 12 shows "12  Pictures", with two spaces before the word.
        holder.fileCount.setText(String.format("%d", imageData.totalFiles) + "  Pictures");


    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Ids equal row positions, so with setHasStableIds(true) in the fragment an item keeps its id
     * only while its index stays the same.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    // stores and recycles views as they are scrolled off screen
    public static class ViewHolder extends RecyclerView.ViewHolder  {
        CardView cardView;
        ImageView imagePreview;
        TextView nameImage;
        TextView fileCount;

        public ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            imagePreview = itemView.findViewById(R.id.imageView26);
            nameImage = itemView.findViewById(R.id.album_name);
            fileCount = itemView.findViewById(R.id.fileCount);
        }

    }
    /**
     * Every row reports view type 0, so onCreateViewHolder always inflates the single gallery card
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

}
