package app.util;

// Another name of AppLog.
public final class FileLogger extends AppLog {
}
