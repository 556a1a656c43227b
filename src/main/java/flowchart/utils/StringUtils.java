package flowchart.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers for texts.
 */
public class StringUtils {

    /**
     * Pattern of the dates written for people.
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Pattern of the time stamps; they can go in file names.
     */
    private static final String TIME_STAMP_PATTERN = "yyyyMMdd_HHmmss_SSS";

    /**
     * Keeps only the letters and the digits of a text (ASCII), for example
     * an e-mail becomes a name for files and folders.
     *
     * @param text <code>String</code> : the text.
     * @return <code>String</code> : the letters and digits of the text.
     */
    public static String getAlphaDigits(String text) {
        return text.replaceAll("[^A-Za-z0-9]", "");
    }

    /**
     * @return <code>String</code> : the current date and time, in the form
     * <code>yyyy-MM-dd HH:mm:ss</code>.
     */
    public static String getNow() {
        return toString(new Date());
    }

    /**
     * @return <code>String</code> : the current date and time with the
     * milliseconds, in the form <code>yyyyMMdd_HHmmss_SSS</code>; it has no
     * characters that can't go in a file name.
     */
    public static String getTimeStamp() {
        // A new SimpleDateFormat on each call, because one instance can't be shared between
        // threads. It uses the default time zone.
        return new SimpleDateFormat(TIME_STAMP_PATTERN).format(new Date());
    }

    /**
     * Sets a text to a size: longer text is cut, shorter text is filled with
     * spaces.
     *
     * @param msg <code>String</code> : the text.
     * @param size <code>int</code> : the size.
     * @return <code>String</code> : the text with the new size.
     */
    public static String setSize(String msg, int size) {
        return TextUtils.setSize(msg, size);
    }

    /**
     * @param date <code>Date</code> : a date.
     * @return <code>String</code> : the date and time, in the form
     * <code>yyyy-MM-dd HH:mm:ss</code>.
     */
    public static String toString(Date date) {
        // A new instance each time, as in getTimeStamp, in the default time zone.
        return new SimpleDateFormat(DATE_TIME_PATTERN).format(date);
    }
}
