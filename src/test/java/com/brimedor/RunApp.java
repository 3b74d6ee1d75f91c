/*
 * Runs the whole app in one Robolectric test. It starts the stub server and builds the launcher
 * activity. It then steps the main looper one second at a time until an activity start is
 * recorded, and builds that activity. After five more seconds it dumps the screen's texts and a
 * drawing of its decor view. The server is stopped even when a step throws.
 */
package com.brimedor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimedor.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: `mvn -q test -Dtest=RunApp`. Runs the server replacement on the port the app's
 * setting defaults to, launches the manifest's launcher activity as a device does (the location
 * permission answered "allow"), lets the splash pass, then prints the screen reached with its
 * texts and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(8089);
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // setup() runs create, start, postCreate, resume and visible, as a real launch would.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            Intent next = null;
            // Up to 20 one-second steps, stopping at the first recorded start: a splash that
            // starts the next screen after 3 s ends the loop on the third pass, and with none in
            // 20 s the launcher screen is the one reported.
            for (int i = 0; i < 20 && next == null; i++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null) {
                // Robolectric only records started activities, so the next screen is built here
                // from its intent.
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            long deadline = System.currentTimeMillis() + 5000;
            // Idles the looper in 10 ms steps and sleeps between them for 5 s of wall time, so
            // both posted main-thread work and background threads get time to finish.
            while (System.currentTimeMillis() < deadline) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            printTexts(root);
            // At least 1x1: createBitmap rejects a zero size, which a view that was never laid out
            // has.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE hides its whole subtree. A TextView
     * with empty text prints its hint in brackets, or nothing when the hint is null.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
