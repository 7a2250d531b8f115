package util;

import app.util.AppLog;

// Another name of AppLog.
public final class FileLog extends AppLog {
}
