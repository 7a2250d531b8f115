package app.activitylink.hook;

import android.content.Intent;

// One held-back launch; all of them go into the IntentSender that the ask sheet fires.
public final class QueuedLaunch {
    public final Intent intent;
    public final String resolvedType;

    public QueuedLaunch(Intent intent, String resolvedType) {
        this.intent = intent;
        this.resolvedType = resolvedType;
    }
}
