package com.dorrirel.actvityopenmanager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

// Test-side stand-in for the Xposed framework's part for an enabled module: it lets MODE_WORLD_READABLE
// through ContextImpl's mode check.
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class EnabledModuleShadow extends ShadowContextImpl {
    @Implementation
    protected static void checkMode(int mode) {
    }
}
