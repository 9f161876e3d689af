/*
 * Wraps one of two date pickers, chosen once in the constructor: a Persian-calendar picker when
 * FORCE_PERSIAN_CALENDAR is set (the default), otherwise the platform DatePickerDialog. Exactly
 * one of dig and dig2 is non-null, and show and dismiss act on whichever it is. Callers always
 * pass in and get back Gregorian year, month and day through the platform OnDateSetListener,
 * because the Persian path converts both ways.
 */
package ir.garlelia.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import org.telegram.messenger.FileLog;

public class MyDatePickerDialog {

    com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog dig2;
    DatePickerDialog dig = null;
    private Context context;

    public MyDatePickerDialog(Context context, final DatePickerDialog.OnDateSetListener onDateSetListener,
                              int year, int monthOfYear, int dayOfMonth) {
        this.context = context;
        if (Setting.get("FORCE_PERSIAN_CALENDAR", true)) {
            // Turns the Gregorian date the caller passes in into a Persian date to seed the
            // picker.
            final com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar cal = new com
                .mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DATE, dayOfMonth);

            dig2 = com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog.newInstance(
                new com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog view,
                                          int year, int monthOfYear, int dayOfMonth) {
                        // Turns the picked Persian date back into Gregorian; the listener gets
                        // null as its view, so it must not use that argument.
                        com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar cal = new com.mohamadamin
                            .persianmaterialdatetimepicker.utils.PersianCalendar();
                        cal.setPersianDate(year, monthOfYear, dayOfMonth);

                        onDateSetListener.onDateSet(null, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH));
                    }
                }, cal.getPersianYear(),
                cal.getPersianMonth(),
                cal.getPersianDay());
        } else {
            dig = new DatePickerDialog(context, onDateSetListener, year, monthOfYear, dayOfMonth);
        }
    }

    public void show() {
        if (dig != null) {
            // From Lollipop on, each child of the date picker is stretched to full width once the
            // dialog is shown.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dig.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        View childAt;
                        int count = dig.getDatePicker().getChildCount();
                        for (int i = 0; i < count; i++) {
                            childAt = dig.getDatePicker().getChildAt(i);
                            ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            childAt.setLayoutParams(layoutParams);
                        }
                        FileLog.e("");
                    }
                });
            }
            dig.show();
        }

        if (dig2 != null) {
            // The cast means context must be an Activity on the Persian path.
            dig2.show(((Activity) context).getFragmentManager(), "DATEPICKER");
        }
    }

    public void dismiss() {
        if (dig != null) {
            dig.dismiss();
        }
        if (dig2 != null) {
            dig2.dismiss();
        }
    }

    public void setMinDate(long minDate) {
    }

    public void setMaxDate(long maxDate) {
    }
}
