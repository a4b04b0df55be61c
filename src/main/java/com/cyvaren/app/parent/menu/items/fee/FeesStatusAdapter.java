/*
 * Shows one row per TempFee with its term, session, outstanding amount and a payment-status badge,
 * and lets the user download and open a fee receipt PDF for that row. onBindViewHolder chooses the
 * badge from the offline pay status key, falling back to the online status, and attaches two click
 * handlers. The download icon fetches studentFee.pdfLink through DownloadManager into a FeeReceipt
 * folder on external storage, and the downloaded text opens a file already saved there. A
 * completed download sets the static FeesStatusFragment.flagRefreshStatus, which that fragment's
 * onResume reads to skip its reload. Files are opened through a FileProvider content URI in an
 * ACTION_VIEW intent.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.tools.DownloadManager;
import com.cyvaren.app.tools.NetworkConnectionsUtil;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

class FeesStatusAdapter extends RecyclerView.Adapter<FeesStatusAdapter.MainViewHolder> {
    private static final String TAG = "ImageRecyclerAdapter";

    private List<FeesStatusFragment.TempFee> mData;
    private Activity context;
    private int lastType = TYPE_NORMAL;
    View view;
    ProgressDialog pDialog;
    TextView downloadedText;
    ImageView downloadIcon;
    ProgressBar progressBar;
    TextView statusIcon, term, value, session;


    public FeesStatusAdapter(Activity context,
                             ArrayList<FeesStatusFragment.TempFee> data) {
        // A null list becomes an empty ArrayList, so getItemCount never sees null.
        this.context = context;
        this.mData = data;
        if (data == null) {
            this.mData = new ArrayList<>();
        }
    }

    /**
     * Replace data on adapter and refresh the item at the given position
     */
    public void setData(List<FeesStatusFragment.TempFee> data, int pos) {
        // The list is stored as given, without the null check of the one-argument overload, and
        // only row pos is redrawn.
        this.mData = data;
        notifyItemChanged(pos);
    }

    /**
     * Get data on adapter
     */
    public List<FeesStatusFragment.TempFee> getData() {
        return mData;
    }

    /**
     * Every onBindViewHolder overwrites this with the row being bound, so it holds only the last
     * row bound; the click handlers read mData.get(position) instead.
     */
    FeesStatusFragment.TempFee feeResponse;

    /**
     * Set data on adapter
     */
    public void setData(List<FeesStatusFragment.TempFee> data) {
        // A null list becomes empty, and every row is redrawn.
        this.mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }


    @Override
    public MainViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // One layout is used for every row, since getItemViewType returns 0 for all positions.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fees_status_item, parent, false);
        lastType = TYPE_NORMAL;
        return new MainViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {
        feeResponse = mData.get(position);
        holder.term.setText(feeResponse.feeResponse.getTermId());
        // The outstanding amount must not be null, because floatValue is called on it. Zero shows
        // a dash, and any other value shows the currency and the locale-grouped figure, for
        // example 2500 becomes "<currency> 2,500" in an English locale.
        if (!(feeResponse.studentFee.getOutstandingAmount().floatValue() == 0))
        {
            NumberFormat format = NumberFormat.getNumberInstance();

            holder.value.setText(PayActivity.currency+" " +format.format(feeResponse.studentFee.getOutstandingAmount()));
        }
        else
        {
            holder.value.setText(" - ");
        }
        holder.session.setText(feeResponse.feeResponse.sessionId);
        // A null offline key falls back to the online status for the badge.
        if (feeResponse.studentFee.offline_paystatus_key != null) {
            // Both awaiting keys produce the same blue Processing badge with white text.
            if (feeResponse.studentFee.offline_paystatus_key.equals("full_payment_awaiting")) {
                holder.statusIcon.setBackgroundResource(R.drawable.bg_blue);
                holder.statusIcon.setTextColor(Color.WHITE);
                holder.statusIcon.setText("Processing");
            } else if (feeResponse.studentFee.offline_paystatus_key.equals("partly_paid")) {
                // The partly-paid state is shown by the drawable alone, so the text is cleared.
                holder.statusIcon.setBackgroundResource(R.drawable.party_paid);
                holder.statusIcon.setText("");
            } else if (feeResponse.studentFee.offline_paystatus_key.equals("half_payment_awaiting")) {
                holder.statusIcon.setBackgroundResource(R.drawable.bg_blue);
                holder.statusIcon.setTextColor(Color.WHITE);
                holder.statusIcon.setText("Processing");
            } else if (feeResponse.studentFee.offline_paystatus_key.equals("fully_paid") || feeResponse.studentFee.online_status.equals("paid")) {
                holder.statusIcon.setBackgroundResource(R.drawable.green_background);

                holder.statusIcon.setText("Paid");
            } else {
                holder.statusIcon.setBackgroundResource(R.drawable.red_background);

                holder.statusIcon.setText("Not Paid");
            }
        } else if ("paid".equals(feeResponse.studentFee.online_status)) {
            holder.statusIcon.setBackgroundResource(R.drawable.green_background);

            holder.statusIcon.setText("Paid");
        } else {
            holder.statusIcon.setBackgroundResource(R.drawable.red_background);

            holder.statusIcon.setText("Not Paid");
        }
        // getFile names the file after the last segment of pdfLink, the same location downloadFile
        // writes to, so this opens only a receipt saved there. Nothing happens when the file is
        // missing.
        holder.downloadedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File pdfFile = getFile(mData.get(position).studentFee.pdfLink, "FeeReceipt");
                if (pdfFile.exists()) {
                    openDownloadFile(pdfFile);

                }
            }
        });
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This path is built from the term id and creation time, for example "<termId>
                // <createdAt>.pdf" in the FeeReceipt folder, and it is the file deleted below
                // before the download starts.
                File pdfFile = new File(Environment.getExternalStorageDirectory() + "/GSS Gwako/" + "FeeReceipt" + "/" + mData.get(position).feeResponse.termId + " " + mData.get(position).feeResponse.createdAt + ".pdf");
                // Without a connection, only a toast is shown and the progress bar stays hidden.
                if (NetworkConnectionsUtil.isConnected(context)) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    if (pdfFile.exists()) {
                        pdfFile.delete();
                    }
                    FeesStatusAdapter.this.downloadedText = holder.downloadedText;
                    FeesStatusAdapter.this.progressBar = holder.progressBar;
                    FeesStatusAdapter.this.downloadIcon = holder.downloadIcon;
                    // The row's own views are passed in, so the download callbacks update the row
                    // that was tapped rather than the last one bound.
                    downloadFile(mData.get(position).studentFee.pdfLink, holder.downloadedText, holder.progressBar, holder.downloadIcon, position);

                } else {
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Every bind resets the row to its idle look: icon visible, done text and progress hidden,
        // so a recycled holder does not carry another row's download state.
        holder.downloadedText.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);


    }

    /**
     * Creates the root and the pathName folders when they are missing, then names the file after
     * the URL's last path segment, for example a link ending in /receipts/123.pdf gives 123.pdf.
     */
    private File getFile(String fileUrl, String pathName) {
        Uri uri = Uri.parse(fileUrl);

        //Create Directory
        File rootDir = new File(Environment.getExternalStorageDirectory() + "/GSS Gwako");

        // Create Directory
        if (!rootDir.exists())
            rootDir.mkdirs();

        // Create folder with pathName
        File destDir = new File(rootDir, pathName);

        // Create folder if not exist
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        return new File(destDir, uri.getLastPathSegment());
    }

    /**
     * The folders are created before DownloadManager starts, so the target directory already
     * exists when the file is written.
     */
    private void downloadFile(String fileUrl, TextView downloadText, ProgressBar pd, ImageView dowImage, int pos) {

        //Create Directory
        File rootDir = new File(Environment.getExternalStorageDirectory() + "/GSS Gwako");

        // Create Directory
        if (!rootDir.exists())
            rootDir.mkdirs();

        final File pdfFile = getFile(fileUrl, "FeeReceipt");

        DownloadManager downloadManager = new DownloadManager();

        // Both callbacks use the views passed into this method, so only the tapped row changes.
        downloadManager.downloadFile(fileUrl, pdfFile, context, new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadCompleted(File file) {
                pd.setVisibility(View.GONE);
                downloadText.setVisibility(View.VISIBLE);
                dowImage.setVisibility(View.GONE);
                // Set before the viewer opens, so FeesStatusFragment.onResume does not reload the
                // list while the flag is true.
                FeesStatusFragment.flagRefreshStatus =true;

                openDownloadFile(file);
                Toast.makeText(context.getApplicationContext(), "Path to file - " + file.getPath(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(context.getApplicationContext(), "Fail to download File", Toast.LENGTH_LONG).show();
                // Removes any partial file on failure, so the done-text handler will not open it.
                // The download icon stays visible so the user can retry.
                if (pdfFile.exists())
                    pdfFile.delete();
                pd.setVisibility(View.GONE);
            }
        }, pd);


    }

    private void openDownloadFile(File pdfFile) {

        Intent inInstall = new Intent(Intent.ACTION_VIEW);
        // FileProvider turns the file into a content URI, and the read and write grant flags let
        // the receiving app open it. getUriForFile throws IllegalArgumentException when the
        // authority or folder does not match a declared provider.
        inInstall.setData(FileProvider.getUriForFile(
                context,
                "com.cyvaren.gssgwako.provider",
                pdfFile));
        inInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // resolveActivity returns null when no installed app can handle the intent, and in that
        // case a toast is shown instead of starting an activity.
        if (inInstall.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(inInstall);

        } else
            Toast.makeText(context, "No Application found to open this file.", Toast.LENGTH_SHORT).show();

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * The id is the row position, which the fragment relies on after calling
     * setHasStableIds(true).
     */
    public long getItemId(int position) {
        return position;
    }

    private static final int TYPE_NORMAL = 1;

    public class MainViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView statusIcon, term, value, session;
        ImageView downloadIcon;
        TextView downloadedText;
        ProgressBar progressBar;

        public MainViewHolder(View view1) {
            super(view1);
            this.view = view1;
            statusIcon = (TextView) view.findViewById(R.id.status_icon);
            term = (TextView) view.findViewById(R.id.textView44);
            value = (TextView) view.findViewById(R.id.textView42);
            session = (TextView) view.findViewById(R.id.textView7);
            downloadIcon = (ImageView) view.findViewById(R.id.imageView25);
            downloadedText = (TextView) view.findViewById(R.id.textView106);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar2);


        }
    }


}
