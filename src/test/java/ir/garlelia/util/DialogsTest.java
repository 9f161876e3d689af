/*
 * Checks the dialog and download helpers inside a launched activity: MyDialog, MyDatePickerDialog,
 * DownloadTaskWithDialog2 and DownloadFileWithDialog. Each test shows the helper and lets the main
 * looper run with TestUtil.idle. It then presses a button or changes a shadow's state and reads
 * what reached the callback. Callbacks write into one-element arrays because lambdas and anonymous
 * classes can only capture effectively final locals. The two file-download tests share the
 * download helper and drive it through the shadowed DownloadManager.
 */
package ir.garlelia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.NumberPicker;

import coinserver.CoinServer;

import ir.garlelia.TestUtil;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.telegram.ui.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void myDialogShowsItsTextAndRunsTheChosenAction() {
        LaunchActivity activity = TestUtil.launch();
        final String[] chosen = new String[1];
        // The full form takes a title, a message, an OK click listener and a cancel listener.
        // Pressing the negative button ends in the cancel listener.
        AlertDialog dialog = new MyDialog(activity, "Title", "Message", (d, which) -> chosen[0] = "ok", d -> chosen[0] = "cancel", true).show();
        TestUtil.idle();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestUtil.idle();
        assertEquals("cancel", chosen[0]);

        // The message-only form gives the negative button no text, so only OK can answer.
        dialog = new MyDialog(activity, "Message", (d, which) -> chosen[0] = "ok").show();
        TestUtil.idle();
        assertEquals(0, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().length());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUtil.idle();
        assertEquals("ok", chosen[0]);
    }

    @Test
    public void theDatePickerShowsPersianDatesAndAnswersGregorianOnes() {
        LaunchActivity activity = TestUtil.launch();
        final int[] picked = new int[3];
        DatePickerDialog.OnDateSetListener listener = (view, year, month, day) -> {
            picked[0] = year;
            picked[1] = month;
            picked[2] = day;
        };
        // 20 March 2024 is 1 Farvardin 1403
        new MyDatePickerDialog(activity, listener, 2024, Calendar.MARCH, 20).show();
        // The Persian picker is a DialogFragment tagged DATEPICKER, so pending fragment
        // transactions must run before it can be found.
        activity.getFragmentManager().executePendingTransactions();
        TestUtil.idle();
        DialogFragment persian = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DATEPICKER");
        // The pickers are year, month and day, and the month is zero-based, as the 0 for the first
        // month shows.
        List<NumberPicker> pickers = TestUtil.find(persian.getDialog().getWindow().getDecorView(), NumberPicker.class);
        assertEquals(1403, pickers.get(0).getValue());
        assertEquals(0, pickers.get(1).getValue());
        assertEquals(1, pickers.get(2).getValue());
        // Moving the day from 1 to 10 is nine days later, so the answer is day 20 + 9 = 29 of the
        // same Gregorian month.
        pickers.get(2).setValue(10);
        List<Button> buttons = TestUtil.find(persian.getDialog().getWindow().getDecorView(), Button.class);
        buttons.get(buttons.size() - 1).performClick();
        TestUtil.idle();
        assertEquals(2024, picked[0]);
        assertEquals(Calendar.MARCH, picked[1]);
        assertEquals(29, picked[2]);

        // With the Persian calendar off, the platform DatePickerDialog is shown, and Calendar.JULY
        // arrives as month 6.
        Setting.set(Setting.PERSIAN_CALENDAR, false);
        new MyDatePickerDialog(activity, listener, 2023, Calendar.JULY, 4).show();
        DatePickerDialog platform = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(6, platform.getDatePicker().getMonth());
        platform.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.idle();
        assertEquals(2023, picked[0]);
        assertEquals(4, picked[2]);
    }

    @Test
    public void aPageDownloadShowsProgressAndHandsOnTheAnswer() throws Exception {
        CoinServer server = TestUtil.startCoinServer();
        LaunchActivity activity = TestUtil.launch();
        final String[] result = new String[1];
        // The constructor alone starts the work: it shows a ProgressDialog while fetching the page
        // and hands the body to the callback.
        new DownloadTaskWithDialog2(activity, "Loading", SendData.apiUrl() + "MemberPlus/Packages?userid=100", s -> result[0] = s);
        TestUtil.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        TestUtil.waitFor(() -> result[0] != null);
        // The test server's packages answer has two entries.
        assertEquals(2, new JSONObject(result[0]).getJSONArray("Packages").length());
        server.stop();
    }

    /** Starts an update download; its delegate keeps the error text or the file. */
    private static void download(LaunchActivity activity, final Object[] result) {
        // Both outcomes land in result[0], a String on error and a File on success, so tests tell
        // them apart by type.
        new DownloadFileWithDialog(activity, "Update", "http://127.0.0.1:9/app.apk",
                new DownloadFileWithDialog.DownloadTaskDelegate() {
                    @Override
                    public void onDownloadError(String e) {
                        result[0] = e;
                    }

                    @Override
                    public void onDownloadFinished(File file) {
                        result[0] = file;
                    }
                });
    }

    @Test
    public void aFileDownloadIsEnqueuedAndCancellingItAsksFirst() {
        LaunchActivity activity = TestUtil.launch();
        final Object[] error = new Object[1];
        download(activity, error);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Construction enqueues exactly one request and shows the progress.
        assertEquals(1, shadowOf(manager).getRequestCount());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Cancelling the progress does not stop the download. It asks first and shows the progress
        // again.
        progress.cancel();
        TestUtil.idle();
        // the progress shows again over the question
        assertTrue(progress.isShowing());
        AlertDialog confirm = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && "دانلود فعلی لغو شود؟".equals(shadowOf((AlertDialog) shown).getMessage().toString())) {
                confirm = (AlertDialog) shown;
            }
        }
        // Confirming removes the request, the error callback gets the cancelled text, and the
        // progress closes.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the removed download closes the progress
        TestUtil.waitFor(() -> "لغو شد".equals(error[0]) && !progress.isShowing());
        assertEquals(0, shadowOf(manager).getRequestCount());
    }

    @Test
    public void aFileDownloadOfUnknownSizeIsHandedOnWhenDoneAndItsProgressCloses() {
        LaunchActivity activity = TestUtil.launch();
        final Object[] done = new Object[1];
        download(activity, done);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow request's status is what the helper's progress tracking reads.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        // Once the request is seen as pending, the progress leaves its indeterminate mode.
        request.setStatus(DownloadManager.STATUS_PENDING);
        TestUtil.waitFor(() -> !progress.isIndeterminate());
        // On success the file reaches onDownloadFinished and the progress is dismissed.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        TestUtil.waitFor(() -> done[0] instanceof File && !progress.isShowing());
    }
}
