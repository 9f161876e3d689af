/*
 * Fetches the text of a page on a background AsyncTask, shows a spinner until it finishes, and
 * passes the text to the delegate on the UI thread. Cancelling the dialog cancels the task, and
 * then the delegate is never called.
 */
package ir.garlelia.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;

import org.telegram.messenger.AndroidUtilities;

public class DownloadTaskWithDialog2 {
    ProgressDialog mProgressDialog;
    private DownloadTaskDelegate delegate;
    private String url;
    private Context context;

    public DownloadTaskWithDialog2(final Context context, String title, String url, DownloadTaskDelegate delegate) {
        this.context = context;
        this.url = url;
        this.delegate = delegate;

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(title);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        final DownloadTask downloadTask = new DownloadTask(context);
        // The task starts before the dialog is shown; the show is posted to the UI thread for
        // later.
        downloadTask.execute(url);

        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) may interrupt the worker, and AsyncTask then skips onPostExecute,
                // so the delegate is not called.
                downloadTask.cancel(true);
            }
        });

        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is not shown when the context's activity is finishing, since a dialog
                // can't be shown on an activity that is going away.
                if (!AliUtil.isFinishingActivity(context))
                    mProgressDialog.show();
            }
        });

    }

    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);
            // onPostExecute already runs on the UI thread; this post runs the hide and callback on
            // a later turn of the loop.
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.hide();
                    delegate.onDownloadFinished(s);
                }
            });

        }

        @Override
        protected String doInBackground(String... sUrl) {
            // Whatever readPage2 returns, including null, goes unchanged to onDownloadFinished.
            return SendData.readPage2(sUrl[0]);
        }
    }

    public interface DownloadTaskDelegate {
        void onDownloadFinished(String result);
    }
}
