/*
 * Shows a list of GetDocumentsResponse rows, each with an icon chosen from its file type, a title,
 * a date and a download icon. Tapping the download icon checks connectivity and works out a target
 * file in a Documents folder on external storage. documentFile rejects names that would land
 * outside that folder. DownloadManager then fetches the link. On completion the row switches to
 * its downloaded label and the file opens through a FileProvider. Tapping the downloaded label
 * reopens that file from the same path.
 */
package com.cyvaren.app.parent.menu.items.document;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetDocumentsResponse;
import com.cyvaren.app.tools.DownloadManager;
import com.cyvaren.app.tools.NetworkConnectionsUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.ViewHolder> {

    private static final String TAG = "ImageRecyclerAdapter";
    private int lastType = 1;
    private List<GetDocumentsResponse> mData;
    private Context context;
    private int position;

    /**
     * Returns null when the URL has no usable extension or the extension is unknown to
     * MimeTypeMap; for example "files/report.pdf" gives extension "pdf" and type
     * "application/pdf".
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * A null list becomes an empty list, so getItemCount and onBindViewHolder never see null. A
     * non-null list is kept as given rather than copied.
     */
    public DocumentAdapter(Context context, ArrayList<GetDocumentsResponse> list) {
        this.context = context;
        this.mData = null == list ? new ArrayList<>() : list;
    }

    /**
     * Builds "name.type" inside directory and returns it only if its canonical path still starts
     * with the directory's canonical path plus a separator. For example, name "../x" with type
     * "pdf" resolves to the parent folder and yields null. The trailing separator stops a sibling
     * folder such as "Documents2" from matching. An IOException also yields null.
     */
    private static File documentFile(File directory, GetDocumentsResponse documentsResponse) {
        File file = new File(directory, documentsResponse.getName() + "." + documentsResponse.getFileType());
        try {
            String base = directory.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    /**
     * Swaps the list without sorting and rebinds only row pos, so any other rows that differ in
     * the new list keep showing old content.
     */
    public void setData(List<GetDocumentsResponse> data, int pos) {
        this.mData = null == data ? new ArrayList<>() : data;
        notifyItemChanged(pos);
    }

    public List<GetDocumentsResponse> getData() {
        return mData;
    }

    /**
     * Collections.sort reorders the caller's own list in place, which needs GetDocumentsResponse
     * to be Comparable. Then every row is rebound.
     */
    public void setData(List<GetDocumentsResponse> mData) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        this.mData = mData;
        Collections.sort(this.mData);
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_item, parent, false);
        lastType = 1;
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Visibility is reset on every bind because holders are recycled. A row therefore shows
        // the download icon again after rebinding, even if its file was downloaded earlier.
        GetDocumentsResponse documentsResponse = mData.get(position);
        setIconBasedOnType(holder.documentIcon, documentsResponse.getFileType());
        holder.documentTitle.setText(documentsResponse.getName());
        holder.documentDate.setText(documentsResponse.getCreatedAt());
        holder.downloadedText.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);

        // Opens the local copy when documentFile accepts the name; if it returns null the tap does
        // nothing.
        holder.downloadedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File path = new File(Environment.getExternalStorageDirectory() + "/GSS Gwako/Documents/");
                File file = documentFile(path, documentsResponse);
                if (file != null) {
                    openDownloadFile(file);
                }
            }
        });


        // Offline, only a toast is shown. Online, the progress bar appears and an existing copy is
        // deleted before downloadFile fetches it again. A rejected name hides the bar and shows
        // the failure toast instead.
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkConnectionsUtil.isConnected(context)) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    File path = new File(Environment.getExternalStorageDirectory() + "/GSS Gwako/Documents/");
                    File file = documentFile(path, documentsResponse);
                    if (file == null) {
                        holder.progressBar.setVisibility(View.GONE);
                        Toast.makeText(context.getApplicationContext(),
                                "Fail to download File", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                    downloadFile(documentsResponse, holder.progressBar, holder.downloadedText, holder.downloadIcon);
                } else {
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private void openFile(GetDocumentsResponse documentsResponse) {
        File path = new File(Environment.getExternalStorageDirectory() + "/GSS Gwako/Documents/");
        File file = documentFile(path, documentsResponse);
        if (file != null) {
            openDownloadFile(file);
        }
    }


    /**
     * Creates the parent folder and its Documents subfolder before resolving the target. It uses
     * the same folder as the click handlers, so the later open finds the file. The listener
     * updates the progress bar, label and icon views that were passed in for the tapped row.
     */
    private void downloadFile(GetDocumentsResponse documentsResponse, ProgressBar progressBar,
                              TextView downloadedText, ImageView downloadIcon) {

        File path = new File(Environment.getExternalStorageDirectory() + "/GSS Gwako");
        if (!path.exists()) {
            path.mkdirs();
        }
        File directory = new File(path, "Documents");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File fileToDownload = documentFile(directory, documentsResponse);
        if (fileToDownload == null) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(context.getApplicationContext(),
                    "Fail to download File", Toast.LENGTH_LONG).show();
            return;
        }
        new DownloadManager().downloadFile(documentsResponse.link, fileToDownload, context,
                new DownloadManager.DownloadListener() {
                    @Override
                    public void onDownloadCompleted(File file) {
                        progressBar.setVisibility(View.GONE);
                        downloadedText.setVisibility(View.VISIBLE);
                        downloadIcon.setVisibility(View.GONE);
                        // The file is opened as soon as it finishes downloading, and a toast then
                        // shows its full path.
                        openDownloadFile(file);
                        Toast.makeText(context.getApplicationContext(),
                                "Path to file - " + file.getPath(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(context.getApplicationContext(),
                                "Fail to download File", Toast.LENGTH_LONG).show();
                        // A partial or failed download is removed so that a later tap starts from
                        // no file.
                        if (fileToDownload.exists()) {
                            fileToDownload.delete();
                        }
                    }
                }, progressBar);
    }

    /**
     * getUriForFile needs this authority to match a FileProvider declared by the app, otherwise it
     * throws IllegalArgumentException. The flags let the viewing app read and write the content
     * URI. When no activity can handle ACTION_VIEW, a toast is shown instead of starting one.
     */
    private void openDownloadFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(FileProvider.getUriForFile(context, "com.cyvaren.gssgwako.provider", file));
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "No Application found to open this file.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void setIconBasedOnType(ImageView documentIcon, String fileType) {
        // Substring checks run in order and the first match wins; for example "pptx" contains
        // "ppt" and gets the ppt icon, and "xlsx" gets the xls icon. A type that matches none
        // leaves whatever image the view already had.
        if (fileType.contains("doc") || fileType.contains("docx"))
            documentIcon.setImageResource(R.drawable.doc_icon);
        else if (fileType.contains("pdf"))
            documentIcon.setImageResource(R.drawable.pdf_icon);
        else if (fileType.contains("ppt"))
            documentIcon.setImageResource(R.drawable.ppt_icon);
        else if (fileType.contains("txt"))
            documentIcon.setImageResource(R.drawable.text_icon);
        else if (fileType.contains("xls") || fileType.contains("xlsx"))
            documentIcon.setImageResource(R.drawable.xls_icon);
        else if (fileType.contains("jpg") || fileType.contains("png") || fileType.contains("jpeg"))
            documentIcon.setImageResource(R.drawable.jpg_icon);

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Ids equal positions, so with stable ids enabled an id follows a row's position, not the
     * document shown there.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row uses the single document_item layout.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Looks up the row's child views once per inflated layout so that binding does not repeat
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView documentIcon, downloadIcon;
        TextView documentTitle, documentDate, downloadedText;
        ProgressBar progressBar;
        View view;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            documentIcon = view.findViewById(R.id.document_icon);
            documentTitle = view.findViewById(R.id.document_title);
            documentDate = view.findViewById(R.id.document_date);
            downloadIcon = view.findViewById(R.id.imageView25);
            progressBar = view.findViewById(R.id.progressBar2);
            downloadedText = view.findViewById(R.id.textView106);
        }
    }
}
