/*
 * Goes on past the launch values to start the local service and print its notification's title and
 * text. StartLocalService only starts the service after a delay, so the main looper is idled five
 * seconds before the started services are searched. The service is then built from the captured
 * intent, and its foreground notification's custom view is inflated to read the text.
 */
package com.evvelio.big.bonus.jackpot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.vending.PlayStore;
import com.unity3d.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android would, with Robolectric as the host, and prints what the game's
 * scripts read. Run by the README's start command, not by the default test run. Given
 * -Dreferrer, the Play Store stand-in is installed, answers with it and is the app's installer.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        Application application = RuntimeEnvironment.getApplication();
        String referrer = System.getProperty("referrer");
        if (referrer != null) {
            PlayStore.install(referrer);
            // Sets the Play Store package as both the initiating and the installing package, which
            // GetInstallPkgName then reports.
            shadowOf(application.getPackageManager()).setInstallSourceInfo(
                    application.getPackageName(), PlayStore.PACKAGE, PlayStore.PACKAGE);
        }
        // The manifest's launcher intent is used, so the activity gets the same intent a
        // home-screen tap would give it.
        Intent launcher = application.getPackageManager()
                .getLaunchIntentForPackage(application.getPackageName());
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class, launcher)
                .setup().get();
        // Runs tasks posted to the main thread during launch, so the printed values include their
        // effects.
        ShadowLooper.idleMainLooper();
        System.out.println("IsCompileComplete: " + game.IsCompileComplete());
        System.out.println("getReffer: " + game.getReffer());
        System.out.println("GetUtmSource: " + game.GetUtmSource());
        System.out.println("GetUtmMedium: " + game.GetUtmMedium());
        System.out.println("GetChannel: " + game.GetChannel());
        System.out.println("GetSubChannel: " + game.GetSubChannel());
        System.out.println("GetInstallPkgName: " + game.GetInstallPkgName());
        System.out.println("GetAppVersionCode: " + game.GetAppVersionCode());

        game.StartLocalService();
        // Five seconds is the delay before the service starts; idling any less leaves it
        // unstarted.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent started;
        // Other started services are skipped until LocalService's intent appears; if it never
        // started, getNextStartedService returns null and the loop throws NullPointerException.
        do {
            started = shadowOf(application).getNextStartedService();
        } while (!LocalService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric only records started services, so the service is created here to run its
        // startup and post the notification.
        LocalService service = Robolectric.buildService(LocalService.class, started).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        View bar = notification.contentView.apply(application, new FrameLayout(application));
        System.out.println("Notification: " + ((TextView) bar.findViewById(R.id.strTitle)).getText()
                + " / " + ((TextView) bar.findViewById(R.id.strContent)).getText());
    }
}
