/*
 * Dialog button that reloads MainActivity's content. Its static reload is also used by
 * DialogClickListener for any non-zero action.
 */
package app.media;

import android.content.DialogInterface;
import android.util.Log;

import app.util.FileLogger;

import com.dorrirel.actvityopenmanager.MainActivity;

import java.io.IOException;

public final class RestoreListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public RestoreListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        reload(activity);
    }

    /**
     * Package-private, so other app.media listeners can share it.
     */
    static void reload(MainActivity activity) {
        // An IOException from reloadContent goes to the file log and to logcat and is then
        // swallowed, so a click never crashes the screen.
        try {
            activity.reloadContent();
        } catch (IOException e) {
            FileLogger.log('E', "MainActivity", Log.getStackTraceString(e));
            Log.e("MainActivity", "", e);
        }
    }
}
