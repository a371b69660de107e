/*
 * Logs an exception at error level under the tag ErrorLogger.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger
{
    public static void log(Exception e)
    {
        // A null message is logged as the text "null"; the stack trace goes with it.
        Log.e("ErrorLogger", String.valueOf(e.getMessage()), e);
    }
}
