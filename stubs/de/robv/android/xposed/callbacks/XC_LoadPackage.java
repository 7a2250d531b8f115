// Stand-in for the Xposed framework's API (not served by any registry here): only the members this module calls.
package de.robv.android.xposed.callbacks;

public final class XC_LoadPackage {
    public static final class LoadPackageParam {
        public String packageName;
        public String processName;
        public ClassLoader classLoader;
    }
}
