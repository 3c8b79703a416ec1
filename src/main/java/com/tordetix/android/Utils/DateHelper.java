package com.tordetix.android.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers. The server sends times as "yyyy-MM-dd HH:mm:ss"; the day format "yyyy-MM-dd"
 * drops the time, so dates put through it compare by day.
 */
public class DateHelper {
    private static final DateHelper instance = new DateHelper();
    private static final String DETAIL = "yyyy-MM-dd HH:mm:ss";

    public static DateHelper getInstance() {
        return instance;
    }

    public DateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    public String getDateByDate(Date date) {
        return getDateFormat().format(date);
    }

    /**
     * The day of a server time string; a string that is no server time comes back as it is, and
     * no time (a lesson without a period) as "".
     */
    public String getDateByString(String time) {
        if (time == null) {
            return "";
        }
        try {
            return getDateByDate(new SimpleDateFormat(DETAIL).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    public String getDateDetailByDate(Date date) {
        return new SimpleDateFormat(DETAIL).format(date);
    }

    /**
     * A server time string in the detail format; a string that is no server time comes back as it is.
     */
    public String getDateDetailByString(String time) {
        try {
            return getDateDetailByDate(new SimpleDateFormat(DETAIL).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * Whether a day in the day format is before today; false for a string that is no day.
     */
    public boolean isEarlierThanToday(String day) {
        return compareToToday(day) < 0;
    }

    /**
     * Whether a day in the day format is after today; false for a string that is no day.
     */
    public boolean isAfterThanToday(String day) {
        return compareToToday(day) > 0;
    }

    private int compareToToday(String day) {
        try {
            return getDateFormat().parse(day).compareTo(getDateFormat().parse(getDateByDate(new Date())));
        } catch (ParseException e) {
            return 0;
        }
    }
}
