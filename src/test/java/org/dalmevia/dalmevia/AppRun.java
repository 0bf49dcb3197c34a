/*
 * Test helpers built on Robolectric shadows. follow and fromHome let a test walk from one screen
 * to the next, and idle runs after each step so posted work has already happened.
 */
package org.dalmevia.dalmevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.dalmevia.dalmevia.activity.HomeActivity;
import org.robolectric.Robolectric;

// Moves through the app as Android would: runs the main looper, opens started screens, taps.
public class AppRun {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Builds and shows the screen that the given one started last
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class is taken from the intent's component, so this works only for explicit intents.
        // The intent itself is passed on, so its extras arrive.
        T activity = Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        idle();
        return activity;
    }

    // Home, then the screen that one of its buttons opens
    public static <T extends Activity> T fromHome(int button) throws ClassNotFoundException {
        Activity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(button).performClick();
        return follow(home);
    }

    public static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Both events share one down time, so they form a single gesture. The up comes 50 ms later
        // at the same point, which a GestureDetector reads as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
