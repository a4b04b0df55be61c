/*
 * Shows a list of notifications, one row per NotificationResponse, with a title, a circle-cropped
 * sender avatar loaded by Picasso, an HTML-rendered body and a sent-time text. Tapping a row opens
 * an AlertDialog with the full title and body. Rows with an attachment show an icon picked from
 * the URL's extension: image files are previewed from the URL itself, known document types get a
 * fixed drawable. Tapping that icon looks up the current item, derives its extension through
 * MimeTypeMap and hands the URL and extension to the registered OnAttachmentClickListner. The list
 * is replaced wholesale through setData, and a null list becomes an empty one.
 */
package com.cyvaren.app.parent.timeline.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.NotificationResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private static final String TAG = "ImageRecyclerAdapter";
    private int lastType = 1;
    private Context context;
    private int position;
    private List<NotificationResponse> mData;
    private boolean isStaff;
    /**
     * Stays null until setAttachmentClickListner is called; while it is null, taps on an
     * attachment icon do nothing.
     */
    private OnAttachmentClickListner attachmentClickListner;

    public interface OnAttachmentClickListner {
        void onAttachmentClicked(String attachmentUrl, String filextension);
    }

    public NotificationAdapter(Context context, ArrayList<NotificationResponse> mData, boolean isStaff) {
        this.context = context;
        // A null list is swapped for an empty one so getItemCount and onBindViewHolder never
        // dereference null.
        this.mData = (mData == null ? new ArrayList<NotificationResponse>() : mData);
        this.isStaff = isStaff;
    }

    /**
     * Replaces the whole list but notifies only itemPosition, so other visible rows keep their old
     * bindings until they are rebound for another reason.
     */
    public void setData(List<NotificationResponse> mData, int itemPosition) {
        this.mData = mData;
        notifyItemChanged(itemPosition);
    }

    public List<NotificationResponse> getData() {
        return mData;
    }

    /**
     * Null becomes an empty list here too, and every row is rebound.
     */
    public void setData(List<NotificationResponse> mData) {
        this.mData = (mData == null ? new ArrayList<NotificationResponse>() : mData);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);
        lastType = 1;
        return new NotificationAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final NotificationResponse assignmentsResponse = mData.get(position);
        holder.title.setText(assignmentsResponse.title);
        Picasso.get()
                .load(assignmentsResponse.senderAvatar)
                .placeholder(R.drawable.man)
                .transform(new CircleTransform()).into(holder.teacherIcon);
        // The body is treated as HTML both here and in the dialog below, so tags in it are
        // rendered rather than shown as text.
        holder.details.setText(Html.fromHtml(assignmentsResponse.body));
        holder.agoTime.setText(assignmentsResponse.sentAt);
        // isStaff is fixed for the adapter's lifetime, so either every row gets this color or none
        // does and the layout's own color stays.
        if (isStaff) {
            holder.divider.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_light));
        }
        // The listener is set again on every bind and captures this item, so a recycled row opens
        // the dialog for the item it now shows.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(assignmentsResponse.title);
                builder.setMessage(Html.fromHtml(assignmentsResponse.body));
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing, but close the dialog
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        // Both a null and an empty attachment hide the icon.
        if (!TextUtils.isEmpty(assignmentsResponse.attachment)) {
            holder.attachment.setVisibility(View.VISIBLE);
            String ext = "";
            String attachment = assignmentsResponse.attachment;
            // The extension is everything after the last dot, e.g. ".../files/Report.PDF" gives
            // "PDF", which matches "pdf" below ignoring case; a URL like ".../a.pdf?v=1" gives
            // "pdf?v=1" and falls to the final branch.
            if (attachment.contains(".")) {
                ext = attachment.substring(attachment.lastIndexOf(".") + 1);
            }
            // When no extension matches, the image is cleared, so a recycled row does not keep
            // the previous item's icon.
            if (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")) {
                Picasso.get().load(assignmentsResponse.attachment).into(holder.attachment);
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
            } else {
                holder.attachment.setImageDrawable(null);
            }
        } else {
            holder.attachment.setVisibility(View.GONE);
        }
    }

    /**
     * Used by the click handler rather than the substring logic of onBindViewHolder, so the
     * extension a listener receives comes from MimeTypeMap.
     */
    public String getFileExtension(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return extension;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one view type is reported.
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        TextView details;
        TextView agoTime;
        TextView title;
        ImageView teacherIcon;
        View divider;
        AppCompatImageView attachment;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            details = (TextView) view.findViewById(R.id.textView6);
            agoTime = (TextView) view.findViewById(R.id.textView113);
            title = (TextView) view.findViewById(R.id.textView3);
            teacherIcon = (ImageView) view.findViewById(R.id.imageView9);
            divider = view.findViewById(R.id.divider);
            attachment = (AppCompatImageView) view.findViewById(R.id.notificationAttachment);

            // Set once per holder, so the item is looked up at click time from the holder's
            // current adapter position instead of being captured at bind time.
            attachment.setOnClickListener(view13 -> {
                int adapterPosition = getAdapterPosition();
                // NO_POSITION is reported while the row is being removed or its data change is not
                // yet laid out, so the tap is dropped rather than indexing mData.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                NotificationResponse child = mData.get(adapterPosition);
                String ext = getFileExtension(child.attachment);
                if (null != attachmentClickListner) {
                    attachmentClickListner.onAttachmentClicked(child.attachment, ext);
                }

            });
        }
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so with stable ids enabled the id follows the slot in the
        // list rather than the notification in it.
        return position;
    }

    public void setAttachmentClickListner(OnAttachmentClickListner attachmentClickListner) {
        this.attachmentClickListner = attachmentClickListner;
    }
}
