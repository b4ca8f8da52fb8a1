/*
 * An exception that logs its message and cause to the database log tag when it is built, so code
 * that catches it need not log again. printException does the same logging alone, for places that
 * report an error without throwing.
 */
package com.yunos.tv.database;

import android.util.Log;

import com.yunos.tv.lib.LogConst;
import com.yunos.tv.lib.StringUtil;

public final class DatabaseErrorException extends Exception {

    private static final long serialVersionUID = 4918321648798599467L;

    public DatabaseErrorException(Class<?> throwClass) {
        this(throwClass, null, null);
    }

    public DatabaseErrorException(Class<?> throwClass, String message) {
        this(throwClass, message, null);
    }

    public DatabaseErrorException(Class<?> throwClass, Throwable throwable) {
        this(throwClass, null, throwable);
    }

    public DatabaseErrorException(Class<?> throwClass, String message, Throwable throwable) {
        super(message, throwable);
        printException(throwClass, message, throwable);
    }

    /**
     * The message is logged only when non-empty; a throwable adds its message and stack trace.
     */
    public static void printException(Class<?> throwClass, String message, Throwable throwable) {
        if (!StringUtil.isEmpty(message)) {
            Log.w(LogConst.TAG_DATABASE, "DatabaseErrorException: " + message);
        }
        if (throwable != null) {
            Log.w(LogConst.TAG_DATABASE, "DatabaseErrorException: " + throwable.getMessage());
            throwable.printStackTrace();
        }
    }
}
