/*
 * Downloads a file through the system DownloadManager into the public Downloads folder under a
 * fixed name, and shows a progress dialog while it does. The constructor does everything: it
 * queues the request, starts a thread that checks the request every half second, and shows the
 * dialog. That thread updates the dialog on the UI thread and hands the finished file to the
 * delegate. Cancelling asks for confirmation before the request is removed, and errors reach the
 * delegate's onDownloadError on the UI thread through reportError. The inner DownloadTask is a
 * separate HttpURLConnection downloader that writes to a temp file and reports progress to the
 * same dialog and delegate.
 */
package ir.garlelia.util;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.telegram.messenger.AndroidUtilities;

public class DownloadFileWithDialog {
    /**
     * Changes from background threads are posted to the UI thread before they touch this dialog.
     */
    ProgressDialog mProgressDialog;
    private DownloadTaskDelegate delegate;
    private String url;

    private Context context;

    public DownloadFileWithDialog(final Context context, String title, String url, final DownloadTaskDelegate delegate) {
        this.context = context;
        this.url = url;
        this.delegate = delegate;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(title);
        // It stays indeterminate until the first status check sets a percentage.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title); // Title for notification.

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        String filename = "MyTelegram.apk";
        File out = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
        // Any earlier copy with the same name is deleted before the new request is queued.
        if (out.exists())
            out.delete();

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // downloadID ties the status query and the cancel removal to this one request.
        final long downloadID = manager.enqueue(request);

        // polls the download manager until the download completes
        new Thread(new Runnable() {

            @Override
            public void run() {

                boolean downloading = true;

                while (downloading) {

                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadID);

                    Cursor cursor = manager.query(q);
                    if (!cursor.moveToFirst()) {
                        // the download has been removed
                        cursor.close();
                        break;
                    }
                    // Read again on each pass, so the percentage follows the bytes written so far.
                    int bytes_downloaded = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        downloading = false;
                        String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));

                        // This call runs on the status thread, not the UI thread, unlike
                        // onDownloadError.
                        delegate.onDownloadFinished(new File(filePath));

                    } else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                        // A failure ends the loop; statusMessage below reports the error in the
                        // same pass.
                        downloading = false;
                    }

                    // the total is 0 or -1 until the size is known
                    final double dl_progress = bytes_total > 0 ? (bytes_downloaded * 100l) / bytes_total : 0;
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.setIndeterminate(false);
                            mProgressDialog.setProgress((int) dl_progress);
                        }
                    });


                    // Of all the statuses, only STATUS_FAILED has an effect here: it sends the
                    // error to the delegate. The returned text is not kept.
                    statusMessage(cursor);
                    cursor.close();
                    try {
                        // one look every half second, so the UI thread is not flooded with updates
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop, and the dialog is then dismissed below.
                        break;
                    }
                }

                // done, failed or removed: the progress has nothing more to show
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                });
            }
        }).start();

        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Back or cancel closes the dialog. This listener asks for confirmation and shows the
        // dialog again, so the download and its progress go on unless the user answers yes.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                AliUtil.AlertYesNo(context, "آیا مطمئنید؟", "دانلود فعلی لغو شود؟", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing the request makes the next status query return no row, so the
                        // loop ends and the dialog is dismissed.
                        manager.remove(downloadID);
                        reportError("لغو شد");
                    }
                });


                AliUtil.runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.show();
                    }
                });

            }
        });
        mProgressDialog.show();
    }

    /**
     * Turns the request's status into a short text; STATUS_FAILED also reports the error.
     */
    private String statusMessage(Cursor c) {
        String msg = "";

        switch (c.getInt(c
                .getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            case DownloadManager.STATUS_FAILED:
                msg = "Download failed!";
                reportError(msg);
                break;

            case DownloadManager.STATUS_PAUSED:
                msg = "Download paused!";
                break;

            case DownloadManager.STATUS_PENDING:
                msg = "Download pending!";
                break;

            case DownloadManager.STATUS_RUNNING:
                msg = "Download in progress!";
                break;

            case DownloadManager.STATUS_SUCCESSFUL:
                msg = "Download complete!";
                break;

            default:
                msg = "Download is nowhere in sight";
                break;
        }

        return (msg);
    }


    /**
     * Posting to the UI thread means onDownloadError always runs there, whichever thread finds the
     * error.
     */
    private void reportError(final String error) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                delegate.onDownloadError(error);
            }
        });
    }

    /**
     * Streams the URL in 4 KB blocks into a temp file and reports percent progress to the shared
     * dialog.
     */
    private class DownloadTask extends AsyncTask<String, Integer, File> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // if we get here, length is known, now set indeterminate to false
            if (values.length == 1) {
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgress(values[0]);
            }

        }

        @Override
        protected void onPostExecute(File s) {
            // A non-200 response returns null after reporting the error, so the delegate never
            // gets a file for it.
            if (s != null) {
                super.onPostExecute(s);
                mProgressDialog.hide();
                delegate.onDownloadFinished(s);
            }
        }

        @Override
        protected File doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            File outFile = null;

            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    reportError("Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage());
                    return null;
                }
                int fileLength = connection.getContentLength();
                // getContentLength is -1 when the server sends no length; then no progress is
                // published and the dialog stays indeterminate.
                if (fileLength > 0) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.setIndeterminate(false);
                            mProgressDialog.setMax(100);
                        }
                    });
                }

                input = connection.getInputStream();
                outFile = File.createTempFile("mytelegram", ".apk");

                output = new FileOutputStream(outFile);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {

                    if (isCancelled()) {
                        input.close();
                        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so
                        // this partial file never reaches the delegate.
                        return outFile;
                    }
                    total += count;

                    if (fileLength > 0)   // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));

                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                reportError(e.getMessage());
            } finally {
                // This runs on every return path, so the streams and connection are closed after
                // success, cancel or error.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return outFile;
        }
    }

    public interface DownloadTaskDelegate {
        void onDownloadError(String error);

        void onDownloadFinished(File file);
    }
}
