/*
 * Shows a room's chat messages in a RecyclerView, using one of two row layouts depending on
 * whether the signed-in user sent the message. getItemViewType and onBindViewHolder both compare
 * the user id from SharedPreferenceManager with each message's senderId. Type 0 rows are built as
 * ViewHolder on user_message_item, and type 1 rows as PartnerViewHolder on partner_message_item.
 * The list is held by reference and is replaced by setData or extended by addItem, and each of
 * these then calls a notify method so rows are redrawn. Every partner row shows the same room
 * avatar, loaded through Picasso.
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

 class ChatCommunicationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
     private final SharedPreferenceManager spm;
    private List<GetMessagesResponse> mData;
    private final GetMessagesRoomResponse room;
    private boolean  firstTime = true;
    private int position;
    /**
     * Row for a message the signed-in user sent; it holds only the text and the send time, because
     * these rows show no name or icon.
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
     * Row for a message from someone else; besides the text and time it holds the sender's name
     * and an icon view for the avatar.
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
     * A null list becomes an empty one, so the adapter starts with a usable list. A non-null list
     * is kept as is rather than copied, so later changes the caller makes to it show up here.
     */
    public ChatCommunicationAdapter(Context context, ArrayList<GetMessagesResponse> mData, GetMessagesRoomResponse room) {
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
     * Swaps in the new list as given, with no null check, and redraws only the row at position
     * instead of the whole list.
     */
    public void setData(List<GetMessagesResponse> data, int position) {
        this.mData = data;
        notifyItemChanged(position);
    }

    public List<GetMessagesResponse> getData() {
        return mData;
    }

    /**
     * Null becomes an empty list so getItemCount reports 0; any other list is kept by reference,
     * and every row is redrawn.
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
    public int getItemViewType(int position) {
        // For example, if the stored user id is 12 and this message's senderId is 12, the row is
        // type 0 (own message); any other sender gives type 1.
        if(spm.getUserInfo().getData().getId().equals(mData.get(position).senderId)){
            return 0;
        }else {
            return 1;
        }
    }

    public void addItem(GetMessagesResponse data) {
        // mData is null only after setData(list, position) was given null; in that case the new
        // message is dropped.
        if (this.mData != null) {
            this.mData.add(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;
        // viewType is the 0 or 1 from getItemViewType, so own messages get the plain layout and
        // everyone else gets the partner layout.
        if(viewType==0) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_message_item, viewGroup, false);
             holder = new ViewHolder(v);
        }else{
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.partner_message_item, viewGroup, false);
             holder = new PartnerViewHolder(v);
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GetMessagesResponse response = mData.get(position);
        // Repeats the sender check from getItemViewType, so this cast matches the holder type that
        // onCreateViewHolder built for this position.
        if(spm.getUserInfo().getData().getId().equals(response.senderId)){
            ViewHolder holder1 = (ViewHolder)holder;
            holder1.dateMessage.setText(response.sentAt);
            holder1.textMessages.setText(response.message);
        }else{
            PartnerViewHolder holder1 = (PartnerViewHolder)holder;
            holder1.dateMessage.setText(response.sentAt);
            holder1.textMessages.setText(response.message);
            // An empty or null senderName leaves the name view's text unchanged.
            if (!TextUtils.isEmpty(response.senderName)) {
                holder1.senderName.setText(response.senderName);
            }

            // The avatar comes from the room, not the message, so all partner rows in this adapter
            // show one image; the man drawable is the placeholder while it loads and the fallback
            // when the room has no avatar.
            if(!TextUtils.isEmpty(room.avatar)){
                Picasso.get()
                        .load(room.avatar)
                        .placeholder(R.drawable.man)
                        .transform(new CircleTransform())
                        .into(holder1.partnerIcon);
            }else holder1.partnerIcon.setImageResource(R.drawable.man);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 while mData is null.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
