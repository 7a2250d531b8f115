/*
 * Finishes the activity when its dialog is dismissed. Each public constructor supplies its own
 * recreating check as a BooleanSupplier, so one listener serves all three sheet activities.
 */
package app.media;

import android.app.Activity;
import android.content.DialogInterface;

import com.dorrirel.actvityopenmanager.AskLinkOpenActivity;
import com.dorrirel.actvityopenmanager.DisposeAskLinkStartActivity;
import com.dorrirel.actvityopenmanager.DisposeLinkStartActivity;

import java.util.function.BooleanSupplier;

// The sheet's end closes its screen, unless the screen is being recreated.
public final class DismissListener implements DialogInterface.OnDismissListener {
    private final Activity activity;
    private final BooleanSupplier recreating;

    public DismissListener(DisposeAskLinkStartActivity activity) {
        // This activity gets a check that is always false, so its dismissal always finishes it.
        this(activity, () -> false);
    }

    public DismissListener(AskLinkOpenActivity activity) {
        // The flag is read when the dismissal happens, not copied now, so a later change to it is
        // seen.
        this(activity, () -> activity.recreating);
    }

    public DismissListener(DisposeLinkStartActivity activity) {
        this(activity, () -> activity.recreating);
    }

    private DismissListener(Activity activity, BooleanSupplier recreating) {
        this.activity = activity;
        this.recreating = recreating;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Skipping finish while recreating keeps a configuration change from closing the screen
        // when the old dialog is torn down.
        if (!recreating.getAsBoolean()) {
            activity.finish();
        }
    }
}
