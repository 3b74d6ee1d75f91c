/*
 * Checks that the activity the package manager names as the app's launcher entry is
 * SplashActivity, and that after a refused location permission and three seconds of main-looper
 * time the next started activity is LoginActivity.
 */
package com.brimedor;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    @Test
    public void freshInstallFromTheLauncherReachesLogin() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class to start is read from the launch intent's component rather than named
        // directly, so the test fails if the manifest's launcher entry changes.
        Activity splash = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        assertEquals(SplashActivity.class, splash.getClass());
        // the location permission dialog answered "deny"
        splash.onRequestPermissionsResult(1001, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        // Advances the main looper's clock by three seconds, so work the splash screen posted with
        // a delay of up to that long runs before the started intent is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
