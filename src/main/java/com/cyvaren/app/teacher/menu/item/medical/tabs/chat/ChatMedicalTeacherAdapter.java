/*
 * Shows chat messages in two row styles, picked by comparing each message's sender id with the
 * logged-in user's id from SharedPreferenceManager. getItemViewType, onCreateViewHolder and
 * onBindViewHolder must all make that same comparison, so that a bound holder is always the class
 * its cast expects. Rows from the other side also show the room's avatar, loaded through Picasso.
 * The list is held by reference, so the fragment and this adapter share one list object.
 */
package com.cyvaren.app.teacher.menu.item.medical.tabs.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class ChatMedicalTeacherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private List<GetMessagesResponse> mData;
    private int position;
    private boolean firstTime = true;

    /**
     * Read on every bind and every view-type lookup to get the logged-in user's id.
     */
    private final SharedPreferenceManager spm;


    /**
     * Supplies the avatar drawn on every partner row.
     */
    private final GetMessagesRoomResponse room;

    public ChatMedicalTeacherAdapter(Context context, ArrayList<GetMessagesResponse> list, GetMessagesRoomResponse room) {
        this.context = context;
        // A null list becomes empty, so getItemCount never sees null.
        this.mData = list == null ? new ArrayList<>() : list;
        spm = new SharedPreferenceManager(context);

        this.room = room;
    }

    /**
     * Swaps in the list without a null check and signals a change only at index i; other rows keep
     * their old views until something else refreshes them.
     */
    public void setData(List<GetMessagesResponse> mData, int i) {
        this.mData = mData;
        notifyItemChanged(i);
    }

    public List<GetMessagesResponse> getData() {
        return mData;
    }

    /**
     * The list is stored, not copied: items added later through the caller's reference also show
     * up here.
     */
    public void setData(List<GetMessagesResponse> list) {
        mData = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();

    }


    @Override
    public int getItemViewType(int position) {

        // 0 means the logged-in user sent the message; 1 means anyone else did.
        if (spm.getUserInfo().getData().getId().equals(mData.get(position).senderId))
            return 0;
        else
            return 1;
    }


    /**
     * Appends to the shared list and redraws every row, not just the new one.
     */
    public void addItem(GetMessagesResponse message) {
        if (mData != null) {
            mData.add(message);
            notifyDataSetChanged();
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View profileReservationView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_message_teacher_item, parent, false);
            RecyclerView.ViewHolder viewHolder = new ViewHolder(profileReservationView);
            return viewHolder;
        } else {
            View partnerReservationView = LayoutInflater.from(parent.getContext()).inflate(R.layout.partner_message_item, parent, false);
            RecyclerView.ViewHolder partnerViewHolder = new PartnerViewHolder(partnerReservationView);
            return partnerViewHolder;
        }


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        // The sender check below repeats getItemViewType's test, so the cast to ViewHolder or
        // PartnerViewHolder matches the holder created for this type.
        GetMessagesResponse userMessages2 = mData.get(position);

        if (spm.getUserInfo().getData().getId().equals(userMessages2.senderId)) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.dateMessage.setText(userMessages2.sentAt);
            viewHolder.textMessages.setText(userMessages2.message);

        } else {
            PartnerViewHolder partnerViewHolder = (PartnerViewHolder) holder;
            partnerViewHolder.dateMessage.setText(userMessages2.sentAt);
            partnerViewHolder.textMessages.setText(userMessages2.message);


            // The room avatar is loaded for every partner row, with a placeholder shown while
            // loading and a circular crop applied.
            Picasso.get().load((room.avatar)).placeholder(R.drawable.man).transform(new CircleTransform()).into(
                    partnerViewHolder.partnerIcon);

        }


    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so with stable ids enabled a row's id moves with its index.
        return position;
    }

    /**
     * Holds the avatar, text and time views from the partner_message_item layout.
     */
    public static class PartnerViewHolder extends RecyclerView.ViewHolder {
        ImageView partnerIcon;
        TextView dateMessage;
        TextView textMessages;

        public PartnerViewHolder(@NonNull View itemView) {
            super(itemView);
            partnerIcon = itemView.findViewById(R.id.sender_icon);
            textMessages = itemView.findViewById(R.id.text_message);
            dateMessage = itemView.findViewById(R.id.textView38);

        }
    }

    /**
     * Holds the text and time views for the user's own messages; this layout has no avatar.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textMessages;
        TextView dateMessage;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textMessages = itemView.findViewById(R.id.textView34);
            dateMessage = itemView.findViewById(R.id.textView35);
        }
    }
}
