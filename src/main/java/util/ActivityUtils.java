/*
 * Each method forwards straight to UiHelper, so any change in behaviour belongs there.
 */
package util;

import android.app.Activity;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.view.View;

import app.util.UiHelper;

// Other names of UiHelper's helpers.
public final class ActivityUtils {
    public static View findChildViewById(View rootView, int id) {
        return UiHelper.findChildViewById(rootView, id);
    }

    public static PackageItemInfo getPackageItemInfo(PackageManager pm, String packageName) {
        // Returns the ApplicationInfo typed as PackageItemInfo; it is still null when the package
        // is missing.
        return UiHelper.getApplicationInfoOrNull(pm, packageName);
    }

    public static void initActivity(Activity activity) {
        // Calls setupEdgeToEdge directly, with the same effect as UiHelper.initActivity.
        UiHelper.setupEdgeToEdge(activity);
    }
}
