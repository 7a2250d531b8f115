/*
 * Holds the extra key used for a task id, Intent.EXTRA_TASK_ID.
 */
package app.util;

import android.content.Intent;

public final class IntentExtras {
    public static String requestCodeKey = Intent.EXTRA_TASK_ID;
}
