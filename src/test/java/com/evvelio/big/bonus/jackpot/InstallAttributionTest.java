/*
 * Checks how UnityPlayerActivity reads the install referrer that PlayStore.install makes the Play
 * Store answer with, on a first launch and on a later one. Each test installs a referrer or none,
 * launches the activity and reads the getters that the game's scripts call. The first test's
 * second launch shares the application and stored values of the first, which is what lets it find
 * the saved referrer.
 */
package com.evvelio.big.bonus.jackpot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.PlayStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class InstallAttributionTest {
    /**
     * setup() runs create, start and resume, so whatever the activity does on launch has finished
     * before any getter is read.
     */
    private static UnityPlayerActivity launch() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void referrerIsDecodedSplitAndStoredThenReadBackOnTheNextLaunch() {
        // The referrer arrives percent-encoded: %3D and %26 decode to = and &, so getReffer must
        // give the decoded string, whose pairs are then split on & and =.
        PlayStore.install("utm_source%3Dgoogle%26utm_medium%3Dcpc%26gclid%3Dx");
        UnityPlayerActivity first = launch();
        assertEquals(1, first.IsCompileComplete());
        assertEquals("utm_source=google&utm_medium=cpc&gclid=x", first.getReffer());
        assertEquals("google", first.GetUtmSource());
        assertEquals("cpc", first.GetUtmMedium());
        // The referrer has no channel or sub-channel key, so both read as empty strings, not null.
        assertEquals("", first.GetChannel());
        assertEquals("", first.GetSubChannel());
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // The connection to the referrer service must be unbound once its answer is read.
        assertTrue(application.getBoundServiceConnections().isEmpty());

        application.clearStartedServices();
        UnityPlayerActivity second = launch();
        // 2 marks that the saved referrer was found, and no service may start for a second lookup.
        assertEquals(2, second.IsCompileComplete());
        assertNull(application.peekNextStartedService());
        assertEquals("google", second.GetUtmSource());
    }

    @Test
    public void pairsWithoutOneKeyAndOneValueAreDropped() {
        // "utm_source=a=b" splits into three parts and "utm_medium" into one, so neither is a key
        // with exactly one value and both fields stay empty.
        PlayStore.install("utm_source=a=b&utm_medium");
        UnityPlayerActivity activity = launch();
        assertEquals(1, activity.IsCompileComplete());
        assertEquals("utm_source=a=b&utm_medium", activity.getReffer());
        assertEquals("", activity.GetUtmSource());
        assertEquals("", activity.GetUtmMedium());
    }

    @Test
    public void withoutPlayStoreEmptyValuesAreSavedAndEachLaunchLooksUpAgain() {
        // Nothing resolves the referrer service here, and a second launch still reports 1, so a
        // saved empty value does not count as found.
        UnityPlayerActivity first = launch();
        assertEquals(1, first.IsCompileComplete());
        assertEquals("", first.getReffer());
        assertEquals("", first.GetUtmSource());
        assertEquals(1, launch().IsCompileComplete());
    }
}
