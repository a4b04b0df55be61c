/*
 * Binds chat room summaries (GetMessagesRoomResponse) to rows of message_medical_item using a
 * single view type. Data arrives through the constructor or one of the two setData overloads, and
 * onBindViewHolder then fills each row's avatar, name, designation, last message, time and unread
 * badge.
 */
package com.cyvaren.app.parent.menu.items.medical.tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class MessagesMedicalAdapter extends RecyclerView.Adapter<MessagesMedicalAdapter.ViewHolder> {

    /**
     * The constructor and the one-argument setData replace a null list with an empty one, so
     * getItemCount can call size().
     */
    private List<GetMessagesRoomResponse> mData;
    private int lastType = 1;
    private Context context;

    private int position;

    /**
     * Replaces the list but notifies only the given position, so other visible rows keep their old
     * binding until they are rebound for some other reason; the position argument is not stored.
     */
    public void setData(List<GetMessagesRoomResponse> data, int position) {
        this.mData = data;
        notifyItemChanged(position);
    }

    /**
     * Returns the list the adapter holds, not a copy.
     */
    public List<GetMessagesRoomResponse> getData() {
        return mData;
    }

    /**
     * Caches the row's views once per holder; the layout ids (route_name, route_city, textView27
     * and so on) are read into fields with different names.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView userIcon;
        TextView messageTitle;
        TextView lastTime;
        TextView designation;
        TextView lastMessage;
        TextView unreadCount;
        private TextView counterText;

        public ViewHolder(View v) {
            super(v);
            userIcon = v.findViewById(R.id.document_icon);
            messageTitle = v.findViewById(R.id.route_name);
            lastTime = v.findViewById(R.id.textView27);
            lastMessage = v.findViewById(R.id.route_city);
            unreadCount = v.findViewById(R.id.unread_count);
            counterText = v.findViewById(R.id.count_text);
            designation = v.findViewById(R.id.textView28);

        }
    }

    public MessagesMedicalAdapter(Context context, ArrayList<GetMessagesRoomResponse> arrayList) {
        this.context = context;
        mData = arrayList == null ? new ArrayList<GetMessagesRoomResponse>() : arrayList;
    }

    public void setData(List<GetMessagesRoomResponse> list) {
        mData = list == null ? new ArrayList<GetMessagesRoomResponse>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_medical_item, parent, false);
        lastType = 1;
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        GetMessagesRoomResponse response = mData.get(position);

        // Picasso shows the man drawable until the avatar loads, then applies CircleTransform
        // before setting the image on the recycled ImageView.
        Picasso.get().load(response.avatar).placeholder(R.drawable.man).transform(new CircleTransform()).into(holder.userIcon);
        holder.messageTitle.setText(response.name);
        holder.counterText.setVisibility(View.GONE);
        holder.lastMessage.setText(response.lastMessage);

        holder.lastTime.setText(response.sentAt);

        holder.designation.setText(response.designation);

        // Both branches set visibility because holders are recycled: unRead 3 shows "3", while 0
        // hides any badge a previous row left visible.
        if (response.unRead > 0) {
            holder.unreadCount.setVisibility(View.VISIBLE);
            holder.unreadCount.setText(String.valueOf(response.unRead));

        } else {
            holder.unreadCount.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so with stable ids enabled an id belongs to the slot, not
        // to the room shown in it.
        return position;
    }
}
