package app.util;

import android.util.Log;

// Writes an uncaught exception to the file log, then hands it on to the handler that was there before.
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler fallback;

    public CrashHandler(Thread.UncaughtExceptionHandler fallback) {
        this.fallback = fallback;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        AppLog.log('E', "CrashHandler", Log.getStackTraceString(e));
        if (fallback != null) {
            fallback.uncaughtException(thread, e);
        }
    }
}
