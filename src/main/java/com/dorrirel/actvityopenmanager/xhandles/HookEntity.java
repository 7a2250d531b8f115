package com.dorrirel.actvityopenmanager.xhandles;

import android.os.Build;

import compat.util.CompatUtil;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import app.activitylink.hook.ActivityLinkHook;
import app.activitylink.hook.DelegateHook;

import java.lang.reflect.Method;
import java.util.Objects;

public final class HookEntity implements IXposedHookLoadPackage {
    @Override
    public final void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) {
        String key = CompatUtil.decode(new byte[]{}, new byte[]{});
        if (!key.equals(lpparam.packageName) || !key.equals(lpparam.processName)) {
            return;
        }

        String hookedClassName = CompatUtil.decode(new byte[]{}, new byte[]{});

        Class<?> hookedClass = XposedHelpers.findClassIfExists(hookedClassName, lpparam.classLoader);
        if (hookedClass != null) {
            if (ActivityLinkHook.instance == null) {
                ActivityLinkHook.instance = new ActivityLinkHook();
            }

            String methodName = CompatUtil.decode(new byte[]{}, new byte[]{});
            XposedHelpers.findAndHookMethod(hookedClass, methodName, ActivityLinkHook.instance);
        }

        int apiLevel = Build.VERSION.SDK_INT;
        boolean isVanillaIceCreamOrNewer = apiLevel >= Build.VERSION_CODES.VANILLA_ICE_CREAM;

        if (isVanillaIceCreamOrNewer) {
            String declaringClassName = CompatUtil.decode(new byte[]{}, new byte[]{});
            Class<?> declaringClass = XposedHelpers.findClass(declaringClassName, lpparam.classLoader);

            String delegateClassName = CompatUtil.decode(new byte[]{}, new byte[]{});
            Class<?> delegateClass = XposedHelpers.findClass(delegateClassName, lpparam.classLoader);

            Object instanceObj = XposedHelpers.newInstance(delegateClass);

            Method[] methods = declaringClass.getDeclaredMethods();
            Method targetMethod = null;
            for (Method method : methods) {
                String targetName = CompatUtil.decode(new byte[]{}, new byte[]{});
                if (!targetName.equals(method.getName())) {
                    continue;
                }
                targetMethod = method;
                break;
            }

            if (Objects.nonNull(targetMethod)) {
                DelegateHook delegateHook = new DelegateHook(instanceObj);
                XposedBridge.hookMethod(targetMethod, delegateHook);
            }
        }

        String logMsg = CompatUtil.decode(new byte[]{}, new byte[]{});
        XposedBridge.log(logMsg);
    }
}
