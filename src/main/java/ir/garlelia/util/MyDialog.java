/*
 * Builds an AlertDialog with an OK button that runs action, an optional Cancel button and a cancel
 * listener. show then creates the dialog, sets the button fonts and sizes once it appears, and
 * shows it on the UI thread. Because show casts the context to Activity, callers must pass an
 * Activity.
 */
package ir.garlelia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

public class MyDialog {
    private Context activity;
    final AlertDialog.Builder bld;



    public MyDialog(Context activity, String message, DialogInterface.OnClickListener action) {
        this(activity, null, message, action);
    }

    public MyDialog(Context activity, String title, String message, DialogInterface.OnClickListener action) {
        this(activity, title, message, action, null);
    }

    public MyDialog(Context activity, String title, String message, DialogInterface.OnClickListener action, final DialogInterface.OnCancelListener cancelAction) {
        this(activity, title, message, action, cancelAction,false);
    }

    /**
     * When showYesNo is false there is no Cancel button, and cancelAction runs only when the
     * dialog is cancelled.
     */
    public MyDialog(Context activity, String title, String message, DialogInterface.OnClickListener action,
                    final DialogInterface.OnCancelListener cancelAction,boolean showYesNo) {
        this.activity = activity;

        bld = new AlertDialog.Builder(activity);
        bld.setTitle(title);

        bld.setMessage(message);

        if (showYesNo) {
            // The Cancel button forwards to cancelAction, so the button and a back-press cancel
            // share one handler; with a null cancelAction the button only closes the dialog.
            bld.setNegativeButton(LocaleController.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelAction != null) {
                        cancelAction.onCancel(dialog);
                    }
                }
            });
        }

        bld.setPositiveButton(LocaleController.getString("OK", R.string.OK), action);


        bld.setOnCancelListener(cancelAction);
    }


    public AlertDialog show() {
        final AlertDialog dialog = bld.create();

        // Buttons are styled in onShow because getButton returns them only after the dialog is
        // shown; the positive button is size 19 and the others 18.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (btnPositive != null) {
                    btnPositive.setTypeface(AndroidUtilities.getTypeface("fonts/iransans.ttf"));
                    btnPositive.setTextSize(19);
                }

                Button btnNeutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                if (btnNeutral != null) {
                    btnNeutral.setTypeface(AndroidUtilities.getTypeface("fonts/iransans.ttf"));
                    btnNeutral.setTextSize(18);
                }

                Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (btnNegative != null) {
                    btnNegative.setTypeface(AndroidUtilities.getTypeface("fonts/iransans.ttf"));
                    btnNegative.setTextSize(18);
                }

            }
        });

        // Taps outside do not cancel, so only the buttons or back can close the dialog.
        dialog.setCanceledOnTouchOutside(false);

        // The dialog is returned at once and may not be shown yet, or may never be shown if the
        // activity is finishing.
        AliUtil.runOnUiThread(activity,
            new Runnable() {
                public void run() {

                    if (!((Activity) activity).isFinishing()) {
                        dialog.show();
                        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                        // The message font comes from the FONT setting, with the string "null" as
                        // its default.
                        textView.setTypeface(AndroidUtilities.getTypeface(Setting.get(Setting.FONT, "null")));
                    }
                }
            });

        return dialog;
    }

}
