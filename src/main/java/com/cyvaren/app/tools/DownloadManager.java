/*
 * Each call to downloadFile queues one task on a shared thread pool. The task makes a GET with the
 * app's HTTP client and streams the reply into the file in 8 KB chunks. publishProgress runs only
 * when the whole-number percentage changes, and each update is posted through mainHandler. The
 * completion or the error is also posted through mainHandler, after the streams have been closed.
 * Instances hold no per-download state, so one instance can run several downloads at once.
 */
package com.cyvaren.app.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.cyvaren.app.CyvaRenApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into a file on a background thread through the app's HTTP client, and tells the
 * listener on the main thread. A determinate progress bar, if given, follows the percentage
 * received; its visibility is left to the caller.
 */
public class DownloadManager {

    /**
     * A static cached pool, so every instance shares it and parallel downloads each get a new or
     * idle thread instead of queueing.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface DownloadListener {
        void onDownloadCompleted(File file);

        void onError(Exception e);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Missing parent folders are created. A non-2xx reply or an I/O failure calls onError and may
     * leave a partial file, which the callers delete.
     */
    public void downloadFile(String url, File file, Context context, DownloadListener listener, ProgressBar progressBar) {
        // The application context is read on the caller's thread before the task starts. The cast
        // requires the app's Application class to be CyvaRenApp.
        CyvaRenApp app = (CyvaRenApp) context.getApplicationContext();
        EXECUTOR.execute(() -> {
            Request request = new Request.Builder().url(url).get().build();
            try (Response response = app.getHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response.code());
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("Empty body");
                }
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // contentLength is -1 when the server sends no length. The total > 0 check then
                // skips every progress update, and the file is still written.
                long total = body.contentLength();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long received = 0;
                    int lastPercent = -1;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        received += read;
                        if (total > 0) {
                            // The multiplication is done in long before dividing. For example,
                            // 4096 of 8192 bytes gives 50. Because only changes are posted, the
                            // bar gets at most 101 updates however many reads there are.
                            int percent = (int) (received * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                publishProgress(progressBar, percent);
                            }
                        }
                    }
                    out.flush();
                }
                // Posted after the inner try has closed the file, so the listener always sees the
                // complete file.
                mainHandler.post(() -> listener.onDownloadCompleted(file));
            } catch (Exception e) {
                e.printStackTrace();
                // This catch also receives the two IOExceptions thrown above for a bad status or a
                // missing body.
                mainHandler.post(() -> listener.onError(e));
            }
        });
    }

    private void publishProgress(ProgressBar progressBar, int percent) {
        if (progressBar == null) {
            return;
        }
        mainHandler.post(() -> {
            // Checked on the main thread when the post runs, so a bar made indeterminate in the
            // meantime is left untouched.
            if (!progressBar.isIndeterminate()) {
                progressBar.setMax(100);
                progressBar.setProgress(percent);
            }
        });
    }
}
