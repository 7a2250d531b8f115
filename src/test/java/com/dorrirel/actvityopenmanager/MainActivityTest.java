/*
 * Robolectric tests that drive MainActivity through its lifecycle and check what the user sees and
 * what gets stored. The first test runs with EnabledModuleShadow, so the activity works as it
 * would under an enabled module; it saves rules through the save menu item, then reads them back
 * from shared preferences and checks the latest toast. The second runs without that shadow: the
 * subtitle reports the module as not enabled, and confirming the dialog must close the screen.
 */
package com.dorrirel.actvityopenmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    @Config(shadows = EnabledModuleShadow.class)
    public void menuSaveStoresTheRulesAndRefusesBlankText() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        EditText editor = activity.findViewById(2131296435);
        // The stored value is expected trimmed: the leading spaces and the trailing newline go,
        // while the inner spaces between rules stay.
        editor.setText("  com.a com.b deny \n");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals("com.a com.b deny", activity.getSharedPreferences("", Context.MODE_PRIVATE).getString("", null));
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());

        // Whitespace-only text counts as blank, so the save is refused with a toast and the rules
        // saved before must stay stored unchanged.
        editor.setText(" \n ");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.content_nonblank)));
        assertEquals("com.a com.b deny", activity.getSharedPreferences("", Context.MODE_PRIVATE).getString("", null));
    }

    @Test
    public void withoutTheFrameworkTheScreenSaysSoAndCloses() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.xposed_module_not_enabled),
                activity.getSupportActionBar().getSubtitle().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog delivers its button click through a main-looper message, so the looper must
        // be idled before finishing can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
