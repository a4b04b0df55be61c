/*
 * Binds chat-room responses into rows of one item layout: avatar cut to a circle, name, class
 * text, last message, time and an unread badge. The isGroup flag is used twice: onBindViewHolder
 * uses it to show the edit and delete actions, and each ViewHolder uses it to decide whether to
 * attach click handlers. Those handlers go through notifyListener, which reads the room from mData
 * at tap time and passes it with its position to the OnGroupClickListener. setData swaps the whole
 * list and redraws.
 */
package com.cyvaren.app.teacher.menu.item.communication.tabs;

import android.content.Context;
import android.text.TextUtils;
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

/**
 * Lists the staff member's chat rooms (students) or groups. Group rows carry edit and delete
 * actions and report taps to the OnGroupClickListener; student rows are tapped through the list's
 * own touch listener.
 */
public class MessagesCommunicationTeacherAdapter extends RecyclerView.Adapter<MessagesCommunicationTeacherAdapter.ViewHolder> {

    /**
     * Fixed at construction because both binding and holder creation read it, so switching between
     * student and group mode needs a new adapter.
     */
    private final boolean isGroup;
    private List<GetMessagesRoomResponse> mData;
    private OnGroupClickListener listener;

    public MessagesCommunicationTeacherAdapter(Context context, ArrayList<GetMessagesRoomResponse> mData, boolean isGroup) {
        // The caller's list is kept as it is, not copied, and null becomes an empty list so
        // getItemCount and get never meet null.
        this.mData = mData == null ? new ArrayList<>() : mData;
        this.isGroup = isGroup;
    }

    /**
     * A null list shows as empty.
     */
    public void setData(List<GetMessagesRoomResponse> data) {
        mData = data == null ? new ArrayList<>() : data;
        // With no per-row diff, every visible row is rebound.
        notifyDataSetChanged();
    }

    /**
     * The rows as shown, so a tap position maps to the room in this list even after a search.
     */
    public List<GetMessagesRoomResponse> getData() {
        return mData;
    }

    public void setListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_communication_teacher_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GetMessagesRoomResponse room = mData.get(position);
        // Picasso rejects an empty path, so a missing or empty avatar is passed as null, which
        // leaves the placeholder showing.
        Picasso.get().load(TextUtils.isEmpty(room.avatar) ? null : room.avatar).placeholder(R.drawable.man)
                .transform(new CircleTransform()).into(holder.icon);
        holder.name.setText(room.name);
        holder.details.setText(classText(room));
        holder.lastMessage.setText(room.lastMessage);
        holder.time.setText(room.sentAt);
        // unRead is boxed and may be null; null, zero or negative all hide the badge.
        if (room.unRead != null && room.unRead > 0) {
            holder.unread.setVisibility(View.VISIBLE);
            holder.unread.setText(String.valueOf(room.unRead));
        } else {
            // Hiding must be explicit because a recycled holder may still show a badge from its
            // previous room.
            holder.unread.setVisibility(View.GONE);
        }
        holder.groupActions.setVisibility(isGroup ? View.VISIBLE : View.GONE);
    }

    /**
     * "JSS 1 - A" from a student room's class and division (or whichever is set); a staff room's
     * designation.
     */
    private static String classText(GetMessagesRoomResponse room) {
        // Besides the full form, division "A" alone gives "A"; with neither class nor division and
        // a null designation the text is empty.
        if (!TextUtils.isEmpty(room.classF) && !TextUtils.isEmpty(room.division)) {
            return room.classF + " - " + room.division;
        }
        if (!TextUtils.isEmpty(room.classF)) return room.classF;
        if (!TextUtils.isEmpty(room.division)) return room.division;
        return room.designation != null ? room.designation : "";
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The room id, so a room keeps its id when the list is filtered or reloaded.
     */
    @Override
    public long getItemId(int position) {
        Integer id = mData.get(position).id;
        // A room without an id reports NO_ID rather than failing on unboxing.
        return id != null ? id : RecyclerView.NO_ID;
    }

    /**
     * Only group rows call this, since only they get click handlers.
     */
    public interface OnGroupClickListener {
        void onEditClicked(int position, GetMessagesRoomResponse response);

        void onDeleteClicked(int position, GetMessagesRoomResponse response);

        void onItemClicked(int position, GetMessagesRoomResponse response);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name, details, lastMessage, time, unread;
        View groupActions;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.document_icon);
            name = view.findViewById(R.id.route_name);
            details = view.findViewById(R.id.textView28);
            lastMessage = view.findViewById(R.id.route_city);
            time = view.findViewById(R.id.textView27);
            unread = view.findViewById(R.id.unread_count);
            groupActions = view.findViewById(R.id.group_actions);
            if (isGroup) {
                // Action codes for notifyListener: 0 is a row tap, 1 edit, 2 delete; any other
                // value is treated as a row tap.
                view.setOnClickListener(v -> notifyListener(0));
                view.findViewById(R.id.edit_group).setOnClickListener(v -> notifyListener(1));
                view.findViewById(R.id.delete_group).setOnClickListener(v -> notifyListener(2));
            }
        }

        private void notifyListener(int action) {
            // The position is read at tap time, so a row that moved since binding still maps to
            // the right room; NO_POSITION during a pending layout change drops the tap.
            int position = getAdapterPosition();
            if (listener == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            GetMessagesRoomResponse room = mData.get(position);
            if (action == 1) {
                listener.onEditClicked(position, room);
            } else if (action == 2) {
                listener.onDeleteClicked(position, room);
            } else {
                listener.onItemClicked(position, room);
            }
        }
    }
}
