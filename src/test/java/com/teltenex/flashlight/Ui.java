/*
 * Acts on the app the way a person would: touch events are made with MotionEvent.obtain and sent
 * to the view's root so they go through normal dispatch, Back goes through the activity, and there
 * are two kinds of waiting. idle moves the paused main looper's clock forward with no real time
 * passing, while run and countChanges sleep in real time so that other threads make progress, and
 * they drain the main looper every 5 ms. touch keeps a gesture's times in static fields, so every
 * gesture must begin with ACTION_DOWN.
 */
package com.teltenex.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * What a person does to the app under Robolectric: touches at a view's own coordinates, sent
 * through the window, and time passing for the threads and the main looper.
 */
final class Ui {
    /**
     * Shared by all calls, so two gestures must never be interleaved.
     */
    private static long downTime, eventTime;

    /** Advances the main looper's clock, running what falls due. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the threads run for ms of real time, handling their messages as they arrive. */
    static void run(long ms) {
        // A supplier that always returns null never changes, so the count is always 0 and only the
        // waiting is left.
        countChanges(() -> null, ms);
    }

    /** Runs like run() and counts how often the value changes meanwhile. */
    static int countChanges(Supplier<Object> value, long ms) {
        long end = System.currentTimeMillis() + ms;
        // Sampled once before the loop, so a value that already differs at the start is not
        // counted as a change.
        Object last = value.get();
        int changes = 0;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs the messages already due on the main looper without moving its clock, including
            // those the threads posted during the sleep.
            shadowOf(Looper.getMainLooper()).idle();
            Object now = value.get();
            if (!Objects.equals(now, last)) {
                changes++;
                last = now;
            }
        }
        return changes;
    }

    static void touch(View view, int action, float x, float y) {
        int[] at = new int[2];
        // Dispatch from the root uses window coordinates, so x and y are shifted by where the view
        // sits.
        view.getLocationInWindow(at);
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = eventTime = SystemClock.uptimeMillis();
        }
        // A down at uptime T is stamped T+10, the next event T+20, and so on, so the events stay
        // ordered.
        eventTime += 10;
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, at[0] + x, at[1] + y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger put down at (x0, y0), moved in ten steps to (x1, y1) and lifted. */
    static void swipe(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            // From y 400 to 100, move i lands at 400 − 30·i, so the last move is at 100 itself.
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** The Back key, pressed and released. */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs whatever the key handling posted to the main looper, without moving the clock.
        idle(0);
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }
}
