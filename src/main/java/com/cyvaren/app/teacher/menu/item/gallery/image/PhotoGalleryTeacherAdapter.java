/*
 * Binds gallery summaries to cells inflated from photo_gallery_item, each showing a Picasso-loaded
 * preview, the gallery name and its file count. The whole list is swapped through setData, every
 * cell uses view type 0, and item ids are positions.
 */
package com.cyvaren.app.teacher.menu.item.gallery.image;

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

 class PhotoGalleryTeacherAdapter extends RecyclerView.Adapter<PhotoGalleryTeacherAdapter.ViewHolder> {
    private static final String TAG = "ImageRecyclerAdapter";
    private int lastType = 1;
    private List<GetImageGalleriesResponse> mData;


    private int position;
    private Context context;

    public PhotoGalleryTeacherAdapter(Context context, ArrayList<GetImageGalleriesResponse> mData) {
        this.context = context;
        this.mData = mData;
    }

    /**
     * Replaces the whole list but asks only the cell at position to rebind; the one-argument
     * setData redraws every cell.
     */
    public void setData(List<GetImageGalleriesResponse> mData, int position) {
        this.mData = mData;
        notifyItemChanged(position);
    }

    public List<GetImageGalleriesResponse> getData() {
        return mData;
    }

    public void setData(List<GetImageGalleriesResponse> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public PhotoGalleryTeacherAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View listItem;

        listItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_gallery_item, parent, false);
        lastType = 1;

        return new PhotoGalleryTeacherAdapter.ViewHolder(listItem);
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so onCreateViewHolder always inflates the same layout.
        return 0;
    }

    @Override
    public void onBindViewHolder(final PhotoGalleryTeacherAdapter.ViewHolder holder, final int position) {
        final GetImageGalleriesResponse currentval = mData.get(position);

        holder.cardView.setPreventCornerOverlap(false);

        // An empty preview skips the load, leaving the cell's ImageView as it was.
        if (currentval.getPreview().length() > 0) {
            Picasso
                    .get()
                    .load(currentval.getPreview())
                    .into(holder.imagePreview);
        }

        holder.nameImage.setText(currentval.getName());
        // %d prints totalFiles as a plain decimal, e.g. 12 becomes "12".
        holder.fileCount.setText(String.format("%d", currentval.totalFiles));
    }



    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // PhotoGalleryTeacherFragment turns on stable ids, so an id follows the position and not
        // the gallery at that position.
        return position;
    }


    /**
     * Looks up the four views once per inflated cell, so binding only sets their contents.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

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

}
