/*
 * Decides, after the hooked method runs, whether a launch from one package into another goes
 * ahead, is refused, or goes to a confirmation screen. afterHookedMethod builds LaunchParams from
 * the hooked object and drops launches it skips: already handled, system source, home target and
 * fixed packages. It then looks up a stored LaunchDecision and picks a policy byte: -1 goes to
 * launchDenyActivity, 1 lets the launch through, any other value goes to launchAskActivity. Both
 * screens are built by createIntent, routed through CompatUtils.hookResolveActivity, and mark the
 * hook result TRUE. Instance fields carry the previous source, target, time, cooldown, blocked
 * names and queued launches between calls.
 */
package app.activitylink.hook;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import app.media.LaunchParams;
import app.util.UiHelper;
import compat.util.CompatUtils;
import compat.util.LaunchDecision;
import compat.util.SharedPrefsHolder;

import com.dorrirel.actvityopenmanager.DisposeAskLinkStartActivity;
import com.dorrirel.actvityopenmanager.DisposeDenyLinkStartActivity;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Objects;

public final class ActivityLinkHook extends XC_MethodHook {
    public static ActivityLinkHook instance;
    public static final String TAG = CompatUtils.xorToString(new byte[]{}, new byte[]{});

    /**
     * Activity class names (activityInfo.name) that were refused or sent for confirmation. They go
     * to the ask screen as a string array and are cleared whenever afterHookedMethod decides the
     * launch sequence has changed.
     */
    public final ArrayList<String> blockedActivities = new ArrayList<>();
    /**
     * Launches waiting on confirmation, each with its resolved type. launchAskActivity packs every
     * entry into one sender, so accepting replays all of them together. The list is cleared under
     * the same conditions as blockedActivities.
     */
    public final ArrayList<QueuedLaunch> pendingLaunches = new ArrayList<>();
    /**
     * Separate preferences, reloaded before each read, holding the request code that lets a
     * replayed launch pass.
     */
    public final XSharedPreferences prefs;
    /**
     * Filled lazily from the hooked object's context on the first call and reused afterwards.
     */
    public PackageManager packageManager;

    /**
     * Seconds taken from the last decision. A launch straight back from the previous target to the
     * previous source, within this window, returns early once, and the value is then reset to
     * zero.
     */
    public short cooldownSeconds;
    /**
     * Source package of the previous call that reached the try block, written in its finally
     * clause.
     */
    public String lastFailedPackage;
    public long lastLaunchTime;
    /**
     * Target of the last handled launch. It is set to null when the source is a system app or the
     * target is the home app.
     */
    public String lastLaunchedPackage;
    /**
     * Calling package remembered from non-owner launches. It is used as the lookup target when
     * source and target are the same package.
     */
    public String ownerTarget;

    public ActivityLinkHook() {
        // The shared holder's prefs are created only when still null, so later instances reuse the
        // first one.
        PrefsFactory factory = new PrefsFactory();
        SharedPrefsHolder holder = SharedPrefsHolder.instance;
        if (holder.prefs == null) {
            holder.prefs = (XSharedPreferences) factory.call();
        }
        prefs = new XSharedPreferences(CompatUtils.xorToString(new byte[]{}, new byte[]{}),
                CompatUtils.xorToString(new byte[]{}, new byte[]{}));
    }

    /**
     * Routes to the deny screen instead of the requested launch, passing the target, source and
     * user id. isConfirm (decision.allowed) adds a flag byte. Setting the result to TRUE makes the
     * launch count as handled.
     */
    public static void launchDenyActivity(XC_MethodHook.MethodHookParam param, Object activity,
                                          LaunchParams launch, boolean isConfirm) {
        String targetPkg = launch.packageName;
        String sourcePkg = launch.activityInfo.packageName;
        CompatUtils.xorToString(new byte[]{}, new byte[]{});
        Intent denyIntent = createIntent(CompatUtils.xorToString(new byte[]{}, new byte[]{}),
                DisposeDenyLinkStartActivity.class);
        denyIntent.putExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}), targetPkg);
        denyIntent.putExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}), sourcePkg);
        denyIntent.putExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}),
                launch.userId);
        if (isConfirm) {
            denyIntent.putExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}), (byte) 0x1);
        }
        Object contextObj = UiHelper.getFieldValue(activity);
        CompatUtils.hookResolveActivity(activity, contextObj, denyIntent, launch);
        param.setResult(Boolean.TRUE);
        CompatUtils.logMessage(CompatUtils.xorToString(new byte[]{}, new byte[]{}),
                targetPkg, sourcePkg);
    }

    /**
     * CLEAR_TASK only takes effect together with NEW_TASK, so the screen always starts as the root
     * of a fresh task, and SINGLE_TOP reuses an instance already on top.
     */
    public static Intent createIntent(String action, Class<?> clazz) {
        Intent intent = new Intent(action);
        intent.setClassName(CompatUtils.xorToString(new byte[]{}, new byte[]{}),
                clazz.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Shows the confirmation screen and hands it a one-shot sender that can replay the queued
     * launches. requestCode is the number later matched against prefs. isOwner and skipActivity
     * add owner extras. The method either sets the result to TRUE or throws.
     */
    public final void launchAskActivity(XC_MethodHook.MethodHookParam param, Object activity,
                                        LaunchParams launch, int requestCode,
                                        boolean isOwner, String skipActivity) {
        CompatUtils.xorToString(new byte[]{}, new byte[]{});
        Intent askIntent = createIntent(CompatUtils.xorToString(new byte[]{}, new byte[]{}),
                DisposeAskLinkStartActivity.class);
        Object contextObj = UiHelper.getFieldValue(activity);
        Class clazz = contextObj.getClass();
        UiHelper.checkClassName(clazz);

        askIntent.putExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}), requestCode);
        // The same code goes on the original intent, so a replay of it carries the code that
        // afterHookedMethod compares with the stored value.
        launch.intent.putExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}), requestCode);
        // The current launch joins the queue before packing, so the sender holds it and every
        // launch queued before it, in order.
        QueuedLaunch queuedLaunch = new QueuedLaunch(launch.intent, launch.resolvedType);
        pendingLaunches.add(queuedLaunch);

        Intent[] intents;
        String[] types;
        CompatUtils.xorToString(new byte[]{}, new byte[]{});
        if (pendingLaunches != null && !pendingLaunches.isEmpty()) {
            int size = pendingLaunches.size();
            intents = new Intent[size];
            types = new String[size];
            for (int i = 0; i < size; i++) {
                intents[i] = pendingLaunches.get(i).intent;
                types[i] = pendingLaunches.get(i).resolvedType;
            }
        } else {
            intents = new Intent[]{launch.intent};
            types = new String[]{launch.resolvedType};
        }

        Object hookResults;
        int apiLevel = Build.VERSION.SDK_INT;
        ActivityOptions options = launch.options;
        int userId = launch.userId;
        int callingUid = launch.callingUid;
        String methodName;
        // From Android R on, the reflective call takes callingFeatureId and adds FLAG_IMMUTABLE;
        // older levels omit both. The argument order must match the target method on each level,
        // or callMethod cannot find it. ONE_SHOT lets the sender fire once, and CANCEL_CURRENT
        // replaces any earlier matching pending intent.
        if (apiLevel >= Build.VERSION_CODES.R) {
            methodName = CompatUtils.xorToString(new byte[]{}, new byte[]{});
            hookResults = XposedHelpers.callMethod(contextObj, methodName, new Object[]{
                    (byte) 0x2,
                    launch.packageName,
                    launch.callingFeatureId,
                    callingUid,
                    userId,

                    null, null, 0,
                    intents,
                    types,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE,
                    options != null ? options.toBundle() : null
            });
        } else {
            methodName = CompatUtils.xorToString(new byte[]{}, new byte[]{});
            hookResults = XposedHelpers.callMethod(contextObj, methodName, new Object[]{
                    (byte) 0x2,
                    launch.packageName,
                    callingUid,
                    userId,
                    null, null, 0, intents, types,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT,
                    options != null ? options.toBundle() : null
            });
        }

        // A null result skips wrapping and falls through to the exception below.
        if (hookResults != null) {
            // Wrap the returned object in an IntentSender through its single-argument constructor
            Constructor[] constructors =
                    IntentSender.class.getDeclaredConstructors();
            // Only constructors with one parameter whose simple type name matches are tried. One
            // whose invocation throws is logged and the loop moves on.
            for (Constructor ctor : constructors) {
                Class<?>[] paramTypes = ctor.getParameterTypes();
                if (paramTypes.length == 1 &&
                        paramTypes[0].getSimpleName().equals(CompatUtils.xorToString(new byte[]{}, new byte[]{}))) {
                    IntentSender sender = null;
                    try {
                        sender = (IntentSender) ctor.newInstance(hookResults);
                    } catch (IllegalAccessException | InstantiationException |
                             InvocationTargetException e) {
                        methodName = CompatUtils.xorToString(new byte[]{}, new byte[]{});
                        CompatUtils.logError(TAG, methodName, e);
                        continue;
                    }

                    // The sender and user id always go to the ask screen. The owner flag and
                    // skipActivity go only for owner launches, followed by both packages and the
                    // blocked names.
                    askIntent.putExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}), sender);
                    askIntent.putExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}), launch.userId);
                    if (isOwner) {
                        askIntent.putExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}), (byte) 0x1);
                        askIntent.putExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}), skipActivity);
                    }

                    String targetPkg = launch.packageName;
                    askIntent.putExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}), targetPkg);
                    askIntent.putExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}), launch.activityInfo.packageName);
                    askIntent.putExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}),
                            blockedActivities.toArray(new String[0]));

                    CompatUtils.hookResolveActivity(activity, contextObj, askIntent, launch);
                    param.setResult(Boolean.TRUE);
                    CompatUtils.logMessage(CompatUtils.xorToString(new byte[]{}, new byte[]{}),
                            targetPkg, launch.activityInfo.packageName);
                    // The first successful wrap ends the method, so at most one ask screen is
                    // started per call.
                    return;
                }
            }
        }

        // Reached when no sender could be built. The message ends with the SDK level, e.g. level
        // 30 appends "30".
        methodName = CompatUtils.xorToString(new byte[]{}, new byte[]{});
        String msg = CompatUtils.nonNullMessage(methodName + Build.VERSION.SDK_INT);
        throw new RuntimeException(msg);
    }

    @Override
    public final void afterHookedMethod(XC_MethodHook.MethodHookParam param) {
        XSharedPreferences prefs = this.prefs;
        Object contextObj = param.thisObject;

        if (packageManager == null) {
            packageManager = UiHelper.getContextFromObject(contextObj).getPackageManager();
        }

        LaunchParams launch = new LaunchParams(contextObj);
        Intent intent = launch.intent;

        // A TRUE result already set, for example by a screen started earlier, ends processing
        // here.
        if (Objects.equals(param.getResult(), Boolean.TRUE)) {
            return;
        }

        String targetPkg = launch.packageName;
        // Without a target package or activity info, no rule can be applied.
        if (targetPkg == null || launch.activityInfo == null) {
            return;
        }

        String.format(CompatUtils.xorToString(new byte[]{}, new byte[]{}), launch);
        String ignoredPackage = CompatUtils.xorToString(new byte[]{}, new byte[]{});
        boolean isIgnoredTarget = ignoredPackage.equals(launch.activityInfo.packageName);
        LaunchDecision decision = null;

        try {
            // The launch is left alone if it targets one fixed package or comes from another.
            if (CompatUtils.xorToString(new byte[]{}, new byte[]{}).equals(targetPkg) || isIgnoredTarget) {
                return;
            }

            long now = System.currentTimeMillis();
            long timeSinceLast = now - lastLaunchTime;
            String targetInfo = launch.activityInfo.name;

            boolean isTargetSystem;
            // With a package manager, a system source or the fixed target clears
            // lastLaunchedPackage and lets the launch pass. Without one, only fixed names are
            // checked, and the target counts as non-system.
            if (packageManager != null) {
                boolean isSystem = UiHelper.isSystemApp(packageManager, launch.activityInfo.packageName);
                isTargetSystem = UiHelper.isSystemApp(packageManager, targetPkg);
                if (isSystem || CompatUtils.xorToString(new byte[]{}, new byte[]{}).equals(targetPkg)) {
                    CompatUtils.xorToString(new byte[]{}, new byte[]{});
                    lastLaunchedPackage = null;
                    return;
                }
                if (UiHelper.isDefaultHomeApp(packageManager, targetPkg)) {
                    CompatUtils.xorToString(new byte[]{}, new byte[]{});
                    lastLaunchedPackage = null;
                    return;
                }
            } else {
                if (CompatUtils.xorToString(new byte[]{}, new byte[]{}).equals(targetPkg) ||
                        CompatUtils.xorToString(new byte[]{}, new byte[]{}).equals(launch.activityInfo.packageName)) {
                    CompatUtils.logError(TAG, CompatUtils.xorToString(new byte[]{}, new byte[]{}), null);
                    return;
                }
                isTargetSystem = false;
            }

            String.format(CompatUtils.xorToString(new byte[]{}, new byte[]{}), targetPkg, targetInfo);
            String.format(CompatUtils.xorToString(new byte[]{}, new byte[]{}), targetPkg, lastLaunchedPackage,
                    launch.activityInfo.packageName, lastFailedPackage,
                    timeSinceLast / 1000L);

            // Bounce-back check. Suppose the previous call was A→B, so lastLaunchedPackage=B and
            // lastFailedPackage=A. Now B launches A 2000 ms later with cooldownSeconds=3: since
            // 2000 < 3000, it passes once and the cooldown resets to 0.
            if (Objects.equals(launch.activityInfo.packageName, lastLaunchedPackage) &&
                    Objects.equals(lastFailedPackage, targetPkg) &&
                    timeSinceLast < cooldownSeconds * 1000L) {
                String.format(CompatUtils.xorToString(new byte[]{}, new byte[]{}), Short.valueOf(cooldownSeconds));
                cooldownSeconds = 0;
                return;
            }

            // A new source drops the queue, and the next check also drops it for a different
            // target, a repeated activity name or a gap over 10 s. Example: same source and
            // target, distinct activities, 4 s apart: the lists grow.
            if (!Objects.equals(lastFailedPackage, launch.activityInfo.packageName)) {
                blockedActivities.clear();
                pendingLaunches.clear();
            }

            if (!targetPkg.equals(lastLaunchedPackage) ||
                    blockedActivities.contains(targetInfo) ||
                    timeSinceLast > 10000L) {
                blockedActivities.clear();
                pendingLaunches.clear();
            }

            // The calling package is read through two reflective field hops from the hooked
            // object's field value.
            Object contextParent = XposedHelpers.getObjectField(UiHelper.getFieldValue(contextObj),
                    CompatUtils.xorToString(new byte[]{}, new byte[]{}));
            Object metadataObj = XposedHelpers.getObjectField(contextParent, CompatUtils.xorToString(new byte[]{}, new byte[]{}));
            String callingPkg = (String) metadataObj;

            // Owner launch requires the caller to equal a fixed package and the activity metadata
            // to hold true under a fixed key (default false). Otherwise the caller becomes
            // ownerTarget; an owner launch keeps the earlier value.
            boolean callerMatches = Objects.equals(callingPkg, CompatUtils.xorToString(new byte[]{}, new byte[]{}));
            ActivityInfo activityInfo = launch.activityInfo;
            Bundle metaBundle = activityInfo.metaData;
            boolean isOwnerLaunch = callerMatches && Objects.nonNull(metaBundle) &&
                    metaBundle.getBoolean(CompatUtils.xorToString(new byte[]{}, new byte[]{}), false);

            if (isOwnerLaunch) {
                String tag = TAG;
                String desc = CompatUtils.xorToString(new byte[]{}, new byte[]{});
                CompatUtils.logLine(tag, desc);
            } else {
                ownerTarget = callingPkg;
            }

            // Cross-package launches look up target, source and activity. Same-package launches
            // look up ownerTarget in place of the target, go on only with an allowed decision, and
            // return at once when ownerTarget is the target itself.
            if (!targetPkg.equals(launch.activityInfo.packageName)) {
                decision = SharedPrefsHolder.store().lookup(targetPkg, launch.activityInfo.packageName, launch.activityInfo.name);
            } else if (!Objects.equals(ownerTarget, targetPkg)) {
                SharedPrefsHolder store = SharedPrefsHolder.store();
                decision = store.lookup(ownerTarget, launch.activityInfo.packageName, launch.activityInfo.name);
                if (decision == null || !decision.allowed) {
                    return;
                }
            } else {
                return;
            }

            CompatUtils.xorToString(new byte[]{}, new byte[]{});
            byte policy;
            // With a decision, action -1 clears the cooldown and leads to the deny screen. Action
            // 1 records the time and target and lets the launch pass. Any other action keeps the
            // cooldown and leads to the ask screen. Without a decision, a system target passes (1)
            // and any other target is asked about (0).
            if (Objects.nonNull(decision)) {
                policy = decision.action;
                cooldownSeconds = decision.cooldown;
                switch (policy) {
                    case -1:
                        cooldownSeconds = 0;
                        CompatUtils.xorToString(new byte[]{}, new byte[]{});
                        break;
                    case 1:
                        CompatUtils.xorToString(new byte[]{}, new byte[]{});
                        lastLaunchTime = now;
                        lastLaunchedPackage = targetPkg;
                        return;
                }
            } else {
                policy = isTargetSystem ? (byte) 1 : 0;
            }

            boolean allowed = decision != null && decision.allowed;

            switch (policy) {
                case -1:
                    blockedActivities.add(targetInfo);
                    launchDenyActivity(param, contextObj, launch, allowed);
                    break;
                case 1:
                    return;
                default:
                    // Integer.MIN_VALUE marks an absent code. If the reloaded prefs hold the same
                    // code, the extra is removed and this replayed launch proceeds.
                    int requestCode = intent.getIntExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}), Integer.MIN_VALUE);
                    if (requestCode != Integer.MIN_VALUE) {
                        prefs.reload();
                        int storedCode = prefs.getInt(CompatUtils.xorToString(new byte[]{}, new byte[]{}), Integer.MIN_VALUE);
                        CompatUtils.xorToString(new byte[]{}, new byte[]{});
                        CompatUtils.xorToString(new byte[]{}, new byte[]{});
                        if (storedCode == requestCode) {
                            intent.removeExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}));
                            return;
                        }
                    }

                    blockedActivities.add(targetInfo);
                    // The low 31 bits of the clock, always non-negative, so the code never equals
                    // the MIN_VALUE sentinel. Example: now = 4294967301 (0x100000005) gives 5.
                    int newCode = (int)(now & Integer.MAX_VALUE);
                    // skipActivity is passed only when the source repeats the previous call's
                    // source within 5 s.
                    String ownerIfRecent = (Objects.equals(lastFailedPackage, launch.activityInfo.packageName) &&
                            timeSinceLast < 5000L) ? ownerTarget : null;
                    launchAskActivity(param, contextObj, launch, newCode, allowed, ownerIfRecent);
                    break;
            }

            // Recorded only after the deny or ask screen, so a later bounce-back and the 10 s
            // window are measured from here.
            lastLaunchedPackage = targetPkg;
            lastLaunchTime = now;

        } finally {
            lastFailedPackage = launch.activityInfo.packageName;
        }
    }
}
