/*
 * Shows chat messages in a RecyclerView with two row layouts, chosen by whether the signed-in user
 * sent each message. getItemViewType and onBindViewHolder both compare the user id from
 * SharedPreferenceManager with the message's senderId: type 0 uses ViewHolder on user_message_item
 * and type 1 uses PartnerViewHolder on partner_message_teacher_item. The message list is held by
 * reference and is replaced by setData or appended to by addItem, each followed by a notify call.
 * Unlike a room-wide avatar, every partner row loads the avatar stored on its own message, through
 * Picasso.
 */
package com.cyvaren.app.parent.menu.items.communication.tab.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChatCommunicationParentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private final SharedPreferenceManager spm;
    private List<GetMessagesResponse> mData;
    private final GetMessagesRoomResponse room;
    private boolean  firstTime = true;
    private int position;
    /**
     * Row for the signed-in user's own message: the message text and its send time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textMessages,dateMessage;

        public ViewHolder(View v) {
            super(v);
            textMessages = v.findViewById(R.id.textView34);
            dateMessage = v.findViewById(R.id.textView35);
        }
    }
    /**
     * Row for another sender's message: text, time, sender name and an avatar image.
     */
    public static class PartnerViewHolder extends RecyclerView.ViewHolder {
        TextView textMessages, dateMessage, senderName;
        ImageView partnerIcon;
        public PartnerViewHolder(View v) {
            super(v);
            partnerIcon = v.findViewById(R.id.sender_icon);
            textMessages = v.findViewById(R.id.text_message);
            dateMessage = v.findViewById(R.id.textView38);
            senderName = v.findViewById(R.id.sender_name);
        }
    }



    /**
     * A null list is turned into an empty one; otherwise the caller's list is stored itself, not a
     * copy.
     */
    public ChatCommunicationParentAdapter(Context context, ArrayList<GetMessagesResponse> mData, GetMessagesRoomResponse room) {
        this.context = context;
        if (mData == null) {
            this.mData = new ArrayList<>();
        } else {
            this.mData = mData;
        }
        this.spm = new SharedPreferenceManager(context);
        this.room = room;
    }

    /**
     * Stores data without a null check and refreshes only the row at position.
     */
    public void setData(List<GetMessagesResponse> data, int position) {
        this.mData = data;
        notifyItemChanged(position);
    }

    public List<GetMessagesResponse> getData() {
        return mData;
    }


    /**
     * Null is replaced with an empty list before the full redraw, so the adapter never holds null
     * through this path.
     */
    public void setData(List<GetMessagesResponse> data) {
        if (data == null) {
            this.mData = new ArrayList<>();
        } else {
            this.mData = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;
        // Type 0 means the signed-in user is the sender, as decided in getItemViewType.
        if(viewType==0) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_message_item, viewGroup, false);
            holder = new ViewHolder(v);
        }else{
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.partner_message_teacher_item, viewGroup, false);
            holder = new PartnerViewHolder(v);
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GetMessagesResponse response = mData.get(position);
        // Uses the same id comparison as getItemViewType, which keeps each cast in line with the
        // holder created for that type.
        if(spm.getUserInfo().getData().getId().equals(response.senderId)){
            ChatCommunicationParentAdapter.ViewHolder holder1 = (ChatCommunicationParentAdapter.ViewHolder)holder;

            holder1.dateMessage.setText(response.sentAt);
            holder1.textMessages.setText(response.message);
        }else{
            ChatCommunicationParentAdapter.PartnerViewHolder holder1 = (ChatCommunicationParentAdapter.PartnerViewHolder)holder;
            holder1.dateMessage.setText(response.sentAt);
            holder1.textMessages.setText(response.message);
            // The name view is written only when senderName has text; otherwise its existing text
            // stays.
            if (!TextUtils.isEmpty(response.senderName)) {
                holder1.senderName.setText(response.senderName);
            }

            // Each message carries its own avatar. For example, a message with an avatar URL shows
            // that image (the man drawable appears while it loads), and a message without one
            // shows the man drawable straight away.
            if(!TextUtils.isEmpty(response.avatar)){
                Picasso.get()
                        .load(response.avatar)
                        .placeholder(R.drawable.man)
                        .transform(new CircleTransform())
                        .into(holder1.partnerIcon);
            }else holder1.partnerIcon.setImageResource(R.drawable.man);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a stored user id of 5 and a senderId of 5 give 0; a senderId of 9 gives 1.
        if(spm.getUserInfo().getData().getId().equals(mData.get(position).senderId)){
            return 0;
        }else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // Relies on mData being non-null; the constructor and the one-argument setData keep it so.
        return mData.size();
    }

    public void addItem(GetMessagesResponse data) {
        // Skips the add when mData was set to null through setData(list, position).
        if (this.mData != null) {
            this.mData.add(data);
            notifyDataSetChanged();
        }
    }



    @Override
    public long getItemId(int i) {
        // Position doubles as the item id.
        return i;
    }
}
