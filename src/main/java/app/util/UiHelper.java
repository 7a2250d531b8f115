/*
 * Static helpers used by the module's activities and hook: view lookup, package queries, window
 * styling, and reflective reads of the system interceptor's fields. setupEdgeToEdge,
 * prepareActivity and initActivity do the same work. The package queries return null or false
 * instead of throwing when a package is missing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import de.robv.android.xposed.XposedHelpers;

public final class UiHelper {
    // The view with this id below rootView (rootView itself left out), or null.
    public static View findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            // findViewById on a child searches that child and all of its descendants, so the first
            // match in child order wins.
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    public static ApplicationInfo getApplicationInfoOrNull(PackageManager pm, String packageName) {
        try {
            return pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // System bars drawn over by nothing: they take the colour of the window behind them.
    public static void setupEdgeToEdge(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    public static void prepareActivity(Activity activity) {
        setupEdgeToEdge(activity);
    }

    public static void initActivity(Activity activity) {
        setupEdgeToEdge(activity);
    }

    // Dark icons on the system bars when lightBars is true.
    public static void applyWindowStyle(Window window, boolean lightBars) {
        View decor = window.getDecorView();
        // Both light flags are set or cleared together; OR and AND-NOT on the current value keep
        // every other visibility bit as it was.
        int flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        int visibility = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(lightBars ? visibility | flags : visibility & ~flags);
    }

    // The module's settings page of the system.
    public static void openConfig(Activity activity) {
        // A package: URI built from this app's package name selects its details screen.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    // The system process's ActivityTaskManagerService behind the interceptor.
    public static Object getFieldValue(Object interceptor) {
        // Reflective read; XposedHelpers throws if the object has no mService field.
        return XposedHelpers.getObjectField(interceptor, "mService");
    }

    public static Context getContextFromObject(Object interceptor) {
        // The cast fails if the field holds something other than a Context.
        return (Context) XposedHelpers.getObjectField(interceptor, "mServiceContext");
    }

    public static String checkClassName(Class<?> clazz) {
        return clazz.getName();
    }

    public static boolean isSystemApp(PackageManager pm, String packageName) {
        ApplicationInfo info = getApplicationInfoOrNull(pm, packageName);
        // A missing package counts as not a system app, because the info is null.
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isDefaultHomeApp(PackageManager pm, String packageName) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Returns false when nothing resolves for home or the resolved package differs.
        // packageName must not be null.
        ResolveInfo info = pm.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null && packageName.equals(info.activityInfo.packageName);
    }
}
