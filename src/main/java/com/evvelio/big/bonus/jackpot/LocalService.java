/*
 * Runs as a started foreground service whose only job is to keep one pinned promotional
 * notification on screen. onCreate calls ShowNotification, which builds the notification with a
 * custom RemoteViews layout and, on API 26+, a low-importance channel. AddClickIntent attaches a
 * tap action that opens UnityPlayerActivity, and startForeground then pins the notification.
 * onBind returns null, so the service can be started but not bound.
 */
package com.evvelio.big.bonus.jackpot;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.RemoteViews;

public class LocalService extends Service {
    private boolean isScreenOn = true;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ShowNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void ShowNotification()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);

        builder.setOngoing(true);
        // From API 26 the channel importance set below decides instead.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(false);

        String title = "Big Wins!";

        String content = "You get a chance to redeem $1000 paypal card! Redeem Now!";

        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(com.unity3d.player.R.drawable.app_gray_icon); // icon shown in the status bar

        //Compat 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the fully qualified class name, so every call reuses one channel;
            // creating a channel whose id already exists does not replace it.
            String channelId = getClass().getName();
            String channelName = getClass().getSimpleName();

            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.setShowBadge(false);
            if (notificationManager != null) notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId(channelId);
        }

        // setContent swaps the standard layout for the custom view, which is why title and content
        // are written into the view's own text fields as well.
        RemoteViews remoteViews = new RemoteViews(getPackageName(), com.unity3d.player.R.layout.tools_bar_layout);
        builder.setContent(remoteViews);
        remoteViews.setTextViewText(com.unity3d.player.R.id.strTitle, title);
        remoteViews.setTextViewText(com.unity3d.player.R.id.strContent, content);

        AddClickIntent(remoteViews);

        Notification notification = builder.build();
        // Assigning flags after build replaces whatever the builder set, leaving no-clear plus
        // ongoing, so the entry cannot be swiped away.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        // On API 26+ the service must call startForeground shortly after startForegroundService,
        // which running this from onCreate satisfies.
        startForeground(1, notification);
    }

    private void AddClickIntent(RemoteViews remoteViews) {
        // Casting uptime to int gives a request code that usually differs between calls.
        int requestCode = (int) SystemClock.uptimeMillis();
        final Intent notificationIntent = new Intent(this, UnityPlayerActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(com.unity3d.player.R.id.toolbar, pendingIntent);
    }

    public void CancelNotifaction()
    {
        // Removes the notification and leaves foreground state, but the service itself keeps
        // running.
        stopForeground(true);
    }
}
