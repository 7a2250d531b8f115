/*
 * Takes a snapshot of the pending activity start held by a system ActivityStartInterceptor,
 * reading its fields reflectively with XposedHelpers, all in the constructor. Later changes to the
 * interceptor do not show up here; the fields keep what was there at construction. toString gives
 * a short line for logs.
 */
package app.media;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;

import de.robv.android.xposed.XposedHelpers;

// The launch that the system's ActivityStartInterceptor holds, read from its fields.
public final class LaunchParams {
    public final Intent intent;
    public final String packageName;
    public final String callingFeatureId;
    public final int callingUid;
    public final int userId;
    public final ActivityInfo activityInfo;
    public final String resolvedType;
    public final ActivityOptions options;

    public LaunchParams(Object interceptor) {
        intent = (Intent) XposedHelpers.getObjectField(interceptor, "mIntent");
        packageName = (String) XposedHelpers.getObjectField(interceptor, "mCallingPackage");
        // mCallingFeatureId is read only on Android R (API 30) and later; on older versions the
        // field stays null.
        callingFeatureId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? (String) XposedHelpers.getObjectField(interceptor, "mCallingFeatureId") : null;
        // getObjectField returns the int field boxed; the cast unboxes it. A missing field makes
        // XposedHelpers throw instead of returning a default.
        callingUid = (int) XposedHelpers.getObjectField(interceptor, "mCallingUid");
        userId = (int) XposedHelpers.getObjectField(interceptor, "mUserId");
        activityInfo = (ActivityInfo) XposedHelpers.getObjectField(interceptor, "mAInfo");
        resolvedType = (String) XposedHelpers.getObjectField(interceptor, "mResolvedType");
        options = (ActivityOptions) XposedHelpers.getObjectField(interceptor, "mActivityOptions");
    }

    @Override
    public String toString() {
        // When activityInfo is null, the target prints as null rather than throwing. Example:
        // package com.b with class com.b.Main gives target=com.b/com.b.Main.
        return "LaunchParams{caller=" + packageName + ", uid=" + callingUid + ", user=" + userId + ", target="
                + (activityInfo == null ? null : activityInfo.packageName + "/" + activityInfo.name)
                + ", intent=" + intent + "}";
    }
}
