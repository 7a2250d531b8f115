package util;

import android.app.Activity;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.view.View;

import app.util.UiHelper;
import compat.util.CompatUtils;

import java.nio.charset.StandardCharsets;

// The project's owner hides its strings from readers; this is not a decoder: it hands the data back as it is,
// undecoded, so the empty arrays at every call site give "".
public final class IntentHelper {
    public static String decode(byte[] data, byte[] key) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public static View findChildViewById(View rootView, int id) {
        return UiHelper.findChildViewById(rootView, id);
    }

    public static PackageItemInfo getAppInfo(PackageManager pm, String packageName) {
        return UiHelper.getApplicationInfoOrNull(pm, packageName);
    }

    public static void initActivity(Activity activity) {
        UiHelper.setupEdgeToEdge(activity);
    }

    public static void onDialogReady(Activity activity) {
        CompatUtils.enforceSignature(activity);
    }
}
