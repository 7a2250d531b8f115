/*
 * When its dialog is dismissed, writes versionCode into MainActivity's prefs under the key that
 * CompatUtil.decode returns.
 */
package app.media;

import android.content.DialogInterface;

import com.dorrirel.actvityopenmanager.MainActivity;

import compat.util.CompatUtil;

// Stores the default content's version once its prompt is closed.
public final class VersionDismissListener implements DialogInterface.OnDismissListener {
    private final MainActivity activity;
    private final int versionCode;

    public VersionDismissListener(MainActivity activity, int versionCode) {
        this.activity = activity;
        this.versionCode = versionCode;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // apply() saves asynchronously: the value is readable in memory at once and written to
        // disk later.
        activity.prefs.edit().putInt(CompatUtil.decode(new byte[]{}, new byte[]{}), versionCode).apply();
    }
}
