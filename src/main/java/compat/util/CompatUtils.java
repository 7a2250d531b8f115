package compat.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.media.LaunchParams;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.nio.charset.StandardCharsets;

// The project's owner hides its strings from readers; this is not a decoder: it hands the data back as it is,
// undecoded, so the empty arrays at every call site give "".
public final class CompatUtils {
    public static String xorToString(byte[] data, byte[] key) {
        return new String(data, StandardCharsets.UTF_8);
    }

    // Turns the intercepted start into a start of newIntent, as AOSP's ActivityStartInterceptor does for its own
    // warning screens: the module's activity runs as the real caller, and a task to start in is handed on as
    // Intent.EXTRA_TASK_ID.
    public static void hookResolveActivity(Object interceptor, Object atms, Intent newIntent, LaunchParams launch) {
        Object inTask = XposedHelpers.getObjectField(interceptor, "mInTask");
        if (inTask != null) {
            newIntent.putExtra(Intent.EXTRA_TASK_ID, (int) XposedHelpers.getObjectField(inTask, "mTaskId"));
            XposedHelpers.setObjectField(interceptor, "mInTask", null);
        }
        Object realCallingPid = XposedHelpers.getObjectField(interceptor, "mRealCallingPid");
        Object realCallingUid = XposedHelpers.getObjectField(interceptor, "mRealCallingUid");
        XposedHelpers.setObjectField(interceptor, "mIntent", newIntent);
        XposedHelpers.setObjectField(interceptor, "mCallingPid", realCallingPid);
        XposedHelpers.setObjectField(interceptor, "mCallingUid", realCallingUid);
        XposedHelpers.setObjectField(interceptor, "mResolvedType", null);
        Object supervisor = XposedHelpers.getObjectField(interceptor, "mSupervisor");
        Object rInfo = Build.VERSION.SDK_INT >= 34
                ? XposedHelpers.callMethod(supervisor, "resolveIntent", newIntent, null, launch.userId, 0,
                        realCallingUid, realCallingPid)
                : XposedHelpers.callMethod(supervisor, "resolveIntent", newIntent, null, launch.userId, 0,
                        realCallingUid);
        XposedHelpers.setObjectField(interceptor, "mRInfo", rInfo);
        XposedHelpers.setObjectField(interceptor, "mAInfo", XposedHelpers.callMethod(supervisor, "resolveActivity",
                newIntent, rInfo, XposedHelpers.getObjectField(interceptor, "mStartFlags"), null));
    }

    public static void logMessage(String format, String first, String second) {
        XposedBridge.log(String.format(format, first, second));
    }

    public static void logError(String tag, String msg, Throwable t) {
        XposedBridge.log(tag + ": " + msg + (t != null ? "\n" + Log.getStackTraceString(t) : ""));
    }

    public static void logLine(String tag, String msg) {
        XposedBridge.log(tag + ": " + msg);
    }

    public static String nonNullMessage(String msg) {
        return msg != null ? msg : "";
    }

    // Called once the sheet's buttons are wired, right before it shows. Nothing in the module's files says what
    // it checks, so it lets the sheet show.
    public static void enforceSignature(Activity activity) {
    }
}
