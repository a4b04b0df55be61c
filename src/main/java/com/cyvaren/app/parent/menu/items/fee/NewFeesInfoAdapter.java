/*
 * Binds each fee entry to a row that shows its term, session, amount and a payment status badge.
 * Flags passed to the five-argument setData choose between a term layout, with a selection
 * checkbox and the entry's own balance, and a session layout, with one shared payable amount. For
 * rows shown as paid, the download icon fetches the receipt PDF through DownloadManager into a
 * folder on external storage and then opens it in a viewing app through FileProvider; tapping the
 * downloaded text reopens the saved file. Checkbox changes and taps on the session amount go to
 * the registered OnReciptItemlistener with the row's adapter position. Every bind also overwrites
 * the static view fields that showShowcaseView points its hints at.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.tools.DownloadManager;
import com.cyvaren.app.tools.NetworkConnectionsUtil;
import com.mobiona.showcaseview.TapTarget;
import com.mobiona.showcaseview.TapTargetSequence;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the fee rows of one term or session; every row shares one layout and view type. The
 * last bound views are kept in static fields, so only one instance's views are reachable at a time
 * and the last row bound wins; FeeTermFragment lets go of them when its view is destroyed.
 */
class NewFeesInfoAdapter extends RecyclerView.Adapter<NewFeesInfoAdapter.MainViewHolder>
{
    /**
     * An Activity rather than a plain Context, because it is used for toasts, the network check,
     * FileProvider URIs and startActivity when opening a receipt.
     */
    private Activity context;
    private List<FeeTermFragment.TempFee> mData;
    private List<Integer> integerList;
    /**
     * Set only by the five-argument setData. onBindViewHolder tests isTermActive first, so when
     * both flags are true the term layout wins. When neither is true, the status and amount views
     * keep whatever the inflated or recycled view last held.
     */
    private boolean isSessionActive;
    private boolean isTermActive;
    private boolean check;
    /**
     * Shown as the amount of every row in session mode, in place of each entry's own balance.
     */
    private int amount_to_be_paid;

    private static final String TAG = "ImageRecyclerAdapter";
    private final SharedPreferenceManager spm;
    private int position;
    /**
     * Overwritten on every bind and again on each download click, so they always refer to the most
     * recently bound or clicked row.
     */
    public static ImageView downloadIcon;
    public static TextView text_fee;
    public static CheckBox checkbox;

    ProgressBar progressBar;

    private int lastType = 1;
    private static final int DEFAULT_TYPE = 0;

    /**
     * The entry of the row bound most recently. The click listeners read mData.get(position) again
     * instead of this field, because a later bind replaces it.
     */
    FeeTermFragment.TempFee feeResponse;

    //Interface to handle item clicks
    public interface OnReciptItemlistener
    {
        /**
         * Called when a receipt is submitted for the given position.
         */
        void onsubmitRcptClicked(int position);
        /**
         * Called from the checkbox's change listener with the holder's adapter position and the
         * new checked state.
         */
        void onCheckBoxClicked(int position, boolean check);
        /**
         * Called when the amount view of an unpaid session row is tapped.
         */
        void onItemClicked(int position);
    }

    public OnReciptItemlistener onReciptItemlistener;

    /**
     * A null list is replaced with an empty one, so getItemCount returns 0 instead of failing on
     * the first layout pass.
     */
    public NewFeesInfoAdapter(Activity context, List<FeeTermFragment.TempFee> feeResponse)
    {
        this.context = context;
        if (feeResponse == null)
            feeResponse = new ArrayList<>();
        this.mData = feeResponse;
        spm = new SharedPreferenceManager(context);

    }

        /**
         * Replaces the whole list but refreshes only the row at adapterPosition. Unlike the other
         * overload it does not swap null for an empty list, so the caller must pass a non-null
         * list.
         */
        public void setData(List<FeeTermFragment.TempFee> list, int adapterPosition)
    {
        this.mData = list;
        notifyItemChanged(adapterPosition);
    }

    /**
     * Returns the live list the adapter reads from, not a copy.
     */
    public List<FeeTermFragment.TempFee> getData()
    {
        return mData;
    }


    /**
     * Stores the list and all four mode values in one call. For example, sessionStatus true,
     * termStatus false and fee 2000 makes every row show the currency, a space and 2000, with the
     * checkbox hidden.
     */
    public void setData(ArrayList<FeeTermFragment.TempFee> list, boolean sessionStatus, boolean termStatus, boolean checkRadio, int fee)
    {
        if (list == null)
            list = new ArrayList<>();
        this.mData = list;
        this.isSessionActive = sessionStatus;
        this.isTermActive = termStatus;
        this.check = checkRadio;
        this.amount_to_be_paid = fee;
        // A full refresh is needed here because the flags change how every row is drawn, not just
        // one row.
        notifyDataSetChanged();
    }

    public void setOnsubmitReciptclicklistener(OnReciptItemlistener onReciptItemlistener)
    {
        this.onReciptItemlistener = onReciptItemlistener;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView;
        MainViewHolder mainViewHolder = null;

        // Every view type inflates this one layout, so viewType is not used.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_fee_info_item_new, parent, false);
        lastType = 1;
        mainViewHolder = new MainViewHolder(itemView);

        return mainViewHolder;

    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder, final int position)
    {

        feeResponse = mData.get(position);

        // Term mode. The checkbox shown here feeds onCheckBoxClicked for choosing which terms to
        // pay.
        if (isTermActive)
        {
            if (check)
            {
                holder.checkBox_term.setChecked(true);
            }
            holder.checkBox_term.setVisibility(View.VISIBLE);
            // Runs after the conditional setChecked(true), so the box always ends up unchecked
            // after a bind. Because the holder's change listener also fires on programmatic
            // changes, unchecking a box that was checked reports onCheckBoxClicked(position,
            // false).
            holder.checkBox_term.setChecked(false);
            holder.termId.setVisibility(View.VISIBLE);
            // Shows the entry's own balance after the currency and a space. For example, currency
            // "$" and balance 5000 give "$ 5000".
            holder.tv_fe.setText(PayActivity.currency+" "+feeResponse.feeResponse.getBalance());

            // Status mapping: "paid" is shown as Paid; an empty string as Not Paid; "awaiting" as
            // Awaiting; any other non-"not_paid" string falls through to the final else and is
            // also shown as Paid. A null paidData or "not_paid" goes to the outer else below.
            if (feeResponse.paidData != null && !feeResponse.paidData.getStatus().equals("not_paid")){


                if (feeResponse.paidData != null && feeResponse.paidData.getStatus().equals("paid"))
                {
                    holder.checkBox_term.setVisibility(View.GONE);
                    holder.status.setBackgroundResource(R.drawable.green_background);
                    holder.status.setText("Paid");
                    holder.img_download.setVisibility(View.VISIBLE);
                    holder.img_download.setEnabled(true);
                }
                else if (feeResponse.paidData != null && (feeResponse.paidData.getStatus().equals("not_paid") || feeResponse.paidData.getStatus().equals("")))
                {
                    holder.checkBox_term.setVisibility(View.VISIBLE);
                    holder.checkBox_term.setEnabled(true);
                    holder.status.setBackgroundResource(R.drawable.red_background);
                    holder.status.setText("Not Paid");
                    holder.img_download.setVisibility(View.INVISIBLE);
                    holder.img_download.setEnabled(false);
                }
                else if (feeResponse.paidData != null && feeResponse.paidData.getStatus().equals("awaiting"))
                {

                    holder.checkBox_term.setVisibility(View.GONE);
                    // The cast requires the status view's parent in the row layout to be a
                    // LinearLayout; any other parent would throw ClassCastException here.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.status.getLayoutParams();

                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    holder.status.setLayoutParams(params);

                    holder.status.setBackgroundResource(R.drawable.bg_blue);
                    holder.status.setTextColor(Color.WHITE);
                    holder.status.setText("Awaiting");
                    holder.img_download.setVisibility(View.INVISIBLE);
                    holder.img_download.setEnabled(false);
                }

                else
                {
                    // An unrecognised status string is drawn the same way as "paid", with the
                    // download enabled.
                    holder.checkBox_term.setVisibility(View.GONE);
                    holder.status.setBackgroundResource(R.drawable.green_background);
                    holder.status.setText("Paid");
                    holder.img_download.setVisibility(View.VISIBLE);
                    holder.img_download.setEnabled(true);
                }

            }
            else
            {
                // No payment record, or an explicit "not_paid": the row can be selected for
                // payment and no receipt is offered.
                holder.checkBox_term.setVisibility(View.VISIBLE);
                holder.checkBox_term.setEnabled(true);

                holder.status.setBackgroundResource(R.drawable.red_background);
                holder.status.setText("Not Paid");
                holder.img_download.setVisibility(View.INVISIBLE);
                holder.img_download.setEnabled(false);
            }

        }
        else if (isSessionActive)
        {
            // Session mode hides the checkbox and the term label, so rows can only be acted on
            // through the amount view.
            holder.checkBox_term.setVisibility(View.GONE);
            holder.termId.setVisibility(View.GONE);
            holder.tv_fe.setText(PayActivity.currency+" "+amount_to_be_paid);
            holder.tv_fe.setBackgroundResource(R.drawable.green_background);
            holder.tv_fe.setTextColor(Color.BLACK);
            // Same status mapping as the term branch. In addition, the amount view is enabled only
            // for the empty-status case and is disabled for paid, awaiting and unknown statuses.
            if (feeResponse.paidData != null && !feeResponse.paidData.getStatus().equals("not_paid")){
                if (feeResponse.paidData != null && feeResponse.paidData.getStatus().equals("paid"))
                {
                    holder.status.setBackgroundResource(R.drawable.green_background);
                    holder.status.setText("Paid");
                    holder.img_download.setVisibility(View.VISIBLE);
                    holder.img_download.setEnabled(true);
                    holder.tv_fe.setEnabled(false);
                }

                else if (feeResponse.paidData != null && (feeResponse.paidData.getStatus().equals("not_paid") || feeResponse.paidData.getStatus().equals("")))
                {
                    holder.status.setBackgroundResource(R.drawable.red_background);
                    holder.status.setText("Not Paid");
                    holder.img_download.setVisibility(View.INVISIBLE);
                    holder.img_download.setEnabled(false);
                    holder.tv_fe.setEnabled(true);
                }

                else if (feeResponse.paidData != null && feeResponse.paidData.getStatus().equals("awaiting"))
                {

                    holder.status.setBackgroundResource(R.drawable.bg_blue);
                    holder.status.setTextColor(Color.WHITE);
                    holder.status.setText("Awaiting");
                    holder.img_download.setVisibility(View.INVISIBLE);
                    holder.img_download.setEnabled(false);
                    holder.tv_fe.setEnabled(false);
                }

                else
                {
                    holder.status.setBackgroundResource(R.drawable.green_background);
                    holder.status.setText("Paid");
                    holder.img_download.setVisibility(View.VISIBLE);
                    holder.img_download.setEnabled(true);
                    holder.tv_fe.setEnabled(false);
                }
            }
            else
            {
                holder.status.setBackgroundResource(R.drawable.red_background);
                holder.status.setText("Not Paid");
                holder.img_download.setVisibility(View.INVISIBLE);
                holder.img_download.setEnabled(false);
            }

        }


        // Runs in every mode. Progress and downloaded text are hidden again so that a recycled row
        // does not show another row's download state.
        holder.termId.setText(feeResponse.feeResponse.getTerm());
        holder.sessionId.setText(feeResponse.feeResponse.getSession());
        holder.progressBar.setVisibility(View.GONE);
        holder.downloadedText.setVisibility(View.GONE);

        // Points the static fields at this holder's views for showShowcaseView.
        downloadIcon = holder.img_download;
        checkbox = holder.checkBox_term;
        text_fee = holder.tv_fe;
        // The listener captures the bind-time position, not getAdapterPosition, so it reads the
        // entry that sat at that index when the row was bound.
        holder.img_download.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                holder.progressBar.setVisibility(View.VISIBLE);

                // Builds the target path from the term name and creation stamp. Any existing file
                // at that path is deleted before a fresh download when online.
                File file = new File(Environment.getExternalStorageDirectory() + "/GSS Gwako/SubscriptionReciept/" + mData.get(position).feeResponse.getTerm() + " " + mData.get(position).feeResponse.getCreatedAt() + ".pdf");
                if (NetworkConnectionsUtil.isConnected(context))
                {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    if (file.exists())
                        file.delete();
                    progressBar = holder.progressBar;
                    downloadIcon = holder.img_download;
                    // The icon is made visible only in branches where paidData is non-null, which
                    // is what getPdf_link relies on.
                    downloadFile(mData.get(position).paidData.getPdf_link(),holder.downloadedText,holder.progressBar,holder.img_download,position);
                }
                else
                {
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Rebuilds the file name from the term id and creation stamp, the same way downloadFile
        // names the file it saves, and opens that file.
        holder.downloadedText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                File file = new File(Environment.getExternalStorageDirectory() + "/GSS Gwako/SubscriptionReciept/" + mData.get(position).feeResponse.getTermId() + " " + mData.get(position).feeResponse.getCreatedAt() + ".pdf");
                openDownloadFile(file);
            }
        });

        // The amount tap listener is attached only for session rows with no payment record or a
        // "not_paid" status. It reads getAdapterPosition at click time.
        if (isSessionActive && ((feeResponse.paidData == null) || feeResponse.paidData.getStatus().equals("not_paid")))
        {
            holder.tv_fe.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (onReciptItemlistener != null)
                    {
                        onReciptItemlistener.onItemClicked(holder.getAdapterPosition());
                    }
                }
            });

        }
    }

    /**
     * Creates the base folder and the named subfolder with mkdirs when they are missing, and
     * returns a File inside them. It does not create the file itself.
     */
    private File getFile(String url, String folderName, String fileName)
    {
        Uri uri = Uri.parse(url);
        File directory = new File(Environment.getExternalStorageDirectory() + "/GSS Gwako");
        if (!directory.exists())
        {
            directory.mkdirs();
        }
        File folderDirectory = new File(directory, folderName);
        if (!folderDirectory.exists())
        {
            folderDirectory.mkdirs();
        }
        return new File(folderDirectory, fileName);
    }
    private void downloadFile(String downloadUrl, TextView textView, ProgressBar progressBar, ImageView downloadIcon, int adapterPosition)
    {
        File directory = new File(Environment.getExternalStorageDirectory() + "/GSS Gwako");
        if (!directory.exists())
            directory.mkdirs();
        // The name is the term id, a space and the creation stamp plus ".pdf"; for example, term
        // id 7 and stamp S give "7 S.pdf".
        File file = getFile(downloadUrl, "SubscriptionReciept", mData.get(adapterPosition).feeResponse.getTermId() + " " + mData.get(adapterPosition).feeResponse.getCreatedAt() + ".pdf");
        DownloadManager downloadManager = new DownloadManager();
        // The progress bar is passed in so DownloadManager can report progress on it; the listener
        // callbacks then update the row's views.
        downloadManager.downloadFile(downloadUrl, file, context, new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadCompleted(File file) {
                // On success: hides the progress bar and the icon, shows the downloaded text,
                // raises FeeTermFragment.flagRefresh, opens the file and toasts its path.
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);
                FeeTermFragment.flagRefresh = true;
                openDownloadFile(file);
                Toast.makeText(context.getApplicationContext(), "Path to file - " + file.getPath(), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onError(Exception e) {
                // On failure: hides the progress bar, shows a toast and deletes any file at the
                // target path, so a later tap starts over.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context.getApplicationContext(), "Fail to download File", Toast.LENGTH_LONG).show();
                if (file.exists())
                    file.delete();
            }
        },progressBar);
    }

    /**
     * Wraps the file in a FileProvider content URI and grants the viewer read and write access.
     * getUriForFile throws IllegalArgumentException if the file lies outside the provider's
     * configured paths.
     */
    private void openDownloadFile(File file)
    {
        Intent intentView = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(context, "com.cyvaren.gssgwako.provider", file);
        intentView.setData(uri);
        intentView.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        PackageManager packageManager = context.getPackageManager();
        // Checking resolveActivity first avoids ActivityNotFoundException when no installed app
        // can open a PDF.
        if (intentView.resolveActivity(packageManager) != null) {
            context.startActivity(intentView);
        } else {
            Toast.makeText(context, "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount()
    {
        return mData.size();
    }

    //ViewHolder Class
    public class MainViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Not assigned in the constructor, so it stays null.
         */
        TextView school_type;

        public ImageView img_download;
        TextView status;
        TextView sessionId;
        TextView termId;
        public TextView tv_fe;
        TextView downloadedText;
        public CheckBox checkBox_term;
        View viewSpace;
        ProgressBar progressBar;
        /**
         * Looks up each row view once per holder. The checkbox listener set here stays on the view
         * across rebinds.
         */
        public MainViewHolder(View itemView)
        {
            super(itemView);

            sessionId = (TextView) itemView.findViewById(R.id.sesion_id);
            img_download = (ImageView) itemView.findViewById(R.id.img_download);
            status = (TextView) itemView.findViewById(R.id.status);
            termId = (TextView) itemView.findViewById(R.id.term_id);
            tv_fe =  (TextView) itemView.findViewById(R.id.tv_fee);
            downloadedText = (TextView) itemView.findViewById(R.id.textView106);
            checkBox_term =  (CheckBox) itemView.findViewById(R.id.checkBox_term);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar2);
            checkBox_term.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                {
                    // Both branches pass isChecked through, and getAdapterPosition may be
                    // RecyclerView.NO_POSITION (-1) while the row is being laid out or removed.
                    if(isChecked)
                    {
                        if (onReciptItemlistener != null)
                        {
                            onReciptItemlistener.onCheckBoxClicked(getAdapterPosition(), true);
                        }
                    }
                    else
                    {
                        if (onReciptItemlistener != null)
                        {
                            onReciptItemlistener.onCheckBoxClicked(getAdapterPosition(), false);
                        }
                    }
                }
            });

            checkBox_term.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                }
            });

        }
    }

    /**
     * Runs one-time hints on the views of the last bound row, so it needs at least one bind to
     * have happened.
     */
    public void showShowcaseView() {
///Show sequence when you launch for the first time
        new TapTargetSequence(context)
                .targets(

                        getTapTargetForView(text_fee, 1, "Select the checkbox to enable you make payment.", "subscription_check_list"),
                        getTapTargetForView(downloadIcon, 2, "Click on the download icon to download payment receipt", "subscription_download_icon")

                )
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {

                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {

                    }
                }).start();
    }

    /**
     * Static, so it needs no adapter state. showCaseViewName is handed to setOneTime, and the same
     * key strings are the ones resetHelp writes.
     */
    public static TapTarget getTapTargetForView(View view, int number, String description, String showCaseViewName) {

        return TapTarget.forView(view, description)
                // All options below are optional
                .outerCircleColor(R.color.orange_color)      // Specify a color for the outer circle
                .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                .targetCircleColor(R.color.white)   // Specify a color for the target circle
                .titleTextSize(20)                  // Specify the size (in sp) of the title text
                .titleTextColor(R.color.white)      // Specify the color of the title text
                .descriptionTextSize(10)            // Specify the size (in sp) of the description text
                .descriptionTextColor(R.color.white)  // Specify the color of the description text
                .textColor(R.color.white)            // Specify a color for both the title and description text
                .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                .dimColor(R.color.colorPrimaryDark)            // If set, will dim behind the view with 30% opacity of the given color
                .drawShadow(true)                   // Whether to draw a drop shadow or not
                .setOneTime(true, showCaseViewName)
                .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                .tintTarget(true)                   // Whether to tint the target view's color
                .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                .targetRadius(60);                  // Specify the target radius (in dp)
    }

    /**
     * Writes false under both showcase keys in the "APP_TARTGET" preferences, applying each write
     * separately.
     */
    private void resetHelp() {
        SharedPreferences.Editor editor = context.getSharedPreferences("APP_TARTGET", Context.MODE_PRIVATE).edit();

        editor.putBoolean("subscription_download_icon", false).apply();
        editor.putBoolean("subscription_check_list", false).apply();
    }

    @Override
    public long getItemId(int position) {
        //Return the position as ID
        return position;
    }

    /**
     * DEFAULT_TYPE is 0, and onCreateViewHolder does not look at viewType.
     */
    @Override
    public int getItemViewType(int position)
    {
        // All rows share a single view type
        int type = DEFAULT_TYPE;
        return type;

    }
}
