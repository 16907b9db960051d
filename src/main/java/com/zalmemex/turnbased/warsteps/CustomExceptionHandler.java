/*
 * Writes an uncaught exception's full stack trace and its message to the exception log file. It
 * then passes the exception on to the default handler that was installed when this one was
 * constructed.
 */
package com.zalmemex.turnbased.warsteps;

import android.app.Activity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Activity activity;

    public CustomExceptionHandler(Activity activity) {
        this.activity = activity;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {

        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // The trace is printed into an in-memory StringWriter so that it can be logged as one
        // string.
        exception.printStackTrace(printWriter);

        String stacktrace = result.toString();
        printWriter.close();

        LogFile.LogException("myCRASH", stacktrace);
        LogFile.LogException("myCRASH", exception.toString());

        // Forwarding after logging keeps the usual crash behaviour of the thread's previous
        // handler.
        defaultHandler.uncaughtException(thread, exception);
    }
}
