/*
 * Handler bound to the given Looper. When it receives message 1, it makes the sheet activity's
 * current dialog cancelable. The dialog is fetched through a Supplier at handling time, so the
 * activity may replace or clear it before the message arrives.
 */
package app.media;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorrirel.actvityopenmanager.AskLinkOpenActivity;
import com.dorrirel.actvityopenmanager.DisposeAskLinkStartActivity;
import com.dorrirel.actvityopenmanager.DisposeLinkStartActivity;

import java.util.function.Supplier;

// Message 1, sent 850 ms after the sheet shows, lets the sheet be cancelled again.
public final class TimeoutHandler extends Handler {
    private final Supplier<Dialog> dialog;

    public TimeoutHandler(DisposeAskLinkStartActivity activity, Looper looper) {
        this(looper, () -> activity.dialog);
    }

    public TimeoutHandler(AskLinkOpenActivity activity, Looper looper) {
        this(looper, () -> activity.dialog);
    }

    public TimeoutHandler(DisposeLinkStartActivity activity, Looper looper) {
        this(looper, () -> activity.dialog);
    }

    private TimeoutHandler(Looper looper, Supplier<Dialog> dialog) {
        super(looper);
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        // The dialog is read only now, so a dialog created after this handler was built is still
        // found.
        Dialog shown = dialog.get();
        // Other message codes, and a null dialog, leave everything unchanged.
        if (msg.what == 1 && shown != null) {
            shown.setCancelable(true);
        }
    }
}
