/*
 * Checks how UnityPlayerActivity is wired to the Unity player and to the system: the player view
 * as content, the installer and version-code getters, the forwarding of lifecycle and input calls
 * to the player, and the two engine events. The forwarding test swaps mUnityPlayer for a
 * RecordingPlayer after setup and compares the full list of recorded calls, in order, so an extra,
 * missing or reordered call fails it.
 */
package com.evvelio.big.bonus.jackpot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private static UnityPlayerActivity launch() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void launchSetsAUnityPlayerAsContentAndKeepsTheCommandLine() {
        // The "unity" extra carries the engine's command line, and the activity must leave it in
        // its intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class)
                .putExtra("unity", "-force-gles");
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, intent)
                .setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The player must be the first child of the content frame, as setContentView with the
        // player gives.
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
        assertEquals("-force-gles", activity.getIntent().getStringExtra("unity"));
    }

    @Test
    public void installerComesFromTheInstallSourceOrIsEmpty() {
        // With no install source info, the installer must read as an empty string rather than
        // null.
        assertEquals("", launch().GetInstallPkgName());
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setInstallSourceInfo(context.getPackageName(),
                "com.android.vending", "com.android.vending");
        assertEquals("com.android.vending", launch().GetInstallPkgName());
    }

    @Test
    public void versionCodeIsTheManifests() {
        // Expects the versionCode from the app's package info, which is 1 in this build.
        assertEquals(1, launch().GetAppVersionCode());
    }

    @Test
    public void lifecycleAndInputReachThePlayer() {
        ActivityController<UnityPlayerActivity> controller =
                Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        // The swap comes after setup, so the create and resume calls made during setup are not
        // recorded and the list starts at pause.
        RecordingPlayer player = new RecordingPlayer(activity);
        activity.mUnityPlayer = player;

        controller.pause().resume();
        activity.onLowMemory();
        // There are three memory calls but only two lowMemory entries are expected, so one of the
        // two trim levels must not reach the player.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        Configuration configuration = new Configuration();
        activity.onConfigurationChanged(configuration);
        // hasFocus is recorded boxed, so the expected list holds Boolean false.
        activity.onWindowFocusChanged(false);
        Intent next = new Intent("next");
        // newIntent must both replace the activity's intent and pass the same object to the
        // player.
        controller.newIntent(next);
        assertSame(next, activity.getIntent());
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        // This KeyEvent constructor builds an ACTION_MULTIPLE event carrying "ab", which
        // dispatchKeyEvent must pass to the player.
        KeyEvent multiple = new KeyEvent(0, "ab", 0, 0);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, down));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_A, up));
        assertTrue(activity.dispatchKeyEvent(multiple));
        // The same MotionEvent goes to onTouchEvent and to onGenericMotionEvent, so it is expected
        // twice; the true results come from RecordingPlayer.injectEvent.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertTrue(activity.onTouchEvent(touch));
        assertTrue(activity.onGenericMotionEvent(touch));
        controller.destroy();

        assertEquals(Arrays.asList("pause", "resume", "lowMemory", "lowMemory", configuration,
                false, next, down, up, multiple, touch, touch, "destroy"), player.calls);
    }

    @Test
    public void engineEventsSendTheTaskBackAndEndTheProcess() {
        UnityPlayerActivity activity = launch();
        // An unloaded engine must move the task to the back; on quit the activity kills its own
        // process, which ShadowProcess records instead of ending the test run.
        activity.onUnityPlayerUnloaded();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        activity.onUnityPlayerQuitted();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Records each forwarded call as its argument, or as a name when it has none; the null
     * lifecycle listener works because UnityPlayer's constructor ignores it.
     */
    private static class RecordingPlayer extends UnityPlayer {
        final List<Object> calls = new ArrayList<>();

        RecordingPlayer(Context context) {
            super(context, null);
        }

        @Override public void newIntent(Intent intent) { calls.add(intent); }
        @Override public void destroy() { calls.add("destroy"); }
        @Override public void pause() { calls.add("pause"); }
        @Override public void resume() { calls.add("resume"); }
        @Override public void lowMemory() { calls.add("lowMemory"); }
        @Override public void configurationChanged(Configuration newConfig) { calls.add(newConfig); }
        @Override public void windowFocusChanged(boolean hasFocus) { calls.add(hasFocus); }

        @Override public boolean injectEvent(InputEvent event) {
            calls.add(event);
            return true;
        }
    }
}
