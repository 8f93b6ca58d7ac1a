/*
 * Drives the colour, bulb, fluorescent and drawing-board panels with touch gestures and checks
 * what they show: background drawables, the window's screen brightness, the colour panel's bulb
 * lists read by reflection, the board's pixels and the files a save writes. Pixels are read by
 * drawing a view into a bitmap, which the class's native graphics mode renders for real. Each test
 * starts on the main panel and enters a panel by its button.
 */
package com.teltenex.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.primor.amtzeco.R;
import com.teltenex.flashlight.bean.BulbBean;
import com.teltenex.flashlight.widget.SeekBarColorView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The colour panels and the drawing board.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColourPanelsTest extends AppTestBase {
    private float brightness() {
        // The window attribute the panels change; 1f is full brightness and each step is 0.1.
        return activity.getWindow().getAttributes().screenBrightness;
    }

    @SuppressWarnings("unchecked")
    private List<BulbBean> bulbs(String list) throws ReflectiveOperationException {
        // Reads the colour view's private lists by field name, so renaming a field breaks these
        // tests when they run, not when they compile.
        Field field = view(R.id.color_panel).getClass().getDeclaredField(list);
        field.setAccessible(true);
        return (List<BulbBean>) field.get(view(R.id.color_panel));
    }

    /** The bulbs that grow, spring back or drift. */
    private List<BulbBean> shownBulbs() throws ReflectiveOperationException {
        // Copies first, so addAll never changes the view's own list.
        List<BulbBean> shown = new ArrayList<>(bulbs("list"));
        shown.addAll(bulbs("fixList"));
        return shown;
    }

    /** The bulbs after the six synthetic taps of a show, each adding a bulb or popping one. */
    private int sixTaps() throws ReflectiveOperationException {
        // the thread posts the taps when it gets to run; they fall due over 800 ms
        Ui.run(200);
        Ui.idle(1000);
        int bulbs = shownBulbs().size();
        // Each tap adds a bulb or pops one, so the count lands between 1 and 6 and must be even.
        assertTrue(bulbs > 0 && bulbs <= 6 && bulbs % 2 == 0);
        return bulbs;
    }

    private static int pixel(View view, int x, int y) {
        // The view is drawn into a fresh ARGB_8888 bitmap, so the pixel read is what the view
        // itself renders at that point.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void colourScreenCrossFadesSetsBrightnessAndAddsAndPopsBulbs() throws Exception {
        Ui.idle(1000);
        click(R.id.colour_button);
        View panel = view(R.id.color_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Entering the colour panel sets full brightness.
        assertEquals(1f, brightness(), 0.001f);
        int bulbs = sixTaps();

        Ui.swipe(panel, 40, 200, 200, 200);
        TransitionDrawable fade = (TransitionDrawable) panel.getBackground();
        // After a horizontal swipe the background is a TransitionDrawable fading from one colour
        // resource to the next.
        assertEquals(R.drawable.color_three, shadowOf(fade.getDrawable(0)).getCreatedFromResId());
        assertEquals(R.drawable.color_five, shadowOf(fade.getDrawable(1)).getCreatedFromResId());
        Ui.swipe(panel, 160, 100, 160, 400);
        // The 300 px downward swipe is five 60 px steps of 0.1, taking 1 down to 0.5.
        assertEquals(0.5f, brightness(), 0.001f);

        BulbBean hit = shownBulbs().get(0);
        // A tapped bulb first moves to the disappear list and is gone from the shown lists once
        // its animation ends.
        Ui.tap(panel, hit.x, hit.y);
        assertTrue(bulbs("disappear").contains(hit));
        Ui.idle(2000);
        assertEquals(bulbs - 1, shownBulbs().size());
        assertTrue(bulbs("disappear").isEmpty());
        int x = 0;
        int y = 0;
        // Walks a grid of points 37 and 53 px apart, wrapping at the panel's edges, until no shown
        // bulb's radius plus 1 px covers the point. Starting with other = hit only makes the loop
        // run at least once.
        for (BulbBean other = hit; other != null; ) {
            x = (x + 37) % panel.getWidth();
            y = (y + 53) % panel.getHeight();
            other = null;
            for (BulbBean bulb : shownBulbs()) {
                if (Math.hypot(bulb.x - x, bulb.y - y) <= bulb.nowRandius + 1) {
                    other = bulb;
                }
            }
        }
        Ui.tap(panel, x, y);
        // A tap on empty ground adds a bulb, bringing the count back to where it was before the
        // pop.
        assertEquals(bulbs, shownBulbs().size());

        Ui.back(activity);
        // Leaving the panel clears every bulb, and coming back plays the six taps again.
        assertEquals(0, shownBulbs().size());
        click(R.id.colour_button);
        sixTaps();
    }

    @Test
    public void colourBulbFadesThroughItsColoursAndShowsTheBrightness() {
        click(R.id.bulb_button);
        ViewGroup panel = (ViewGroup) view(R.id.bulb_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Child 1's alpha tracks the brightness: 1 here, 0.5 after the swipe below.
        assertEquals(1f, panel.getChildAt(1).getAlpha(), 0.001f);
        // two steps of 80 px: the third colour
        Ui.swipe(panel, 40, 200, 240, 200);
        Ui.idle(1600);
        // Once the fade is over, the background is a plain ColorDrawable of the colour reached.
        assertEquals(0xff008000, ((ColorDrawable) panel.getBackground()).getColor());
        Ui.swipe(panel, 160, 100, 160, 400);
        assertEquals(0.5f, brightness(), 0.001f);
        assertEquals(0.5f, panel.getChildAt(1).getAlpha(), 0.001f);
    }

    /** One move sample of the given px leftwards, as a fast swipe on a wide screen gives. */
    private static void fastLeftStep(View panel, int px) {
        // The whole distance arrives in one move sample, so the panel has to turn one large delta
        // into several steps in one go.
        Ui.touch(panel, MotionEvent.ACTION_DOWN, px + 50, 200);
        Ui.touch(panel, MotionEvent.ACTION_MOVE, 50, 200);
        Ui.touch(panel, MotionEvent.ACTION_UP, 50, 200);
    }

    /**
     * A wide screen, so moves of 700 and 1220 px fit inside the panel.
     */
    @Test
    @Config(qualifiers = "w1400dp-h800dp")
    public void fastLeftSwipesWrapAroundTheColours() {
        click(R.id.colour_button);
        View colourPanel = view(R.id.color_panel);
        // nine steps of 75 px left from the first of eight drawables: the last, color_two
        fastLeftStep(colourPanel, 700);
        TransitionDrawable fade = (TransitionDrawable) colourPanel.getBackground();
        assertEquals(R.drawable.color_two, shadowOf(fade.getDrawable(1)).getCreatedFromResId());
        Ui.back(activity);

        click(R.id.bulb_button);
        View bulbPanel = view(R.id.bulb_panel);
        // fifteen steps of 80 px left from the first of fourteen colours
        fastLeftStep(bulbPanel, 1220);
        Ui.idle(1600);
        // Fifteen steps back from index 0 of 14 give -15 mod 14, index 13, the last colour.
        assertEquals(0xff9400d3, ((ColorDrawable) bulbPanel.getBackground()).getColor());
    }

    @Test
    public void fluorescentPagerTurnsPagesAndSetsBrightness() {
        click(R.id.fluorescent_button);
        ViewPager pager = (ViewPager) view(R.id.fluorescent_panel);
        assertEquals(View.VISIBLE, pager.getVisibility());
        Ui.swipe(pager, 280, 200, 40, 200);
        Ui.idle(1000);
        // A 240 px leftward swipe turns the pager to its second page.
        assertEquals(1, pager.getCurrentItem());
        Ui.swipe(pager, 160, 400, 160, 100);
        assertEquals(0.5f, brightness(), 0.001f);
    }

    @Test
    public void brightnessStepsClampAtZeroAndTen() {
        int[][] buttonAndPanel = {{R.id.colour_button, R.id.color_panel}, {R.id.bulb_button, R.id.bulb_panel},
                {R.id.fluorescent_button, R.id.fluorescent_panel}};
        for (int[] ids : buttonAndPanel) {
            click(ids[0]);
            View panel = view(ids[1]);
            // A 900 px drop would be fifteen steps down from 1, but the brightness stops at 0.
            Ui.swipe(panel, 160, 100, 160, 1000);
            assertEquals(0f, brightness(), 0.001f);
            // 60 px, one step
            Ui.swipe(panel, 160, 400, 160, 340);
            assertEquals(0.1f, brightness(), 0.001f);
            // 960 px up from 0.1 would be sixteen steps, but the brightness stops at 1.
            Ui.swipe(panel, 160, 460, 160, -500);
            assertEquals(1f, brightness(), 0.001f);
            Ui.back(activity);
        }
    }

    private void stroke(View board, int y) {
        Ui.swipe(board, 20, y, 300, y);
    }

    @Test
    public void drawingBoardDrawsUndoesRedoesClearsAndSaves() {
        click(R.id.tablet_button);
        View board = view(R.id.tablet_view);
        View colourBar = view(R.id.tablet_color);
        // The corner pixel is never reached by a stroke, so it is the board's blank colour.
        int blank = pixel(board, 5, 5);
        // the colour under the thumb reaches the board when the bar draws
        Ui.tap(colourBar, 0, colourBar.getHeight() / 2f);
        pixel(colourBar, 0, 0);
        stroke(board, 50);
        // The tap at x = 0 picked the bar's first colour, and the stroke is drawn in it.
        assertEquals(0xffff0000, pixel(board, 150, 50));
        click(R.id.undo_button);
        assertEquals(blank, pixel(board, 150, 50));
        click(R.id.redo_button);
        assertEquals(0xffff0000, pixel(board, 150, 50));
        click(R.id.clear_button);
        assertEquals(blank, pixel(board, 150, 50));
        click(R.id.undo_button);
        // A clear is itself a history step, so undo brings the stroke back.
        assertEquals(0xffff0000, pixel(board, 150, 50));

        click(R.id.save_button);
        // No Toast means the save succeeded.
        assertNull(ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/FlashLight").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        // A successful save leaves one non-empty jpg in DCIM/FlashLight and a blank board.
        assertEquals(blank, pixel(board, 150, 50));

        // leaving the board forgets the drawing
        click(R.id.undo_button);
        Ui.back(activity);
        click(R.id.tablet_button);
        assertEquals(blank, pixel(board, 150, 50));
        click(R.id.undo_button);
        // The history went with the drawing, so undo has nothing to restore.
        assertEquals(blank, pixel(board, 150, 50));
    }

    @Test
    public void aSaveThatFailsKeepsTheDrawingAndSaysSo() throws Exception {
        // a file where the FlashLight folder should be: nothing can be written under it
        new File(Environment.getExternalStorageDirectory(), "DCIM/FlashLight").createNewFile();
        click(R.id.tablet_button);
        View board = view(R.id.tablet_view);
        int blank = pixel(board, 5, 5);
        stroke(board, 50);
        click(R.id.save_button);
        // A failed save shows this message, keeps the stroke and sends no media-scanner broadcast.
        assertEquals("The picture could not be saved", ShadowToast.getTextOfLatestToast());
        assertNotEquals(blank, pixel(board, 150, 50));
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            assertNotEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.getAction());
        }
    }

    @Test
    public void boardHistoryKeepsAClearUntilSixStrokesFollowIt() {
        click(R.id.tablet_button);
        View board = view(R.id.tablet_view);
        int blank = pixel(board, 5, 5);
        stroke(board, 20);
        click(R.id.clear_button);
        // A second clear on a blank board adds no history step; otherwise six undos below would
        // still leave one clear in place.
        click(R.id.clear_button);
        for (int i = 1; i <= 5; i++) {
            stroke(board, 20 + 20 * i);
        }
        for (int i = 0; i < 6; i++) {
            click(R.id.undo_button);
        }
        // five strokes and one clear marker undone: the first stroke is back
        assertNotEquals(blank, pixel(board, 150, 20));
        for (int i = 0; i < 6; i++) {
            click(R.id.redo_button);
        }
        // Redoing all six replays the clear, so the first stroke's row is blank again.
        assertEquals(blank, pixel(board, 150, 20));

        stroke(board, 140);
        for (int i = 0; i < 7; i++) {
            // Seven undos take back every stroke drawn after the clear, including the one at y =
            // 40, and cannot reach back past the clear.
            click(R.id.undo_button);
        }
        // six strokes after the clear: what came before it is dropped
        assertEquals(blank, pixel(board, 150, 20));
        assertEquals(blank, pixel(board, 150, 40));
    }

    @Test
    public void colourBarGivesTheColourUnderTheThumb() {
        click(R.id.tablet_button);
        SeekBarColorView bar = (SeekBarColorView) view(R.id.tablet_color);
        int[] colour = new int[1];
        bar.setOnColorChangerListener(c -> colour[0] = c);
        // 60 px tall and 320 wide: thumb radius 10, a 300 px bar in 7 parts of 42 px
        int[][] cases = {{0, 0xffff0000}, {31, 0xffff007f}, {94, 0xff0000ff}, {319, 0xff000000}};
        for (int[] c : cases) {
            // Each tap is at mid-height. With a 10 px thumb radius, x = 31 is 21 px into the bar's
            // first 42 px part, x = 94 is 84 px in, at the end of the second part, and x = 0 lies
            // before the bar starts.
            Ui.tap(bar, c[0], 30);
            // The listener fires when the bar draws, so each tap is followed by a draw.
            pixel(bar, 0, 0);
            assertEquals(c[1], colour[0]);
        }
        // a relayout keeps the colour picked
        bar.requestLayout();
        Ui.idle(0);
        pixel(bar, 0, 0);
        assertEquals(0xff000000, colour[0]);
    }
}
