/*
 * Static file logger. open creates the writer only once; log appends a timestamped line, and only
 * after open has succeeded, so calls made earlier are dropped.
 */
package app.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

// The dialogs' file log: an append log in java.io.tmpdir, which Android points at the app's own cache folder.
public class AppLog {
    public static Writer writer;

    public static void open() throws IOException {
        if (writer == null) {
            // The true argument opens the file in append mode, so lines from earlier runs are
            // kept.
            writer = new FileWriter(new File(System.getProperty("java.io.tmpdir"), "app.log"), true);
        }
    }

    public static void log(char level, String tag, String msg) {
        if (writer == null) {
            return;
        }
        try {
            // Example: level 'E', tag "Main" and message "boom" give the date, the time, then
            // E/Main: boom. Flushing after each line puts it in the file at once.
            writer.write(String.format("%tF %<tT %c/%s: %s%n", new Date(), level, tag, msg));
            writer.flush();
        } catch (IOException ignored) {
        }
    }

    public static void write(char level, String tag, String msg) {
        log(level, tag, msg);
    }

    public static void logInfo(String msg) {
        log('I', "AppLog", msg);
    }
}
