/*
 * Checks the main panel against the real activity: which panel shows at start, the torch and
 * strobe through the shared camera's flash mode and MainActivity.isView, the clock text, the
 * battery and temperature texts from sent ACTION_BATTERY_CHANGED broadcasts, and the rating
 * dialog's two buttons. The NoCamera shadow makes Camera.open throw, covering the path where no
 * camera opens.
 */
package com.teltenex.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.primor.amtzeco.R;
import com.teltenex.flashlight.util.CameraResourse;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The main panel: start, torch, strobe, clock, battery and temperature, and the rate dialog.
 */
public class MainPanelTest extends AppTestBase {
    /** A phone whose camera cannot be opened. */
    @Implements(Camera.class)
    public static class NoCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("camera in use");
        }
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String flashMode() {
        // Read back from the camera, so it is the mode setFlash or a flash thread last applied.
        return CameraResourse.getCamera().getParameters().getFlashMode();
    }

    @Test
    public void startsOnTheMainPanel() {
        ViewGroup panels = view(R.id.panels);
        for (int i = 0; i < panels.getChildCount(); i++) {
            View panel = panels.getChildAt(i);
            assertEquals(panel == view(R.id.main_panel) ? View.VISIBLE : View.INVISIBLE, panel.getVisibility());
        }
    }

    @Test
    public void torchButtonLightsTheFlashAndPutsItOut() {
        click(R.id.torch_button);
        Camera camera = CameraResourse.getCamera();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        assertTrue(MainActivity.isView);
        assertTrue(shadowOf(camera).isPreviewing());

        click(R.id.torch_button);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertFalse(MainActivity.isView);

        // The camera is released on destroy and CameraResourse drops it; the base class's teardown
        // then skips this already destroyed activity.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(CameraResourse.getCamera());
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void torchSaysSoWhenNoCameraOpens() {
        click(R.id.torch_button);
        assertEquals(activity.getString(R.string.camera_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.isView);
        assertNull(CameraResourse.getCamera());
    }

    @Test
    public void strobeBlinksTheTorchAtTheBarsSpeedUntilZeroOrOff() {
        SeekBar strobe = view(R.id.strobe_bar);
        // Set before switch-on, so applyStrobe starts a blink thread at 500 ms phases.
        strobe.setProgress(1);
        click(R.id.torch_button);
        // 500 ms phases; after the move to 10 they last 50 ms, some 20 changes a second
        Ui.run(700);
        strobe.setProgress(10);
        Ui.run(600);
        // At 50 ms phases a second holds about 20 changes; 8 is a loose lower bound.
        assertTrue(Ui.countChanges(() -> MainActivity.isView, 1000) >= 8);

        strobe.setProgress(0);
        // Moving to 0 joins the blink thread and lights the torch steady, so nothing changes
        // afterwards.
        assertEquals(0, Ui.countChanges(() -> MainActivity.isView, 300));
        assertTrue(MainActivity.isView);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());

        strobe.setProgress(10);
        Ui.run(200);
        click(R.id.torch_button);
        // Turning the torch off mid-strobe joins the thread first, so no late blink lights the
        // flash again.
        assertEquals(0, Ui.countChanges(() -> MainActivity.isView, 300));
        assertFalse(MainActivity.isView);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
    }

    @Test
    public void clockKeepsTheCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        for (int i = 0; i < 2; i++) {
            Ui.run(1100);
            long now = System.currentTimeMillis();
            // The text may lag the clock by up to one tick, so the previous second is accepted
            // too.
            assertTrue(Arrays.asList(format.format(new Date(now)), format.format(new Date(now - 1000)))
                    .contains(text(R.id.time_text)));
        }
    }

    private void battery(int level, int scale, int temperature) {
        // A negative level sends only the present extra, leaving the receiver to its defaults.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("present", true);
        if (level >= 0) {
            intent.putExtra("level", level).putExtra("scale", scale).putExtra("temperature", temperature);
        }
        activity.sendBroadcast(intent);
        Ui.idle(0);
    }

    private int batteryIcon() {
        TextView text = view(R.id.battery_text);
        return shadowOf(text.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void batteryBroadcastShowsPercentIconAndTemperature() {
        battery(45, 50, 325);
        // 45 of 50 is 90%, shown after three spaces, and 325 tenths of a degree show as 32.
        assertEquals("   90%", text(R.id.battery_text));
        assertEquals(R.mipmap.battery_icon, batteryIcon());
        assertEquals("32°C", text(R.id.temperature_text));
    }

    @Test
    public void batteryIconBandsAndMissingExtras() {
        // 21% keeps the normal icon, 20 and 11 get the orange one, and 10 gets the red one.
        int[][] bands = {{21, R.mipmap.battery_icon}, {20, R.mipmap.battery_icon_orange},
                {11, R.mipmap.battery_icon_orange}, {10, R.mipmap.battery_icon_red}};
        for (int[] band : bands) {
            battery(band[0], 100, 300);
            assertEquals("   " + band[0] + "%", text(R.id.battery_text));
            assertEquals(band[1], batteryIcon());
        }
        // no level, scale or temperature: 50 of 100, and 30 tenths of a degree
        battery(-1, 0, 0);
        assertEquals("   50%", text(R.id.battery_text));
        assertEquals(R.mipmap.battery_icon, batteryIcon());
        // The default 30 tenths shows as 3°C.
        assertEquals("3°C", text(R.id.temperature_text));
    }

    @Test
    public void backOnMainAsksForARatingThenRatesOrExits() {
        Ui.back(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.findViewById(R.id.comment_dialog_positive));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.primor.amtzeco", store.getDataString());
        assertFalse(dialog.isShowing());
        // The positive button opens the store page and closes the dialog, but the activity keeps
        // running.
        assertFalse(activity.isFinishing());

        Ui.back(activity);
        assertTrue(dialog.isShowing());
        tap(dialog.findViewById(R.id.comment_dialog_negative));
        assertFalse(dialog.isShowing());
        // A second Back shows the same dialog again, and its negative button finishes the
        // activity.
        assertTrue(activity.isFinishing());
    }
}
