/*
 * Dialog button listener for MainActivity whose effect is fixed at construction by action,
 * whichever button was pressed.
 */
package app.media;

import android.content.DialogInterface;

import com.dorrirel.actvityopenmanager.MainActivity;

// MainActivity's dialog buttons: 0 closes the screen, 1 restores the default content.
public final class DialogClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final int action;

    public DialogClickListener(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any action other than 0 reloads, through RestoreListener.reload, which logs an
        // IOException rather than throwing it.
        if (action == 0) {
            activity.finish();
        } else {
            RestoreListener.reload(activity);
        }
    }
}
