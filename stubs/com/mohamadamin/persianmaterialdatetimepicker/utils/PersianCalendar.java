/*
 * Stand-in for the Persian date picker library's calendar: a GregorianCalendar that also reads
 * and sets its date in the Persian calendar, converting through android.icu.util.PersianCalendar.
 * Months are 0-based, like java.util.Calendar's.
 */
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.GregorianCalendar;

public class PersianCalendar extends GregorianCalendar {

    private android.icu.util.PersianCalendar toPersian() {
        android.icu.util.PersianCalendar persian = new android.icu.util.PersianCalendar(android.icu.util.TimeZone.getTimeZone(getTimeZone().getID()));
        persian.setTimeInMillis(getTimeInMillis());
        return persian;
    }

    public int getPersianYear() {
        return toPersian().get(android.icu.util.Calendar.YEAR);
    }

    public int getPersianMonth() {
        return toPersian().get(android.icu.util.Calendar.MONTH);
    }

    public int getPersianDay() {
        return toPersian().get(android.icu.util.Calendar.DAY_OF_MONTH);
    }

    /** Sets the date to the Persian year, month and day, keeping the time of day. */
    public void setPersianDate(int year, int month, int day) {
        android.icu.util.PersianCalendar persian = toPersian();
        persian.set(year, month, day);
        setTimeInMillis(persian.getTimeInMillis());
    }
}
