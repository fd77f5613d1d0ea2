/*
 * Logs an exception with its stack trace under the tag "ExceptionLogger"; a null message is logged
 * as "null".
 */
package com.wellaren.util;

import android.util.Log;

public final class ExceptionLogger {
    public static void log(Exception ex) {
        Log.e("ExceptionLogger", String.valueOf(ex.getMessage()), ex);
    }
}
