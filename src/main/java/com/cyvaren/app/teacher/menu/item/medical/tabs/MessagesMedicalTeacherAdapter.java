/*
 * Lists medical chat rooms, one GetMessagesRoomResponse per row, showing the avatar, room name,
 * class and division, send time and an unread badge. The room list lives in mData and is replaced
 * through setData. Taps are passed from each ViewHolder to the OnMedicalItemCliclListener set with
 * setListener, which receives the tapped room. With no listener set, taps do nothing.
 */
package com.cyvaren.app.teacher.menu.item.medical.tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class MessagesMedicalTeacherAdapter extends RecyclerView.Adapter<MessagesMedicalTeacherAdapter.ViewHolder> {
    private List<GetMessagesRoomResponse> mData;
    private Context context;
    private int lastType = 1;
    private int position;
    private OnMedicalItemCliclListener listener;


    /**
     * A null list becomes an empty one, so counting and binding need no null checks.
     */
    public MessagesMedicalTeacherAdapter(Context context, ArrayList<GetMessagesRoomResponse> mData) {
        this.context = context;
        this.mData = mData == null ? new ArrayList<>() : mData;
    }

    /**
     * Swaps the list but notifies only position v, so other rows are redrawn only when
     * RecyclerView next binds them.
     */
    public void setData(List<GetMessagesRoomResponse> mData, int v) {
        this.mData = mData;
        notifyItemChanged(v);
    }

    public List<GetMessagesRoomResponse> getData() {
        return mData;
    }

    /**
     * Null input is stored as an empty list, so a null passed from the fragment empties the rows
     * without a crash. notifyDataSetChanged then rebinds every row.
     */
    public void setData(List<GetMessagesRoomResponse> mData) {
        this.mData = mData == null ? new ArrayList<>() : mData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_medical_item_for_teacher, viewGroup, false);
        lastType = 1;
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        GetMessagesRoomResponse element = mData.get(i);
        Picasso.get().load(element.avatar).placeholder(R.drawable.man).transform(new CircleTransform()).into(viewHolder.userIcon);
        viewHolder.messageTitle.setText(element.name);
        // The subtitle joins class and division; for example, classF "5" and division "B" give "5
        // - B".
        viewHolder.lastMessage.setText(String.format("%s - %s", element.classF, element.division));
        viewHolder.lastTime.setText(element.sentAt);
        // A positive unread count shows the badge with the number, so 3 shows "3", and a count of
        // zero hides the badge.
        if (element.unRead > 0) {
            viewHolder.chatCounter.setVisibility(View.VISIBLE);
            viewHolder.chatCounter.setText(String.valueOf(element.unRead));
        } else if (element.unRead == 0) {
            viewHolder.chatCounter.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setListener(OnMedicalItemCliclListener listener) {
        this.listener = listener;
    }

    /**
     * The fragment turns on stable ids, and these ids are simply the positions.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Callback that the hosting fragment implements to open the tapped room.
     */
    public interface OnMedicalItemCliclListener {
        void onMedicalItemClicked(GetMessagesRoomResponse element);
    }

    /**
     * Non-static so that the click handler can read the adapter's current listener and mData when
     * a tap happens.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView userIcon;
        TextView messageTitle;
        TextView lastTime;
        TextView lastMessage;
        TextView chatCounter;

        public ViewHolder(@NonNull View view) {
            super(view);
            userIcon = view.findViewById(R.id.document_icon);
            messageTitle = view.findViewById(R.id.route_name);
            lastTime = view.findViewById(R.id.textView27);
            lastMessage = view.findViewById(R.id.route_city);
            chatCounter = view.findViewById(R.id.unread_count);

            // The click listener is set once per holder, not on each bind. On a tap it looks up
            // the room by the current adapter position, so it follows whichever row the holder
            // shows at that moment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // getAdapterPosition can be NO_POSITION (-1) while the list is updating;
                        // such a tap is dropped.
                        int adapterPosition = getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) return;
                        listener.onMedicalItemClicked(mData.get(adapterPosition));
                    }
                }
            });
        }
    }
}
