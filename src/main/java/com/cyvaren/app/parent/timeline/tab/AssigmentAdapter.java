/*
 * Shows assignments as cards with subject and teacher, the teacher's round avatar, the assignment
 * text, a time label and an optional attachment preview. The list in mData is replaced through
 * either setData overload and read by binding, the item count and the attachment click handler in
 * ViewHolder. Tapping a card opens a dialog with the full text. Tapping the attachment passes its
 * path and the extension from getFileExtension to the listener set with setAttachmentClickListner.
 */
package com.cyvaren.app.parent.timeline.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetAssignmentsResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AssigmentAdapter extends RecyclerView.Adapter<AssigmentAdapter.ViewHolder> {

    private static final String TAG = "ImageRecyclerAdapter";

    /**
     * Not null after the constructor or the one-argument setData. The adapter keeps the caller's
     * list object rather than a copy, so the caller's later changes show once the adapter is
     * notified.
     */
    private List<GetAssignmentsResponse> mData;
    private Context context;
    private int lastType = 1;
    private int position;
    private OnAssignmentAttachmentClickListner attachmentClickListner;

    public AssigmentAdapter(Context context, ArrayList<GetAssignmentsResponse> data) {
        this.context = context;
        this.mData = data == null ? new ArrayList<>() : data;
    }
    /**
     * MimeTypeMap takes the text after the last dot of the URL's final segment, so ".../hw.pdf"
     * gives "pdf". It can return an empty string, which the fragment treats as a non-image type.
     */
    public String getFileExtension(String path) {
        return MimeTypeMap.getFileExtensionFromUrl(path);
    }

    public interface OnAssignmentAttachmentClickListner {
        void onAssignmentAttachmentClicked(String attachmentUrl, String fileEtx);
    }

    public void setAttachmentClickListner(OnAssignmentAttachmentClickListner attachmentClickListner) {
        this.attachmentClickListner = attachmentClickListner;
    }

    /**
     * Swaps the list without the null check or sort of the other overload and notifies only pos,
     * so other rows pick up the new list only when they are next bound.
     */
    public void setData(List<GetAssignmentsResponse> data, int pos) {
        this.mData = data;
        this.notifyItemChanged(pos);
    }

    public List<GetAssignmentsResponse> getData() {
        return mData;
    }

    /**
     * The sort runs in place on the caller's list, so the fragment's reference sees the same
     * order, as decided by GetAssignmentsResponse's compareTo.
     */
    public void setData(List<GetAssignmentsResponse> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        mData = data;
        Collections.sort(mData);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.assigment_item, parent, false);
        lastType = 1;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GetAssignmentsResponse notificationData = mData.get(position);

        holder.title.setText(notificationData.subject + "\n" + notificationData.teacher );
        Picasso.get().load(notificationData.teacherAvatar)
                .placeholder(R.drawable.man)
                .transform(new CircleTransform()).into(holder.teacherIcon);
        holder.details.setText(notificationData.assignment);
        holder.agoTime.setText(notificationData.added_at);
        // The listener is replaced on every bind, so the captured item is always the row now
        // shown; the dialog uses the adapter's context.
        holder.view.setOnClickListener(v -> {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(notificationData.subject+" - "+notificationData.teacher);
            alert.setMessage(notificationData.assignment);
            alert.setPositiveButton("Ok", (dialog, whichButton) -> {
                dialog.dismiss();
            });
            alert.show();
        });
        // isEmpty covers both null and "", so only a non-empty file_path makes the attachment view
        // visible.
        boolean containsAttachment = !TextUtils.isEmpty(notificationData.file_path);
        if (containsAttachment) {
            holder.attachment.setVisibility(View.VISIBLE);
            String url = notificationData.file_path;
            String extension = "";
            // This takes whatever follows the last dot anywhere in the URL. For example,
            // "uploads/Notes.PDF" gives "PDF", which the case-insensitive checks below match as
            // pdf.
            if (url.contains(".")) {
                extension = url.substring(url.lastIndexOf(".") + 1);
            }
            // Images are previewed directly; other known types get a type icon
            if (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")) {
                Picasso.get().load(notificationData.file_path).into(holder.attachment);
            } else if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
                holder.attachment.setImageResource(R.drawable.doc_icon);
            } else if (extension.equalsIgnoreCase("pdf")) {
                holder.attachment.setImageResource(R.drawable.pdf_icon);
            } else if (extension.equalsIgnoreCase("txt")) {
                holder.attachment.setImageResource(R.drawable.text_icon);
            } else if (extension.equalsIgnoreCase("ppt")) {
                holder.attachment.setImageResource(R.drawable.ppt_icon);
            } else if (extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")) {
                // An unlisted extension clears the image from whatever row this view showed before.
                holder.attachment.setImageResource(R.drawable.xls_icon);
            } else {
                holder.attachment.setImageDrawable(null);
            }
        } else {
            holder.attachment.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row uses the one assignment layout inflated in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView details, agoTime;
        TextView title;
        View view;
        ImageView teacherIcon;
        AppCompatImageView attachment;

        public ViewHolder(View convertView) {
            super(convertView);
            this.view = convertView;
            details = (TextView) view.findViewById(R.id.textView6);
            agoTime = (TextView) view.findViewById(R.id.textView113);
            title = (TextView) view.findViewById(R.id.textView3);
            teacherIcon = (ImageView) view.findViewById(R.id.imageView9);
            attachment = view.findViewById(R.id.notificationAttachment);
            // The position is read at click time because this holder is rebound to other rows.
            // Clicks at NO_POSITION, such as while the item is being removed, are dropped.
            attachment.setOnClickListener(v -> {
                int adapterPosition = getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                GetAssignmentsResponse data = mData.get(adapterPosition);
                String type = getFileExtension(data.file_path);
                if (attachmentClickListner != null) {
                    attachmentClickListner.onAssignmentAttachmentClicked(data.file_path, type);
                }
            });
        }
    }
}
