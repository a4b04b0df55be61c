/*
 * Binds the teacher's assignment history list: class and division, date, subject, text and an
 * optional attachment thumbnail per row. The thumbnail is chosen from the file path's extension:
 * image files load through Picasso, and known document types get a fixed icon. Row taps and
 * attachment taps are passed to two separately set listeners, and each looks up the row's item by
 * its current adapter position.
 */
package com.cyvaren.app.teacher.menu.item.assignment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetAssignmentHistoryResponse;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AssignmentHistoryAdapter extends RecyclerView.Adapter<AssignmentHistoryAdapter.AssignmentHistoryHolder> {
    private List<GetAssignmentHistoryResponse> assignments;
    private Context context;
    private OnHistoryClickListener listener;
    private OnAssignmentHistoryAttachmentClickListner attachmentClickListner;

    public AssignmentHistoryAdapter(Context context, List<GetAssignmentHistoryResponse> assignments) {
        this.context = context;
        this.assignments = assignments;
    }

    /**
     * MimeTypeMap.getFileExtensionFromUrl returns the URL's extension, or an empty string if it
     * finds none; this value is what the attachment listener receives as its second argument.
     */
    public String getFileExtension(String url) {
        String mimeType = MimeTypeMap.getFileExtensionFromUrl(url);

        return mimeType;
    }

    public void setAttachmentClickListner(OnAssignmentHistoryAttachmentClickListner attachmentClickListner) {
        this.attachmentClickListner = attachmentClickListner;
    }

    /**
     * Replaces the whole list and redraws every row; there are no per-item change notifications.
     */
    public void setAssignments(List<GetAssignmentHistoryResponse> assignments) {
        this.assignments = assignments;
        notifyDataSetChanged();
    }

    public List<GetAssignmentHistoryResponse> getAssignments() {
        return assignments;
    }

    @Override
    public AssignmentHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.assignment_history_item, parent, false);
        return new AssignmentHistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(AssignmentHistoryHolder holder, int position) {
        GetAssignmentHistoryResponse historyResponse = assignments.get(position);
        holder.classDivision.setText(String.format("%s - %s", historyResponse.className, historyResponse.divisionName));
        holder.addedAt.setText(historyResponse.addedAt);
        holder.subjectName.setText(historyResponse.subjectName);
        holder.assignment.setText(historyResponse.assignment);

        // A null or empty file path hides the attachment view, so rows without a file show no
        // thumbnail.
        if (!TextUtils.isEmpty(historyResponse.file_path)) {

            holder.attachment.setVisibility(View.VISIBLE);

            String fileUrl = historyResponse.file_path;
            String ext = "";

            // The extension is the text after the last dot; for ".../notes.PDF" it is "PDF", which
            // matches "pdf" ignoring case. A path with no dot leaves it empty.
            if (fileUrl.contains(".")) {
                ext = fileUrl.substring(fileUrl.lastIndexOf(".") + 1);
            }

            // Only these extensions set an image; an unlisted one such as "zip" sets no image in
            // this method.
            if (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")) {
                Picasso.get().load(historyResponse.file_path).into(holder.attachment);
            } else if (ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx")) {
                holder.attachment.setImageResource(R.drawable.doc_icon);
            } else if (ext.equalsIgnoreCase("pdf")) {
                holder.attachment.setImageResource(R.drawable.pdf_icon);
            } else if (ext.equalsIgnoreCase("txt")) {
                holder.attachment.setImageResource(R.drawable.text_icon);
            } else if (ext.equalsIgnoreCase("ppt")) {
                holder.attachment.setImageResource(R.drawable.ppt_icon);
            } else if (ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsx")) {
                holder.attachment.setImageResource(R.drawable.xls_icon);
            }
        } else holder.attachment.setVisibility(View.GONE);
    }

    public void setListener(OnHistoryClickListener onHistoryClickListener) {
        listener = onHistoryClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return assignments != null ? assignments.size() : 0;
    }

    public interface OnHistoryClickListener {

        void onHistoryClicked(GetAssignmentHistoryResponse historyResponse);
    }

    public interface OnAssignmentHistoryAttachmentClickListner {

        void onAssignmentAttachmentClicked(String file_path, String fileMimeType);
    }

    public class AssignmentHistoryHolder extends RecyclerView.ViewHolder {
        private TextView subjectName, classDivision;
        private TextView assignment;
        private TextView addedAt;
        AppCompatImageView attachment;

        public AssignmentHistoryHolder(View itemView) {
            super(itemView);
            subjectName = itemView.findViewById(R.id.subjectName);
            assignment = itemView.findViewById(R.id.assignment);
            addedAt = itemView.findViewById(R.id.addedAt);
            classDivision = itemView.findViewById(R.id.classNameDivison);
            attachment = itemView.findViewById(R.id.notificationAttachment);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 while the row is being removed or its layout
                    // is pending; such clicks are ignored to avoid an index error.
                    if (listener != null && getAdapterPosition() != -1) {
                        listener.onHistoryClicked(assignments.get(getAdapterPosition()));
                    }
                }
            });

            // The extension is recomputed from the file path at click time instead of being reused
            // from the one found while binding.
            attachment.setOnClickListener((View v) -> {
                int position = getAdapterPosition();
                if (position == -1) {
                    return;
                }
                GetAssignmentHistoryResponse historyResponse = assignments.get(position);
                String fileMimeType = getFileExtension(historyResponse.file_path);

                if (attachmentClickListner != null) {
                    attachmentClickListner.onAssignmentAttachmentClicked(historyResponse.file_path, fileMimeType);
                }
            });

        }
    }
}
