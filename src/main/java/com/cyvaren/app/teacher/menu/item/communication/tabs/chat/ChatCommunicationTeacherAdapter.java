/*
 * Renders a chat room's messages with one of two layouts: one for the signed-in user's own
 * messages, and a partner layout that adds sender name and avatar. getItemViewType and
 * onBindViewHolder both compare each message's senderId with the user id read through
 * SharedPreferenceManager, so the chosen view type and the holder cast agree. The owning screen
 * replaces the list with setData or appends a live message with addItem. The room passed in
 * supplies a fallback avatar for partner messages.
 */
package com.cyvaren.app.teacher.menu.item.communication.tabs.chat;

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

public class ChatCommunicationTeacherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<GetMessagesResponse> mData;
    private final SharedPreferenceManager spm;
    private final GetMessagesRoomResponse room;

    private int position;
    private boolean firstTime = true;


    /**
     * Holder for messages the current user sent (view type 0).
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView dateMessage;
        TextView textMessages;

        public ViewHolder(View view) {
            super(view);

            textMessages = view.findViewById(R.id.textView34);
            dateMessage = view.findViewById(R.id.textView35);
        }
    }

    /**
     * Holder for messages from anyone else (view type 1), with sender name and avatar.
     */
    public static class PartnerViewHolder extends RecyclerView.ViewHolder {
        TextView dateMessage;
        TextView textMessages;
        ImageView partnerIcon;
        TextView senderName;

        public PartnerViewHolder(View view) {
            super(view);

            partnerIcon = view.findViewById(R.id.sender_icon);
            textMessages = view.findViewById(R.id.text_message);
            dateMessage = view.findViewById(R.id.textView38);
            senderName = view.findViewById(R.id.sender_name);
        }
    }

    public ChatCommunicationTeacherAdapter(Context context, ArrayList<GetMessagesResponse> list, GetMessagesRoomResponse room) {
        this.context = context;
        this.mData = list != null ? list : new ArrayList<>();
        // Created once; every bind and every view-type lookup reads the stored user info through
        // it.
        spm = new SharedPreferenceManager(context);
        this.room = room;
    }

    /**
     * Stores the list as given and redraws only the row at position.
     */
    public void setData(List<GetMessagesResponse> list, int position) {
        mData = list;
        notifyItemChanged(position);
    }

    public List<GetMessagesResponse> getData() {
        return mData;
    }


    public void setData(List<GetMessagesResponse> list) {
        mData = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View itemView;
        // Type 0 is returned only when the sender is the current user; any other type inflates the
        // partner layout.
        if (type == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_message_teacher_item, parent, false);
            return new ViewHolder(itemView);
        }
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.partner_message_teacher_item, parent, false);
        return new PartnerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        final GetMessagesResponse getMessagesResponse = mData.get(position);
        // This test must match getItemViewType for the same position, or the cast below meets the
        // other holder class and throws ClassCastException.
        if (spm.getUserInfo().getData().getId().equals(getMessagesResponse.senderId)) {
            ViewHolder holder = (ViewHolder) vh;

            holder.dateMessage.setText(getMessagesResponse.sentAt);
            holder.textMessages.setText(getMessagesResponse.message);
        } else {
            PartnerViewHolder holder = (PartnerViewHolder) vh;
            holder.dateMessage.setText(getMessagesResponse.sentAt);
            holder.textMessages.setText(getMessagesResponse.message);
            // When senderName is empty the text is not set, so the view keeps what it last showed.
            if (!TextUtils.isEmpty(getMessagesResponse.senderName)) {
                holder.senderName.setText(getMessagesResponse.senderName);
            }
            // The avatar is chosen in this order: the message's own avatar, then the room's, then
            // the bundled man drawable. For example, a message without an avatar in a room that
            // has one shows the room image.
            if (!TextUtils.isEmpty(getMessagesResponse.avatar)) {
                Picasso.get().load(getMessagesResponse.avatar).placeholder(R.drawable.man).transform(new CircleTransform()).into(holder.partnerIcon);
            } else if (!TextUtils.isEmpty(room.avatar)) {
                Picasso.get().load(room.avatar).placeholder(R.drawable.man).transform(new CircleTransform()).into(holder.partnerIcon);
            } else {
                holder.partnerIcon.setImageResource(R.drawable.man);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (spm.getUserInfo().getData().getId().equals(mData.get(position).senderId))
            return 0;
        else
            return 1;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Appends and redraws every row; does nothing if mData is null. After the chat screen's
     * setData, mData is the same object as that screen's currentList, so the message is added
     * there too.
     */
    public void addItem(GetMessagesResponse getMessagesResponse) {
        if (mData != null)
        {
            mData.add(getMessagesResponse);
            notifyDataSetChanged();
        }
    }
}
