// Stand-in for the Play Store's install-referrer service (an app-store service, not rebuilt here):
// it makes com.android.vending known to Robolectric's package manager and answers the real
// installreferrer library's binding with the referrer that its caller gives. Compiled with the
// tests, as it uses Robolectric's shadows.
package com.android.vending;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public final class PlayStore extends IGetInstallReferrerService.Stub {
    public static final String PACKAGE = "com.android.vending";

    private final String referrer;

    private PlayStore(String referrer) {
        this.referrer = referrer;
    }

    /** Installs the Play Store, whose referrer service then answers with the given referrer. */
    public static void install(String referrer) {
        Application application = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = PACKAGE;
        store.versionCode = 80837300;
        packageManager.installPackage(store);

        ComponentName service = new ComponentName(PACKAGE,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE")
                .setComponent(service);
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = PACKAGE;
        resolved.serviceInfo.name = service.getClassName();
        packageManager.addResolveInfoForIntent(bind, resolved);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, service,
                new PlayStore(referrer));
    }

    @Override
    public Bundle c(Bundle request) {
        Bundle answer = new Bundle();
        answer.putString("install_referrer", referrer);
        return answer;
    }
}
