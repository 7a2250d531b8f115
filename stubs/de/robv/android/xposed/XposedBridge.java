// Stand-in for the Xposed framework's API (not served by any registry here): records hooks instead of patching ART.
package de.robv.android.xposed;

import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.List;

public final class XposedBridge {
    public static final List<Member> hookedMethods = new ArrayList<>();
    public static final List<XC_MethodHook> hookCallbacks = new ArrayList<>();

    public static void hookMethod(Member method, XC_MethodHook callback) {
        hookedMethods.add(method);
        hookCallbacks.add(callback);
    }

    public static void log(String text) {
        System.out.println("Xposed: " + text);
    }
}
