/*
 * Gives each test a MainActivity that Robolectric has created, started and resumed, and destroys
 * it afterwards unless the test already did. onDestroy's release of the camera, receiver and
 * threads therefore runs exactly once per test. The helpers find views by id and tap them.
 */
package com.teltenex.flashlight;

import android.os.Environment;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Starts MainActivity before each test, as the launcher would, and destroys it after.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void start() {
        // a phone has a DCIM folder; Robolectric's external storage has none
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        // setup() runs onCreate through onResume, so the battery receiver and TimeThread are live
        // before the test body runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void destroy() {
        // Some tests destroy the controller themselves; this check keeps the teardown from driving
        // onDestroy a second time.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    void click(int id) {
        // Goes through a touch rather than performClick, so the click reaches the activity by the
        // same route as a finger.
        tap(view(id));
    }

    /** A tap in the middle of a button, and its click, which the button posts. */
    static void tap(View button) {
        Ui.tap(button, button.getWidth() / 2f, button.getHeight() / 2f);
        Ui.idle(0);
    }
}
