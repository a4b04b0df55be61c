/*
 * Downloads the file whose URL arrives in the "pdf_link" extra into a folder on external storage,
 * showing a horizontal progress dialog while it runs. The work runs in an AsyncTask: onPreExecute
 * shows the dialog, doInBackground streams the bytes and publishes percentages, and onPostExecute
 * dismisses the dialog, shows the result and closes the activity. The background step returns null
 * on success and the exception message on failure.
 */
package com.cyvaren.app.download_manager;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class DownloadFileFromURL extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // With no extras, no download starts and the activity stays open.
        if(extras != null) {
            String file_url = extras.getString("pdf_link");
            new DownloadFileFrom().execute(file_url);
        }
    }



    /**
     * Params are URLs, progress values are percentage strings, and the result is null on success
     * or an error message.
     */
    class DownloadFileFrom extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog's max is 100, matching the percentages sent from doInBackground.
            pd = new ProgressDialog(DownloadFileFromURL.this);
            pd.setTitle("Downloading...");
            pd.setMessage("Please wait.");
            pd.setMax(100);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setCancelable(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // Only the first URL passed to execute() is downloaded.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length

                int lenghtOfFile = connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // The file name carries the current time, so downloads made in different seconds
                // get distinct names. For example, a download at 14:05:09 is saved as
                // FeeReceipt14:05:09.pdf.
                String timestamp = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
                Random random = new Random();
                int random_range = random.nextInt(7981);
                // Saves into the "GSS Gwako" folder at the storage root, created if absent.
                new File(Environment.getExternalStorageDirectory(), "GSS Gwako").mkdirs();
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory()
                        + File.separator + "GSS Gwako" + File.separator.toString() + "FeeReceipt" + timestamp + ".pdf");

                // Reads go through a 1024-byte buffer on top of the 8192-byte buffered stream.
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The percentage is computed in long arithmetic before the cast. For example,
                    // 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()), e);
                return String.valueOf(e.getMessage());
            }

            return null;
        }


        /**
         * Runs on the UI thread with the value sent by publishProgress.
         */
        protected void onProgressUpdate (String... progress){
            // setting progress percentage
            pd.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (pd != null){
                pd.dismiss();
            }
            // A null result means doInBackground reached its final return.
            Toast.makeText(DownloadFileFromURL.this, file_url == null ? "Download Completed" : "Download Failed", Toast.LENGTH_SHORT).show();
            finish();
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }


}
