/*
 * Calendar-based date helpers in the default time zone and locale: truncating a timestamp to
 * midnight, formatting day and month, and testing whether a timestamp falls today or yesterday.
 * isToday and isYesterday turn the timestamp into a Calendar with toCalendar and compare calendar
 * fields rather than millisecond differences.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtils {

    /**
     * Day, month and year are read in each calendar's own time zone, so calendars in different
     * zones can disagree for the same instant.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        boolean sameDay = getDayOfMonth(cal1) == getDayOfMonth(cal2);
        boolean sameMonth = getMonth(cal1) == getMonth(cal2);
        boolean sameYear = getYear(cal1) == getYear(cal2);

        return sameDay && sameMonth && sameYear;
    }

    public static long startOfDay(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // The result is midnight at the start of the same local day.
        return calendar.getTime().getTime();
    }

    public static String formatDayMonth(long timestamp) {
        // Gives a two-digit day followed by the full month name in the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());
        return simpleDateFormat.format(timestamp);
    }


    public static Calendar toCalendar(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        return cal;
    }

    public static int getDayOfMonth(Calendar cal) {
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static int getMonth(Calendar cal) {
        return cal.get(Calendar.MONTH);
    }

    public static int getYear(Calendar cal) {
        return cal.get(Calendar.YEAR);
    }

    public static boolean isToday(long timestamp) {
        return isSameDay(Calendar.getInstance(), DateUtils.toCalendar(timestamp));
    }

    public static boolean isYesterday(long timestamp) {
        Calendar yesterdayCal = Calendar.getInstance();
        // Subtracting one DAY_OF_YEAR also rolls the year back, so on the first day of a year this
        // matches the last day of the previous year.
        yesterdayCal.add(Calendar.DAY_OF_YEAR, -1);

        Calendar timestampCal = DateUtils.toCalendar(timestamp);
        return yesterdayCal.get(Calendar.YEAR) == timestampCal.get(Calendar.YEAR) &&
                yesterdayCal.get(Calendar.DAY_OF_YEAR) == timestampCal.get(Calendar.DAY_OF_YEAR);
    }
}
