/*
 * Prints, rather than asserts, what a user would see and what the module hooks, as one run through
 * both of its entry points. It first starts MainActivity under EnabledModuleShadow and dumps the
 * title, the subtitle, the text of every TextView in the content tree and any dialog still
 * showing. It then reads a class name from the xposed_init asset, creates that class reflectively
 * and calls handleLoadPackage with a parameter naming the system process, then prints the methods
 * the XposedBridge stub recorded.
 */
package com.dorrirel.actvityopenmanager;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

// The start (README): plays the hosts' part. The launcher starts MainActivity with the framework's part for an
// enabled module; then the Xposed framework loads the entry named in assets/xposed_init into the system process.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EnabledModuleShadow.class)
public class ModuleStart {
    @Test
    public void start() throws Throwable {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Subtitle: " + activity.getSupportActionBar().getSubtitle());
        printTexts(activity.getWindow().getDecorView().findViewById(android.R.id.content));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog may be absent or already dismissed, so only one that is still showing is
        // printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
                    + " / " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        }

        String entry;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("xposed_init")))) {
            // Only the first line of the asset is used, trimmed of surrounding whitespace; an
            // empty asset makes readLine return null, and the trim then throws a
            // NullPointerException.
            entry = in.readLine().trim();
        }
        XC_LoadPackage.LoadPackageParam system = new XC_LoadPackage.LoadPackageParam();
        system.packageName = "android";
        system.processName = "android";
        // Classes the entry looks up through this loader are resolved from the test classpath.
        system.classLoader = getClass().getClassLoader();
        ((IXposedHookLoadPackage) Class.forName(entry).getDeclaredConstructor().newInstance()).handleLoadPackage(system);
        System.out.println("Xposed entry " + entry + " hooked " + XposedBridge.hookedMethods.size() + " method(s): "
                + XposedBridge.hookedMethods);
    }

    /**
     * Depth-first walk that prints the text of each TextView; a TextView subclass such as EditText
     * or Button is printed and not descended into, and other views that are not groups are
     * skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) {
            System.out.println("View text: \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
