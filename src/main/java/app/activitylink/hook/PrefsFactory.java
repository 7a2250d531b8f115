/*
 * Builds a new XSharedPreferences on each call, from the package and file names that
 * CompatUtils.xorToString returns; nothing is cached between calls.
 */
package app.activitylink.hook;

import compat.util.CompatUtils;

import de.robv.android.xposed.XSharedPreferences;

// Opens the rules file that MainActivity writes.
public final class PrefsFactory {
    public Object call() {
        return new XSharedPreferences(CompatUtils.xorToString(new byte[]{}, new byte[]{}),
                CompatUtils.xorToString(new byte[]{}, new byte[]{}));
    }
}
