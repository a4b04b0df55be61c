/*
 * Renders a chat conversation in a RecyclerView, picking one of two row layouts per message. A row
 * is "own" when the logged-in user's id from SharedPreferenceManager equals the message's
 * senderId; otherwise it is a partner row. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all use that same test, so the holder created for a position is always the type
 * that binding casts to. Partner rows also show the room's avatar through Picasso. The list is
 * replaced through setData or extended through addItem, and each call notifies the RecyclerView.
 */
package com.cyvaren.app.parent.menu.items.medical.tabs.chat;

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

class ChatMedicalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean firstTime = true;
    private Context context;
    private List<GetMessagesResponse> mData;
    private final SharedPreferenceManager spm;
    private int position;
    private final GetMessagesRoomResponse room;

    public ChatMedicalAdapter(Context context, ArrayList<GetMessagesResponse> messages, GetMessagesRoomResponse room) {
        this.context = context;
        // A null list becomes an empty one, so the item count starts at zero instead of failing.
        this.mData = messages != null ? messages : new ArrayList<>();
        spm = new SharedPreferenceManager(context);
        this.room = room;
    }

    /**
     * Swaps in the caller's list but refreshes only the row at the given position.
     */
    public void setData(List<GetMessagesResponse> data, int position) {
        this.mData = data;
        notifyItemChanged(position);
    }

    public List<GetMessagesResponse> getData() {
        return this.mData;
    }

    /**
     * Keeps the caller's list by reference, with null turned into an empty list, so later addItem
     * calls append to that same object.
     */
    public void setData(List<GetMessagesResponse> data) {
        this.mData = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // 0 means own message and 1 means partner; for example, with user id 3 and senderId 3 the
        // result is 0.
        if(spm.getUserInfo().getData().getId().equals(mData.get(position).senderId))
            return 0;
        else
            return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends to the backing list and redraws every row; it does nothing while the list is null.
     */
    public void addItem(GetMessagesResponse message) {
        if (mData != null) {
            mData.add(message);
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textMessages, dateMessage;

        public ViewHolder(View itemView) {
            super(itemView);
            textMessages = (TextView) itemView.findViewById(R.id.textView34);
            dateMessage = (TextView) itemView.findViewById(R.id.textView35);
        }
    }

    public static class PartnerViewHolder extends RecyclerView.ViewHolder {
        ImageView partnerIcon;
        TextView textMessages, dateMessage;

        public PartnerViewHolder(View itemView) {
            super(itemView);
            partnerIcon = (ImageView) itemView.findViewById(R.id.sender_icon);
            textMessages = (TextView) itemView.findViewById(R.id.text_message);
            dateMessage = (TextView) itemView.findViewById(R.id.textView38);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates the own-message layout and type 1 the partner layout.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_message_item, parent, false);
            return new ViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.partner_message_item, parent, false);
            return new PartnerViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        GetMessagesResponse message = mData.get(position);
        // Repeats the sender test from getItemViewType so that the cast matches the holder made
        // for this position.
        if (spm.getUserInfo().getData().getId().equals(message.senderId)) {
            ViewHolder myViewHolder = ((ViewHolder) holder);
            myViewHolder.dateMessage.setText(message.sentAt);
            myViewHolder.textMessages.setText(message.message);
        } else {
            PartnerViewHolder partnerViewHolder = (PartnerViewHolder) holder;
            partnerViewHolder.dateMessage.setText(message.sentAt);
            partnerViewHolder.textMessages.setText(message.message);
            // Every partner row loads the room avatar, not one per message, cropped by
            // CircleTransform, with the man drawable shown as the placeholder.
            Picasso.get().load(room.avatar).placeholder(R.drawable.man)
                    .transform(new CircleTransform())
                    .into(partnerViewHolder.partnerIcon);
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


}
