/*
 * Robolectric tests for the module's small notice and prompt activities and for CrashHandler. Each
 * screen is started through the intent helper with chosen extras. The tests check the toast it
 * shows and that it finishes at once, and screens given no extras must close themselves. The crash
 * test checks that CrashHandler passes the exception on to the handler it wraps.
 */
package com.dorrirel.actvityopenmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.util.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Builds an explicit intent for the screen; a null action leaves the intent without an action.
     */
    private static Intent intent(Class<?> screen, String action) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).setAction(action);
    }

    @Test
    public void denyNoticeNamesTheAppAndCloses() {
        Intent intent = intent(DisposeDenyLinkStartActivity.class, null).putExtra("", "com.blocked");
        DisposeDenyLinkStartActivity activity =
                Robolectric.buildActivity(DisposeDenyLinkStartActivity.class, intent).setup().get();
        // The toast must name the package that was passed in the extra.
        assertEquals(activity.getString(R.string.prevent_launch_deny, "com.blocked"),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void askSheetClosesWhenItsExtrasAreMissing() {
        assertTrue(Robolectric.buildActivity(DisposeAskLinkStartActivity.class,
                intent(DisposeAskLinkStartActivity.class, "")).setup().get().isFinishing());
    }

    @Test
    public void askRouteShowsTheNotice() {
        Intent intent = intent(AskRouteActivity.class, "").putExtra("", "com.other");
        assertTrue(Robolectric.buildActivity(AskRouteActivity.class, intent).setup().get().isFinishing());
        // The package from the extra is expected to fill both placeholders of the notice string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.intent_use_detail, "com.other", "com.other"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olderAskScreensCloseWhenTheirExtrasAreMissing() {
        assertTrue(Robolectric.buildActivity(AskLinkOpenActivity.class,
                intent(AskLinkOpenActivity.class, "")).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(DisposeLinkStartActivity.class,
                intent(DisposeLinkStartActivity.class, "")).setup().get().isFinishing());
    }

    @Test
    public void crashHandlerHandsTheCrashOn() {
        // A one-element array lets the lambda record the exception, because a lambda cannot assign
        // a local variable.
        Throwable[] seen = new Throwable[1];
        RuntimeException crash = new RuntimeException("boom");
        new CrashHandler((thread, e) -> seen[0] = e).uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, seen[0]);
    }
}
