/*
 * Saves a remote file as a PDF under a subfolder of "GSS Gwako" on external storage and then opens
 * it with another app. downloadFile builds the target path with getFile and hands the transfer to
 * DownloadManager. On completion it moves to a screen picked by the fee argument and opens the
 * file through a FileProvider URI. On error it deletes the partial file.
 */
package com.cyvaren.app.download_manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.parent.menu.items.fee.FeeActivity;
import com.cyvaren.app.tools.DownloadManager;

import java.io.File;

public class FileDownloader {
    private static final int MEGABYTE = 1024 * 1024;
    Activity context;


    public FileDownloader(Activity context) {
        this.context = context;
    }

    private File getFile(String fileURL, String directory) {
        Uri uri = Uri.parse(fileURL);
        File rootPath = new File(Environment.getExternalStorageDirectory() + "/GSS Gwako");
        if (!rootPath.exists()) {
            rootPath.mkdirs();
        }
        File localPath = new File(rootPath, directory);
        if (!localPath.exists()) {
            localPath.mkdirs();
        }

        return new File(localPath, uri.getLastPathSegment() + ".pdf");
    }


    /**
     * fee chooses the screen that follows the download: "fee" goes to FeeActivity with
     * movetoReciept, "registration" goes to LoginActivity, "profile" and "transferLetter" stay on
     * the current screen, and any other value goes back. Calling fee.equals throws if fee is null.
     */
    public void downloadFile(String fileURL, String directory, String pushType, String fee) {
        File downloadedFile = getFile(fileURL, directory);
        DownloadManager dm = new DownloadManager();
        // The ProgressBar is built from the activity and passed to DownloadManager with the
        // listener.
        ProgressBar progressBar = new ProgressBar(context);
        dm.downloadFile(fileURL, downloadedFile, context, new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadCompleted(File savedFile) {
                if (fee.equals("fee")) context.startActivity(new Intent(context, FeeActivity.class).putExtra("movetoReciept", true));
                else if (fee.equals("registration")) context.startActivity(new Intent(context, LoginActivity.class));
                else if (fee.equals("profile") || fee.equals("transferLetter")){}
                else context.onBackPressed();

                // The viewer is launched after the navigation step, so it opens on top of the
                // screen chosen above.
                openDownloadFile(savedFile);

            }

            @Override
            public void onError(Exception error) {
                Toast.makeText(context.getApplicationContext(), "Fail to download File" + error.getMessage(), Toast.LENGTH_LONG).show();
                // Deleting the file removes partial output, so the next call with the same URL
                // starts from an empty file.
                if (downloadedFile.exists()) {
                    downloadedFile.delete();
                }
            }
        }, progressBar);
    }


    private void openDownloadFile(File downloadedFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // getUriForFile needs an authority that matches a declared FileProvider, and the file must
        // lie under one of that provider's configured paths.
        uri = FileProvider.getUriForFile(context, "com.cyvaren.gssgwako.provider", downloadedFile);

        intent.setData(uri);
        // The flags let the viewing app read the content URI without storage permission.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Without this check, startActivity would throw ActivityNotFoundException when no app
        // handles the file type.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }

}
