/*
 * Shows staff as a sectioned, staggered grid from a flat list of SectionItem rows. getItemViewType
 * sorts each row into one of three kinds: footer divider, section header, or staff card.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it and sets how many
 * columns it spans. Headers and footers always span the full width. A staff card's span comes from
 * sectionMap, which setSectionMap supplies and which does not refresh the list itself, so it
 * should be set before setData triggers the redraw. The Context captured during view creation is
 * what the call icon uses to place a phone call.
 */
package com.cyvaren.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cyvaren.app.R;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.server.model.response.GetSchoolProfileResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StaffAdapter extends RecyclerView.Adapter {

    /**
     * Layout resource for staff cards, chosen by the caller; header and footer layouts are fixed.
     */
    private int layoutId;

    /**
     * Taken from the parent in onCreateViewHolder and read later by the call-icon click handler,
     * so it is null until the first view has been created.
     */
    private Context context;
    /**
     * Maps a display user type to its members; the card binder reads only the size of each list.
     */
    private Map<String, ArrayList<GetSchoolProfileResponse.Teacher>> sectionMap;


    public StaffAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    private List<SectionItem> items;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Replaces the rows and redraws the whole list.
     */
    public void setData(List<SectionItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Stored on every view creation so the call listener has a Context to dial with.
        context = viewGroup.getContext();

        if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.devider, viewGroup, false);
            return new FooterViewHolder(v);
        }

        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.section_header, viewGroup, false);
            return new HeaderViewHolder(v);
        }

        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
            return new StaffViewHoder(v);
        }
        // getItemViewType only ever returns the three types above, so this return is not reached.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        SectionItem item = items.get(position);

        if (viewHolder instanceof FooterViewHolder) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        } else if (viewHolder instanceof HeaderViewHolder) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;

            headerViewHolder.headerTitle.setText(item.getHeaderTitle());
        } else if (viewHolder instanceof StaffViewHoder) {

            // A section with a single member spans the full width
            if (sectionMap != null) {
                // Lookup key is the member's display user type, so the map needs an entry for
                // every type that appears in the rows. For example, a type with 3 members keeps
                // this card to one column, while a type with 1 member takes the else branch.
                if (sectionMap.get(item.item.getDisplayUserType()).size() > 1) {
                    StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
                    layoutParams.setFullSpan(false);
                } else {
                    StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
                    layoutParams.setFullSpan(true);
                }
            } else {
                // Without a section map, every card takes a single column.
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
                layoutParams.setFullSpan(false);
            }


            StaffViewHoder holder = (StaffViewHoder) viewHolder;

            holder.staffPos.setText(item.item.getDesignation());
            holder.staffName.setText(item.item.getName());

            // A null or empty avatar shows the bundled drawable directly. Otherwise Picasso shows
            // the same drawable as a placeholder while it loads the URL and crops the image to a
            // circle.
            if (TextUtils.isEmpty(item.item.avatar)) {
                holder.staffPic.setImageResource(R.drawable.man);
            } else {
                Picasso.get().load(item.item.avatar).placeholder(R.drawable.man).transform(new CircleTransform()).into(holder.staffPic);

            }
        }
    }

    public void setSectionMap(Map<String, ArrayList<GetSchoolProfileResponse.Teacher>> sectionMap) {
        this.sectionMap = sectionMap;
    }

    @Override
    public int getItemViewType(int position) {

        SectionItem sectionItem = items.get(position);

        // The footer flag is tested first, so a footer row that also carries a title still renders
        // as a divider. Among the other rows, a non-empty title means header and no title means
        // staff card.
        if (sectionItem.isFooter) {
            return TYPE_FOOTER;
        } else {
            if (!TextUtils.isEmpty(sectionItem.headerTitle))
                return TYPE_HEADER;

            return TYPE_ITEM;
        }
    }


    @Override
    public int getItemCount() {
        // Reports zero rows until setData has supplied a list.
        return items == null ? 0 : items.size();
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Binds the views of a staff card. The card layout comes from the caller, so the call icon may
     * be missing, and a click listener is attached only when it is found.
     */
    class StaffViewHoder extends RecyclerView.ViewHolder {

        private ImageView staffPic;
        private ImageView callIcon;
        private TextView staffName, staffPos;
        private Boolean showcallIcon;

        public StaffViewHoder(View view) {
            super(view);

            staffPic = view.findViewById(R.id.profilePic);
            staffName = view.findViewById(R.id.staff_name);
            staffPos = view.findViewById(R.id.staff_pos);
            callIcon = view.findViewById(R.id.imageView45);

            if (callIcon != null) {
                callIcon.setOnClickListener(v -> {
                    // NO_POSITION comes back while the holder is detached or its row is being
                    // removed. Returning early avoids looking up index -1 in items.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Tools.doCall(context, items.get(adapterPosition).item.phoneNo);
                });
            }
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerTitle;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            headerTitle = itemView.findViewById(R.id.headerTitle);
        }
    }

    /**
     * One row of the flat list. A non-null item is needed only for staff cards, because binding
     * reads the designation, name, avatar and phone number from it.
     */
    public static class SectionItem {
        String headerTitle;
        GetSchoolProfileResponse.Teacher item;
        boolean isFooter;

        public String getHeaderTitle() {
            return headerTitle;
        }

        public GetSchoolProfileResponse.Teacher getItem() {
            return item;
        }

        public SectionItem(String headerTitle, GetSchoolProfileResponse.Teacher item, boolean isFooter) {
            this.headerTitle = headerTitle;
            this.item = item;
            this.isFooter = isFooter;
        }
    }

}
