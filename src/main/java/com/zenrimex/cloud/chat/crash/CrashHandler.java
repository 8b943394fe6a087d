package com.zenrimex.cloud.chat.crash;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to files/crash.log, then hands the exception to
 * the handler that was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final File mLogFile;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashHandler(Context context) {
        mLogFile = new File(context.getFilesDir(), "crash.log");
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try (PrintWriter writer = new PrintWriter(new FileWriter(mLogFile, true))) {
            writer.println(System.currentTimeMillis() + " " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            // nothing more can be done for a crash that cannot be logged
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }
}
