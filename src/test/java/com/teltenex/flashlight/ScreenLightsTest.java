/*
 * Checks the three full-screen light modes by driving the activity through Ui and sampling what
 * the panels show while real time passes. Each test starts a mode with a button and then records
 * the background colours or counts how often they change while the threads run. It then stops the
 * mode by a tap or by Back and checks that the panels, the hint, the tones, the flash and the
 * screen brightness return to rest. The activity, view and click come from AppTestBase.
 */
package com.teltenex.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ToneGenerator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.primor.amtzeco.R;
import com.teltenex.flashlight.util.CameraResourse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The screen lights: police lights with siren, warning light and lantern dance.
 */
public class ScreenLightsTest extends AppTestBase {
    private int background(int id) {
        // The cast holds only while the panel's background is a ColorDrawable; any other
        // background ends the test with a ClassCastException.
        return ((ColorDrawable) view(id).getBackground()).getColor();
    }

    /** The colours that a panel shows while the threads run for ms. */
    private Set<Integer> colours(int id, long ms) {
        // Each colour counts once however often it recurs, and callers compare the set with an
        // exact expected set, so a stray colour or a missing one fails.
        Set<Integer> seen = new HashSet<>();
        // The change count is ignored; the lambda serves only to sample the colour once at the
        // start and again after every looper pass.
        Ui.countChanges(() -> seen.add(background(id)), ms);
        return seen;
    }

    private String label() {
        return ((TextView) view(R.id.lantern_label)).getText().toString();
    }

    @Test
    public void policeFlashesBlueAndRedWithASirenUntilTapped() {
        click(R.id.police_button);
        assertEquals(View.VISIBLE, view(R.id.light_panel).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.main_panel).getVisibility());
        // Black is the dark phase between flashes, and 900 ms must be long enough to catch all
        // three colours.
        assertEquals(Set.of(Color.BLUE, Color.BLACK, Color.RED), colours(R.id.light_panel, 900));
        assertEquals(View.VISIBLE, view(R.id.light_hint).getVisibility());
        // The hint is still shown just after the start and must be gone once 1600 ms more of
        // looper time has passed.
        Ui.idle(1600);
        assertEquals(View.INVISIBLE, view(R.id.light_hint).getVisibility());

        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        assertTrue(tones.size() >= 4);
        for (int i = 0; i < tones.size(); i++) {
            // The tones must alternate from the first one: even positions are TONE_DTMF_1 and odd
            // ones TONE_DTMF_D.
            assertEquals(i % 2 == 0 ? ToneGenerator.TONE_DTMF_1 : ToneGenerator.TONE_DTMF_D, tones.get(i).type());
        }

        click(R.id.light_panel);
        assertEquals(View.VISIBLE, view(R.id.main_panel).getVisibility());
        // Gives the threads time to finish their last step, so that neither the colour count nor
        // the tone count below catches it.
        Ui.run(300);
        // Taken after the wait, so the count must stay at this value for the next 400 ms.
        int played = ShadowToneGenerator.getPlayedTones().size();
        assertEquals(1, colours(R.id.light_panel, 400).size());
        assertEquals(played, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void warningBlinksUntilBackThenPutsTheLightOutAndTheHintBack() {
        click(R.id.warning_button);
        assertEquals(View.VISIBLE, view(R.id.light_panel).getVisibility());
        // The warning colour and black must be the only two colours seen in 1300 ms.
        assertEquals(Set.of(0xffff8f00, Color.BLACK), colours(R.id.light_panel, 1300));
        Ui.idle(1600);
        assertEquals(View.INVISIBLE, view(R.id.light_hint).getVisibility());

        // Back, not a tap, is what ends this mode.
        Ui.back(activity);
        assertEquals(View.VISIBLE, view(R.id.main_panel).getVisibility());
        // After 700 ms the threads must have left the panel black and shown the hint again.
        Ui.run(700);
        assertEquals(Color.BLACK, background(R.id.light_panel));
        assertEquals(View.VISIBLE, view(R.id.light_hint).getVisibility());
    }

    @Test
    public void lanternBlinksFlashAndColoursAtTheBarsSpeedUntilTappedOrBack() {
        // The torch is turned on first, so the lantern has to turn it off before it blinks the
        // flash.
        click(R.id.torch_button);
        click(R.id.lantern_button);
        View panel = view(R.id.lantern_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        SeekBar speed = (SeekBar) view(R.id.lantern_speed);
        speed.setProgress(0);
        Ui.tap(panel, 160, 300);
        // Runs the click that Android posts to the main looper when the finger is lifted.
        Ui.idle(0);
        assertEquals(activity.getString(R.string.lantern_stop), label());
        // 1000 ms a colour; after the move to 9, 100 ms
        assertTrue(Ui.countChanges(() -> background(R.id.lantern_panel), 1000) <= 2);
        speed.setProgress(9);
        // The wait is longer than one 1000 ms step at the old speed, so the count below sees only
        // 100 ms steps; ten would be exact, and six leaves slack for thread timing.
        Ui.run(1100);
        assertTrue(Ui.countChanges(() -> background(R.id.lantern_panel), 1000) >= 6);
        // the torch was put out, so the flash blinks, 50 ms lit and 50 ms dark
        assertTrue(Ui.countChanges(() -> MainActivity.isView, 500) >= 3);

        // A second tap must stop everything: the label reads start again, the flash is off and the
        // panel colour stays fixed for 300 ms.
        Ui.tap(panel, 160, 300);
        Ui.idle(0);
        assertEquals(activity.getString(R.string.lantern_start), label());
        assertFalse(MainActivity.isView);
        assertEquals("off", CameraResourse.getCamera().getParameters().getFlashMode());
        assertEquals(0, Ui.countChanges(() -> background(R.id.lantern_panel), 300));

        // Started again and then left with Back, the lantern must stop in the same way as with a
        // tap.
        Ui.tap(panel, 160, 300);
        Ui.idle(0);
        Ui.back(activity);
        assertEquals(View.VISIBLE, view(R.id.main_panel).getVisibility());
        assertFalse(MainActivity.isView);
        assertEquals(0, Ui.countChanges(() -> background(R.id.lantern_panel), 300));
    }

    @Test
    public void lanternPanelClicksOnReleaseWithin20PixelsAndDragsBrightnessBeyond() {
        click(R.id.lantern_button);
        View panel = view(R.id.lantern_panel);
        Ui.touch(panel, MotionEvent.ACTION_DOWN, 100, 300);
        // The finger moves 12 px across and 16 px down, exactly 20 px, which must still count as a
        // click.
        Ui.touch(panel, MotionEvent.ACTION_UP, 112, 316);
        Ui.idle(0);
        assertEquals(activity.getString(R.string.lantern_stop), label());
        Ui.tap(panel, 100, 300);
        Ui.idle(0);
        assertEquals(activity.getString(R.string.lantern_start), label());

        // up 300 px: a step each 55 px handled, five steps from 0
        Ui.swipe(panel, 100, 400, 100, 100);
        Ui.idle(0);
        // Five steps that reach 0.5 mean each step adds 0.1.
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // A drag of more than 20 px is no click, so the lantern stays stopped.
        assertEquals(activity.getString(R.string.lantern_start), label());
        // down 600 px: clamped at 0
        Ui.swipe(panel, 100, 400, 100, 1000);
        assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
