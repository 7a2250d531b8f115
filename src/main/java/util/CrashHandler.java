package util;

// Another name of app.util.CrashHandler.
public final class CrashHandler extends app.util.CrashHandler {
    public CrashHandler(Thread.UncaughtExceptionHandler fallback) {
        super(fallback);
    }
}
