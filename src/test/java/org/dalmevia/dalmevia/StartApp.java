/*
 * Launches the real launcher activity, lets its timed work run, then settles on one activity,
 * draws that activity's window into a bitmap and reports it. Each step depends on the one before,
 * since the screen to draw is only known after the looper has run.
 */
package org.dalmevia.dalmevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.dalmevia.dalmevia.activity.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Starts the app from its launcher, SplashActivity, under Robolectric (the README's start command),
// prints the screen it reached and saves a picture of it in target/screen.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The effect.server system property, when given, replaces the app's server address before
        // any activity starts. Without it the current value is kept, and either way the value is
        // echoed in the printed line.
        AppHelper.effectServerUrl = System.getProperty("effect.server", AppHelper.effectServerUrl);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Advancing the main looper's clock by five seconds runs every task posted with a delay up
        // to then, so a splash that navigates after a timer gets the chance to do so.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // peekNextStartedActivity reads the queued intent without removing it, so it is still
        // there for AppRun.follow. When the splash started nothing, the splash itself is the
        // screen drawn.
        Activity screen = shadowOf(splash).peekNextStartedActivity() == null ? splash : AppRun.follow(splash);
        View decor = screen.getWindow().getDecorView();
        // The NATIVE graphics mode on the class is what makes draw produce real pixels here.
        // createBitmap throws if the decor view has zero width or height.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // FileOutputStream fails when the target directory does not exist, so the test must run
        // from a directory that has one.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " (effect server: "
                + AppHelper.effectServerUrl + "; picture: target/screen.png)");
    }
}
