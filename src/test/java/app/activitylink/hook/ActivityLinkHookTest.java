/*
 * Robolectric tests of the activity-start hook and of the rule lookup. Interceptor, Task and
 * Supervisor carry the field and method names that the main code reaches by reflection through
 * XposedHelpers, so renaming one of them fails at run time, not at compile time. rules() writes a
 * real shared-preferences XML file to a temporary folder, so lookup parses actual text. Each test
 * builds its own interceptor and holder.
 */
package app.activitylink.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.dorrirel.actvityopenmanager.DisposeDenyLinkStartActivity;

import app.media.LaunchParams;
import compat.util.LaunchDecision;
import compat.util.SharedPrefsHolder;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityLinkHookTest {
    // Test-side stand-in of the system process's ActivityStartInterceptor (AOSP field names) and what it holds.
    static class Interceptor {
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        String mCallingPackage = "com.caller";
        String mCallingFeatureId;
        /**
         * Calling and real calling ids start out equal. hookResolveActivity copies the real ids
         * into the calling fields.
         */
        int mCallingUid = 10100;
        int mCallingPid = 300;
        int mRealCallingUid = 10100;
        int mRealCallingPid = 300;
        int mUserId;
        int mStartFlags;
        ActivityInfo mAInfo = new ActivityInfo();
        ResolveInfo mRInfo;
        /**
         * A non-null resolved type lets the deny test see it cleared to null.
         */
        String mResolvedType = "text/plain";
        ActivityOptions mActivityOptions;
        Object mService = new Object();
        Context mServiceContext = RuntimeEnvironment.getApplication();
        Supervisor mSupervisor = new Supervisor();
        /**
         * Null by default; only the deny test sets a Task, to check the task id extra.
         */
        Task mInTask;
    }

    static class Task {
        int mTaskId = 7;
    }

    static class Supervisor {
        /**
         * Has the six-parameter form that hookResolveActivity calls when SDK_INT is 34 or more.
         */
        ResolveInfo resolveIntent(Intent intent, String type, int userId, int flags, int uid, int pid) {
            return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        }

        ActivityInfo resolveActivity(Intent intent, ResolveInfo rInfo, int startFlags, Object profilerInfo) {
            // Passes on the activity of the resolve result, or null when nothing resolved, so
            // mAInfo follows the new intent.
            return rInfo == null ? null : rInfo.activityInfo;
        }
    }

    private static Interceptor launchOf(String target) {
        Interceptor interceptor = new Interceptor();
        // Only the target changes: the class name is the package plus .Main, and the caller keeps
        // com.caller with uid 10100.
        interceptor.mAInfo.packageName = target;
        interceptor.mAInfo.name = target + ".Main";
        return interceptor;
    }

    @Test
    public void launchOfASystemAppPassesUntouched() {
        PackageInfo system = new PackageInfo();
        system.packageName = "com.android.settings";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        // Installing with FLAG_SYSTEM makes the package manager report this target as a system
        // app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(system);
        Interceptor interceptor = launchOf("com.android.settings");
        Intent original = interceptor.mIntent;
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.thisObject = interceptor;

        new ActivityLinkHook().afterHookedMethod(param);

        // A null result, the same intent object and the unchanged resolved type together show that
        // the start was left as it was.
        assertNull(param.getResult());
        assertSame(original, interceptor.mIntent);
        assertEquals("text/plain", interceptor.mResolvedType);
    }

    @Test
    public void denyRedirectsTheStartToTheDenyNotice() {
        Interceptor interceptor = launchOf("com.target");
        interceptor.mInTask = new Task();
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.thisObject = interceptor;

        ActivityLinkHook.launchDenyActivity(param, interceptor, new LaunchParams(interceptor), false);

        // Result TRUE, together with the intent now naming DisposeDenyLinkStartActivity, shows
        // that the start was redirected.
        assertEquals(Boolean.TRUE, param.getResult());
        assertEquals(DisposeDenyLinkStartActivity.class.getName(), interceptor.mIntent.getComponent().getClassName());
        // Task id 7 moves from mInTask into the EXTRA_TASK_ID extra and mInTask is cleared, as
        // hookResolveActivity does; -1 would appear only if the extra were missing.
        assertEquals(7, interceptor.mIntent.getIntExtra(Intent.EXTRA_TASK_ID, -1));
        assertNull(interceptor.mInTask);
        assertNull(interceptor.mResolvedType);
    }

    private static SharedPrefsHolder rules(String text) throws Exception {
        File dir = Files.createTempDirectory("prefs").toFile();
        System.setProperty("xposed.prefs.dir", dir.getPath());
        // Escaping & first keeps the &lt; produced next from being escaped a second time. These
        // two characters are enough for XML text content.
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;");
        // All rules go into one string entry, separated by newlines, which is how lookup reads
        // them.
        Files.write(new File(dir, "rules.xml").toPath(), ("<?xml version='1.0' encoding='utf-8'?>\n<map>\n"
                + "<string name=\"\">" + escaped + "</string>\n</map>\n").getBytes(StandardCharsets.UTF_8));
        // A fresh holder, not the shared instance, keeps this test's prefs apart from other tests.
        SharedPrefsHolder holder = new SharedPrefsHolder();
        holder.prefs = new XSharedPreferences("com.dorrirel.actvityopenmanager", "rules");
        return holder;
    }

    @Test
    public void lookupReadsEachKindOfRule() throws Exception {
        // Each lookup takes the first matching line: com.b hits the allow line, com.c hits deny
        // with 30, and com.d with com.d.Share hits ask with 5 and indirect.
        SharedPrefsHolder holder = rules("# comment\n"
                + "com.a com.b allow\n"
                + "com.a com.c deny 30\n"
                + "com.a com.d/com.d.Share ask 5 indirect\n");
        LaunchDecision allow = holder.lookup("com.a", "com.b", "com.b.Main");
        assertEquals(1, allow.action);
        LaunchDecision deny = holder.lookup("com.a", "com.c", "com.c.Main");
        assertEquals(-1, deny.action);
        assertEquals(30, deny.cooldown);
        LaunchDecision ask = holder.lookup("com.a", "com.d", "com.d.Share");
        assertEquals(0, ask.action);
        assertEquals(5, ask.cooldown);
        assertTrue(ask.allowed);
        // The com.d rule names com.d.Share, so com.d.Main finds no match, and no rule has com.x as
        // its caller.
        assertNull(holder.lookup("com.a", "com.d", "com.d.Main"));
        assertNull(holder.lookup("com.x", "com.b", "com.b.Main"));
    }

    @Test
    public void malformedLinesAreSkipped() throws Exception {
        // The first three lines fail parse: maybe is no action, soon is no number, and com.a alone
        // has too few fields. Each is logged and skipped, so the fourth line answers.
        SharedPrefsHolder holder = rules("com.a com.b maybe\ncom.a com.b deny soon\ncom.a\ncom.a com.b ask\n");
        LaunchDecision decision = holder.lookup("com.a", "com.b", "com.b.Main");
        assertEquals(0, decision.action);
        // With no optional fields, cooldown stays 0 and allowed stays false.
        assertEquals(0, decision.cooldown);
        assertEquals(false, decision.allowed);
    }
}
