/*
 * Formats a Date as the user's medium date, a space, then the time.
 */
package com.wellaren.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils
{
    /** The date and time in the user's formats, as seen in the given time zone. */
    public static String formatDate(Context context, Date date, TimeZone timeZone)
    {
        // New formats on each call, so setting their zone changes nothing shared; the time format
        // follows the device's 12/24-hour setting.
        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        dateFormat.setTimeZone(timeZone);
        timeFormat.setTimeZone(timeZone);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }
}
