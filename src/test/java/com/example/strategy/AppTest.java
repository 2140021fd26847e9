/*
 * Checks App's background duration through activity lifecycles, using a second plain Activity
 * beside MainActivity and moving the looper clock with Dart.idle. The duration starts at 0 and
 * becomes 7000 after every activity stays stopped for 7 s.
 */
package com.example.strategy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void backgroundDurationFollowsTheActivityLifecycle() {
        Dart dart = new Dart();
        App app = App.getInstance();
        assertEquals(0, app.getBackgroundDuration());

        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        other.pause().stop();
        dart.main.pause().stop();
        Dart.idle(7000);
        dart.main.restart().resume();
        assertEquals(7000, app.getBackgroundDuration());

        other.restart().resume();
        other.pause().stop();
        Dart.idle(5000);
        other.restart().resume();
        // Stopping only the other activity while MainActivity stays resumed leaves the 7000
        // unchanged.
        assertEquals(7000, app.getBackgroundDuration());

        // Creating a new activity resets the duration to 0.
        Robolectric.buildActivity(Activity.class).create();
        assertEquals(0, app.getBackgroundDuration());
    }
}
