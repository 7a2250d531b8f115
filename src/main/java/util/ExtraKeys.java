/*
 * Both keys hold Intent.EXTRA_TASK_ID, and both fields are mutable statics.
 */
package util;

import android.content.Intent;

public final class ExtraKeys {
    public static String EXTRA_TASK_ID = Intent.EXTRA_TASK_ID;
    public static String EXTRA_ID = Intent.EXTRA_TASK_ID;
}
