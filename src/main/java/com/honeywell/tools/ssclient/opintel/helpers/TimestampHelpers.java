/*
 * Formats the current time or a given epoch millisecond value as text in several patterns, and
 * parses UTC strings back. Every method builds its formatter inside the call and is static
 * synchronized, so calls run one at a time across the class. getTimestampWithUTCOffset and
 * getTimestampWithOffset(String) start from getTimestamp's ISO string, parse it again with
 * Joda-Time and move it into the target zone. Formatting and parse errors are logged; the fallback
 * differs from method to method.
 */
package com.honeywell.tools.ssclient.opintel.helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import timber.log.Timber;

/**
 * Class to define common timestamp operations.
 */
public class TimestampHelpers {

    /**
     * Joda-Time ISO output in the default zone, with milliseconds and an offset such as +05:30.
     */
    public static synchronized String getTimestamp() {
        DateTime now = new DateTime();
        return ISODateTimeFormat.dateTime().print(now);
    }

    /**
     * Formats in the JVM default time zone with English names, as month/day/year and 24-hour time.
     */
    public static synchronized String getTimestamp(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
        return format.format(date);
    }

    public static synchronized String getTimestampWithDifferentFormat(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return format.format(date);
    }

    public static synchronized String getTimestampWithUTCOffset() {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        String timestamp = formatter
                .withLocale(Locale.ENGLISH)
                .parseDateTime(getTimestamp())
                .withZone(DateTimeZone.forID("UTC"))
                .toString();
        // In UTC, Joda's toString ends in "Z"; cutting at the last 'Z' and appending "+00:00"
        // writes the offset out explicitly.
        timestamp = timestamp.substring(0, timestamp.lastIndexOf('Z'));
        return String.format(Locale.ENGLISH, "%s+00:00", timestamp);
    }

    /**
     * Uses the zone of a default Calendar, which is the default time zone, and returns "" if
     * formatting throws.
     */
    public static synchronized String getTimestampWithLocalOffset(long millis) {
        try {
            SimpleDateFormat destinationFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            Date date = new Date(millis);
            destinationFormat.setTimeZone(Calendar.getInstance().getTimeZone());
            return destinationFormat.format(date);
        } catch (Exception e) {
            Timber.e(e);
        }
        return "";
    }

    /**
     * timezone must be a zone ID Joda-Time knows, such as "America/New_York"; an unknown ID makes
     * forID throw IllegalArgumentException.
     */
    public static synchronized String getTimestampWithOffset(final String timezone) {
        return DateTimeFormat
                .forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ")
                .withLocale(Locale.ENGLISH)
                .parseDateTime(getTimestamp())
                .withZone(DateTimeZone.forID(timezone))
                .toString();
    }

    public static synchronized String getTimestampWithOffset() {
        // The XXX pattern writes the local offset as "+05:30", or "Z" when the offset is zero.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ENGLISH
        );
        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }

    public static synchronized String UtcToLocal(String date) {
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        SimpleDateFormat destinationFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String result;
        // Drops everything from the first '.', such as fractional seconds, and turns the ISO 'T'
        // into a space so the value fits the source pattern once " UTC" is added. If parsing still
        // fails, this cleaned text is returned instead.
        date = date.split("\\.")[0];
        date = date.replace('T', ' ');
        try {
            result = destinationFormat.format(sourceFormat.parse(date + " UTC"));
        } catch (Exception e) {
            Timber.e(e);
            result = date;
        }
        return result;
    }

    /**
     * Expects the compact form yyyyMMdd'T'HHmmss'Z'. Upper-casing first means a lowercase 't' or
     * 'z' is handled too.
     */
    public static synchronized long UtcToMillis(String date) {
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyyMMdd HHmmss z");
        sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d = null;
        date = date.toUpperCase();
        // Removes "Z" and replaces "T" with whitespace. We don't need the
        // timezone since it is already set to UTC.
        date = date.replace('T', ' ');
        date = date.replace("Z", "");
        try {
            // The " UTC" suffix satisfies the z field of the pattern.
            d = sourceFormat.parse(date + " UTC");
        } catch (Exception e) {
            Timber.e(e);
        }
        return d.getTime();
    }
}
