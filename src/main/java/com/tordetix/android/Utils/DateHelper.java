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
     * The day of a server time string; a string that is no server time comes back as it is.
     */
    public String getDateByString(String time) {
        try {
            return getDateByDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}
