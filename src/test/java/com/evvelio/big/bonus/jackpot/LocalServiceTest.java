/*
 * Follows the ongoing notification behind StartLocalService from its delayed start until it is
 * cancelled. The test pins the start to exactly five seconds, builds the service from the captured
 * intent, then checks in turn the foreground notification, its channel, its custom view and where
 * a click on that view leads. Each step uses the objects the step before it produced, so the order
 * of the checks matters.
 */
package com.evvelio.big.bonus.jackpot;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {
    @Test
    public void startLocalServicePostsTheOngoingNotificationThatOpensTheGame() {
        Application application = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApplication = shadowOf(application);
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        activity.StartLocalService();
        // Nothing may start at 4999 ms and the service must start at 5000 ms, which pins the delay
        // exactly.
        ShadowLooper.idleMainLooper(4999, MILLISECONDS);
        assertNull(shadowApplication.peekNextStartedService());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        Intent started = shadowApplication.getNextStartedService();
        assertEquals(LocalService.class.getName(), started.getComponent().getClassName());

        LocalService service = Robolectric.buildService(LocalService.class, started).create().get();
        ShadowService shadowService = shadowOf(service);
        Notification notification = shadowService.getLastForegroundNotification();
        // The notification is posted in the foreground under id 1.
        assertEquals(1, shadowService.getLastForegroundNotificationId());
        NotificationManager manager = application.getSystemService(NotificationManager.class);
        // The channel is looked up by the notification's own channel id, which must be
        // LocalService's class name, shown as "LocalService" at low importance with no badge.
        NotificationChannel channel = manager.getNotificationChannel(notification.getChannelId());
        assertEquals(LocalService.class.getName(), channel.getId());
        assertEquals("LocalService", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertFalse(channel.canShowBadge());
        // startForeground adds FLAG_FOREGROUND_SERVICE, so it is masked out; the remaining flags
        // must be exactly no-clear and ongoing, which keeps the notification from being swiped
        // away.
        assertEquals(Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT,
                notification.flags & ~Notification.FLAG_FOREGROUND_SERVICE);
        assertEquals(R.drawable.app_gray_icon, notification.getSmallIcon().getResId());

        // Inflates the custom RemoteViews into a throwaway parent so its TextViews can be read.
        View view = notification.contentView.apply(application, new FrameLayout(application));
        assertEquals("Big Wins!", ((TextView) view.findViewById(R.id.strTitle)).getText().toString());
        // The custom view's content must match EXTRA_TEXT, whatever text the service puts there.
        assertEquals(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString(),
                ((TextView) view.findViewById(R.id.strContent)).getText().toString());
        // A click on the toolbar view must open UnityPlayerActivity; masking the flags checks that
        // clear-top and new-task are both set while ignoring any others.
        view.findViewById(R.id.toolbar).performClick();
        Intent opened = shadowApplication.getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), opened.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(flags, opened.getFlags() & flags);

        // The service allows no binding, and CancelNotifaction must both leave the foreground and
        // leave no notification posted.
        assertNull(service.onBind(started));
        service.CancelNotifaction();
        assertTrue(shadowService.isForegroundStopped());
        assertEquals(0, shadowOf(manager).size());
    }
}
