package com.cyvaren.app.parent.menu.items.galleries.photo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetGalleryFilesResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of one gallery's files, one thumbnail per cell; the staff screen uses it too.
 */
public class PhotoGalleryDetailsAdapter extends RecyclerView.Adapter<PhotoGalleryDetailsAdapter.ViewHolder> {

    private List<GetGalleryFilesResponse> mData;

    public PhotoGalleryDetailsAdapter(Context context, ArrayList<GetGalleryFilesResponse> data) {
        this.mData = data;
    }

    /**
     * Holds the caller's list, so pages the caller appends to it show after notifyDataSetChanged.
     */
    public void setData(List<GetGalleryFilesResponse> data) {
        this.mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_gallery_details_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GetGalleryFilesResponse file = mData.get(position);
        if (TextUtils.isEmpty(file.getLink())) {
            holder.photo.setImageResource(R.drawable.jpg_icon);
        } else {
            Picasso.get().load(file.getLink()).placeholder(R.drawable.jpg_icon).into(holder.photo);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Position ids, for the stable ids the fragments turn on; files are only ever appended.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;

        public ViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photo);
        }
    }
}
