/*
 * Sends debug messages to Logcat under the tag "Pedometer" and to standard output, but only while
 * AppUtils.loggingEnabled is true. logThrowable routes a throwable's message and each stack frame
 * through log as separate lines, so the same flag silences them too.
 */
package com.mirebex.pedometer.pro.util;

import android.util.Log;

import java.io.FileWriter;
import java.util.Date;

public abstract class Logger {

    private static FileWriter logWriter;

    private static final Date loadTime = new Date();

    public static void log(String message) {
        if (AppUtils.loggingEnabled) {
            Log.d("Pedometer", message);
            System.out.println("Log :"+message);
        }
    }

    public static void logThrowable(Throwable throwable) {
        // Each frame goes out as its own call to log, so a deep trace produces one line per frame.
        log(String.valueOf(throwable.getMessage()));
        StackTraceElement[] stackTraceArr = throwable.getStackTrace();
        for (StackTraceElement line : stackTraceArr) {
            log(line.toString());
        }
    }

    @Override
    protected void finalize() throws Throwable{
        // The superclass finalizer runs even if closing the writer throws.
        try{
            if( logWriter != null ) logWriter.close();
        }finally{
            super.finalize();
        }
    }
}
