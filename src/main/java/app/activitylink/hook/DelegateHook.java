package app.activitylink.hook;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

// Answers the hooked call with the same-named method of the object it was given.
public final class DelegateHook extends XC_MethodHook {
    private final Object delegate;

    public DelegateHook(Object delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void beforeHookedMethod(MethodHookParam param) {
        param.setResult(XposedHelpers.callMethod(delegate, param.method.getName(), param.args));
    }
}
