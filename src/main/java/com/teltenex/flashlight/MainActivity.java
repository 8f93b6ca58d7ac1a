/*
 * Runs the app's single screen: a FrameLayout of panels, of which showPanel keeps exactly one
 * visible, with the main panel's torch and strobe driving the shared camera's flash and the other
 * panels lighting the screen itself. The clock, police, warning and lantern threads and the
 * battery receiver are handed mHandler, and its callback makes every view change on the main
 * thread. The activity holds each running thread so it can stop it when the user goes back, turns
 * the torch off or the activity is destroyed. Flash changes come either from setFlash or from a
 * flash thread sharing the same Camera.Parameters, and a stopping flash thread is joined before
 * setFlash runs again, so the two never act on the flash at once.
 */
package com.teltenex.flashlight;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.primor.amtzeco.R;
import com.teltenex.flashlight.receiver.BatteryReceiver;
import com.teltenex.flashlight.util.CameraResourse;
import com.teltenex.flashlight.util.FixFlashThread;
import com.teltenex.flashlight.util.LanternDanceActivityThread;
import com.teltenex.flashlight.util.LanternDanceCameraThread;
import com.teltenex.flashlight.util.PoliceThread;
import com.teltenex.flashlight.util.SoundPoliceThread;
import com.teltenex.flashlight.util.TimeThread;
import com.teltenex.flashlight.util.WarningThread;
import com.teltenex.flashlight.widget.CommentDialog;
import com.teltenex.flashlight.widget.FluorescentViewPager;
import com.teltenex.flashlight.widget.SeekBarColorView;
import com.teltenex.flashlight.widget.TabletView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The one activity: the main panel (torch, strobe, clock, battery) and the full-screen panels that
 * its buttons show, all children of one FrameLayout. Every thread's message code comes to mHandler.
 */
public class MainActivity extends Activity
        implements CommentDialog.CommentDialogListener, SeekBar.OnSeekBarChangeListener {
    /**
     * 闪光灯是否亮着; the flash threads flip it with each blink
     */
    public static boolean isView;

    /**
     * 警示灯颜色
     */
    private static final int WARNING_COLOR = 0xffff8f00;
    /**
     * 循环灯颜色
     */
    private static final int[] LANTERN_COLORS = {
            Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE
    };
    /**
     * 荧光灯页面颜色
     */
    private static final int[] FLUORESCENT_COLORS = {0xffffffff, 0xfffff59d, 0xff81d4fa, 0xffa5d6a7};

    /**
     * Parent of every panel; showPanel walks its children, so a panel added to the layout is
     * hidden and shown with the rest.
     */
    private ViewGroup panels;
    private View mainPanel, lightPanel, lightHint, lanternPanel, tabletPanel;
    private TextView timeText, temperatureText, lanternLabel;
    private SeekBar strobeBar, lanternSpeed;
    private TabletView tabletView;
    private CommentDialog commentDialog;
    private BatteryReceiver batteryReceiver;
    private ToneGenerator toneGenerator;
    /**
     * Only used inside mHandler's callback, so it is only touched on the thread that owns the
     * handler's looper and is never shared.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * 相机参数, shared with the flash threads
     */
    private Camera.Parameters parameters;
    /**
     * Given to the camera as its preview target in setFlash; released once, in onDestroy, after
     * the torch is closed.
     */
    private SurfaceTexture surfaceTexture = new SurfaceTexture(0);
    /**
     * 手电是否打开; stays true while the strobe blinks it
     */
    private boolean torchOn;
    /**
     * 下一个警笛音是否为高音
     */
    private boolean highTone;
    /**
     * 警示灯是否亮着
     */
    private boolean warningLit;
    /**
     * 下一个循环灯颜色索引
     */
    private int lanternColor;

    /**
     * Each of these is non-null only while its effect runs. The stop methods null them after
     * asking them to stop, and that null is how the click and seek-bar handlers tell a running
     * effect from an idle one.
     */
    private TimeThread timeThread;
    private FixFlashThread fixFlashThread;
    private PoliceThread policeThread;
    private SoundPoliceThread soundPoliceThread;
    private WarningThread warningThread;
    private LanternDanceCameraThread lanternDanceCameraThread;
    private LanternDanceActivityThread lanternDanceActivityThread;

    /**
     * The Handler is built while the activity is constructed, so it binds to the main looper and
     * this callback can touch views. msg.what picks the change, and the Color cases match the
     * colour's raw int, so a thread sends the colour itself as the code and it goes straight to
     * the background. Unlisted codes are ignored, and returning true keeps the Handler from also
     * calling its own handleMessage.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Formats the current time when the message is handled rather than taking a
                    // time from the message, so a late tick still shows the clock's real value.
                    timeText.setText(timeFormat.format(new Date()));
                    break;
                case 14:
                    // arg1 is already whole degrees. The test's 325 tenths show as 32°C.
                    temperatureText.setText(msg.arg1 + "°C");
                    break;
                case 3:
                case 7:
                    lightHint.setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 6:
                    lightHint.setVisibility(View.INVISIBLE);
                    break;
                case Color.BLUE:
                case Color.BLACK:
                case Color.RED:
                    lightPanel.setBackgroundColor(msg.what);
                    break;
                case 24:
                    // 高低音交替
                    toneGenerator.startTone(highTone ? ToneGenerator.TONE_DTMF_D : ToneGenerator.TONE_DTMF_1, 150);
                    // The flag is never reset, so the siren alternates high and low tones, and a
                    // later police session starts with whichever tone is next.
                    highTone = !highTone;
                    break;
                case 4:
                    // Each tick flips the light, so two ticks make one flash. Code 5 forces the
                    // dark state, so a stopped warning never leaves the panel in the warning
                    // colour.
                    warningLit = !warningLit;
                    lightPanel.setBackgroundColor(warningLit ? WARNING_COLOR : Color.BLACK);
                    break;
                case 5:
                    warningLit = false;
                    lightPanel.setBackgroundColor(Color.BLACK);
                    break;
                case 21:
                    // Post-increment, then modulo over the seven colours: ticks 0 to 6 give RED
                    // through WHITE, and tick 7 is RED again. The counter is kept across lantern
                    // sessions, so a restart carries on the cycle where it stopped.
                    lanternPanel.setBackgroundColor(LANTERN_COLORS[lanternColor++ % LANTERN_COLORS.length]);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        panels = findViewById(R.id.panels);
        mainPanel = findViewById(R.id.main_panel);
        lightPanel = findViewById(R.id.light_panel);
        lightHint = findViewById(R.id.light_hint);
        lanternPanel = findViewById(R.id.lantern_panel);
        tabletPanel = findViewById(R.id.tablet_panel);
        timeText = findViewById(R.id.time_text);
        temperatureText = findViewById(R.id.temperature_text);
        lanternLabel = findViewById(R.id.lantern_label);
        strobeBar = findViewById(R.id.strobe_bar);
        lanternSpeed = findViewById(R.id.lantern_speed);
        tabletView = findViewById(R.id.tablet_view);
        // Both bars report to this activity; onProgressChanged tells them apart by identity.
        strobeBar.setOnSeekBarChangeListener(this);
        lanternSpeed.setOnSeekBarChangeListener(this);
        ((SeekBarColorView) findViewById(R.id.tablet_color))
                .setOnColorChangerListener(color -> tabletView.setPaintColor(color));
        ((FluorescentViewPager) findViewById(R.id.fluorescent_panel)).setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return FLUORESCENT_COLORS.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a plain coloured View built on demand. destroyItem removes that
                // same object, which isViewFromObject matches by identity, so the pager can drop
                // and rebuild pages as it scrolls.
                View page = new View(MainActivity.this);
                page.setBackgroundColor(FLUORESCENT_COLORS[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The activity is the dialog's listener, and it handles the two buttons in
        // commentPositiveClick and commentNegativeClick.
        commentDialog = new CommentDialog(this, android.R.style.Theme_Material_Dialog_NoActionBar, this);
        // Released in onDestroy.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

        batteryReceiver = new BatteryReceiver(this, mHandler, findViewById(R.id.battery_text));
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the last battery state arrives at
        // registration and the battery texts fill in without waiting for a change. Unregistered in
        // onDestroy.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Runs for the activity's whole life; only onDestroy stops it.
        timeThread = new TimeThread(mHandler);
        timeThread.start();
    }

    /**
     * Clicks of every button and panel, set with android:onClick in the layout.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.torch_button:
                // torchOn becomes true only when a camera opened, so a failed open leaves the
                // button off and shows only the Toast.
                if (torchOn) {
                    closeTorch();
                } else if (openCamera() != null) {
                    torchOn = true;
                    // Reads the strobe bar's current position, so a speed set while the torch was
                    // off takes effect at switch-on.
                    applyStrobe();
                }
                break;
            case R.id.police_button:
                // Two threads run together, one for the panel's colours and one for the siren
                // tones; stopScreenLights stops both.
                showPanel(lightPanel);
                policeThread = new PoliceThread(mHandler);
                policeThread.start();
                soundPoliceThread = new SoundPoliceThread(mHandler);
                soundPoliceThread.start();
                break;
            case R.id.warning_button:
                showPanel(lightPanel);
                warningThread = new WarningThread(mHandler);
                warningThread.start();
                break;
            // Tapping the light panel itself leaves it, the same as Back.
            case R.id.light_panel:
                backToMain();
                break;
            case R.id.lantern_button:
                showPanel(lanternPanel);
                break;
            case R.id.lantern_panel:
                // The panel toggles the show; a non-null activity thread marks a running one.
                if (lanternDanceActivityThread == null) {
                    startLantern();
                } else {
                    stopLantern();
                }
                break;
            case R.id.colour_button:
                showPanel(findViewById(R.id.color_panel));
                break;
            case R.id.bulb_button:
                showPanel(findViewById(R.id.bulb_panel));
                break;
            case R.id.fluorescent_button:
                showPanel(findViewById(R.id.fluorescent_panel));
                break;
            case R.id.tablet_button:
                showPanel(tabletPanel);
                break;
            case R.id.undo_button:
                tabletView.makeCanvasReturn();
                break;
            case R.id.redo_button:
                tabletView.makeCanvasRecover();
                break;
            case R.id.clear_button:
                tabletView.makeCanvasEmpty();
                break;
            case R.id.save_button:
                tabletView.makeCanvasSave();
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With the torch on, a strobe move retimes it at once; with the torch off, the bar only
        // stores a value for the next switch-on. setProgress calls from code land here as well.
        if (seekBar == strobeBar && torchOn) {
            applyStrobe();
        } else if (seekBar == lanternSpeed && lanternDanceActivityThread != null) {
            // Both lantern threads get the same interval, so the flash and the screen colours
            // change at one rate.
            lanternDanceCameraThread.setInterval(lanternInterval());
            lanternDanceActivityThread.setInterval(lanternInterval());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onBackPressed() {
        // On the main panel there is nothing to back out of, so Back shows the rating dialog every
        // time; from any other panel it returns to the main one.
        if (mainPanel.getVisibility() == View.VISIBLE) {
            commentDialog.show();
        } else {
            backToMain();
        }
    }

    @Override
    public void commentPositiveClick() {
        // Opens the store page for this app's own package name; the activity keeps running.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        commentDialog.dismiss();
    }

    @Override
    public void commentNegativeClick() {
        commentDialog.dismiss();
        // The negative button is the only way out through Back on the main panel.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Order matters: the flash threads are stopped and joined, and the flash turned off,
        // before the texture and the shared camera they use are released.
        timeThread.setStopRunning();
        stopScreenLights();
        if (torchOn) {
            closeTorch();
        }
        // the preview is stopped by now, as the flash threads' is when they release theirs
        surfaceTexture.release();
        unregisterReceiver(batteryReceiver);
        toneGenerator.release();
        // Released last, after every thread given the camera has been joined by stopStrobe or
        // stopLantern.
        CameraResourse.destoryCamera();
        super.onDestroy();
    }

    /**
     * Shows one panel and hides the others, so the views' own onVisibilityChanged code runs.
     */
    private void showPanel(View panel) {
        // Hidden panels are set INVISIBLE rather than GONE, so they keep their laid-out size while
        // hidden.
        for (int i = 0; i < panels.getChildCount(); i++) {
            View child = panels.getChildAt(i);
            child.setVisibility(child == panel ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void backToMain() {
        stopScreenLights();
        // The board's data is emptied only when leaving the board, so undo after coming back finds
        // no history.
        if (tabletPanel.getVisibility() == View.VISIBLE) {
            tabletView.makeDataEmpty();
        }
        showPanel(mainPanel);
    }

    private void stopScreenLights() {
        // These threads are told to stop but not joined; they only post to mHandler, so a message
        // already queued may still arrive after this returns.
        if (policeThread != null) {
            policeThread.setStopRunning();
            policeThread = null;
        }
        if (soundPoliceThread != null) {
            soundPoliceThread.setStopRunning();
            soundPoliceThread = null;
        }
        if (warningThread != null) {
            warningThread.setStopRunning();
            warningThread = null;
        }
        // The lantern's camera thread must be joined, so it goes through stopLantern.
        if (lanternDanceActivityThread != null) {
            stopLantern();
        }
    }

    /**
     * Opens the shared camera, the second way when the first fails; null, with a Toast, when both
     * fail.
     */
    private Camera openCamera() {
        // The second opener is tried only when the first returns false. The parameters are read
        // fresh on every successful open and are the object setFlash and the flash threads change.
        if (CameraResourse.openCamera() || CameraResourse.openExceptionCamera()) {
            Camera camera = CameraResourse.getCamera();
            parameters = camera.getParameters();
            return camera;
        }
        Toast.makeText(this, R.string.camera_failed, Toast.LENGTH_SHORT).show();
        return null;
    }

    /**
     * Lights the torch steady at strobe 0; above 0 a FixFlashThread blinks it.
     */
    private void applyStrobe() {
        // Example: progress 4 gives 550 - 200 = 350 ms, and 10 gives 50 ms.
        int progress = strobeBar.getProgress();
        // 50 ms at the top of the bar, 500 ms at its bottom
        int time = 550 - 50 * progress;
        if (progress == 0) {
            // The running blink thread is joined first; its last blink ends with the flash off, so
            // the steady torch lit next is not put out behind it.
            stopStrobe();
            setFlash(true);
        } else if (fixFlashThread == null) {
            // The thread is started once per strobe session; later bar moves only retime it, with
            // both values set to the same time.
            fixFlashThread = new FixFlashThread(CameraResourse.getCamera(), parameters, time, time);
            fixFlashThread.start();
        } else {
            fixFlashThread.setInterval(time);
            fixFlashThread.setBrightTime(time);
        }
    }

    private void stopStrobe() {
        // Stopped, then joined, then dropped. A non-null field would make applyStrobe retime a
        // thread that has already ended instead of starting a new one.
        if (fixFlashThread != null) {
            fixFlashThread.setStopRunning();
            waitFor(fixFlashThread);
            fixFlashThread = null;
        }
    }

    private void closeTorch() {
        // The flash is turned off here only after the strobe thread has made its own last change.
        torchOn = false;
        stopStrobe();
        setFlash(false);
    }

    private void setFlash(boolean lit) {
        Camera camera = CameraResourse.getCamera();
        try {
            // Same Parameters object the flash threads use. A failing camera call is only logged,
            // and isView is still set, so it follows the request rather than the hardware.
            parameters.setFlashMode(lit ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            if (lit) {
                // The preview needs a target; this texture is never displayed.
                camera.setPreviewTexture(surfaceTexture);
                // The preview runs only while the torch is lit and is stopped when it goes off, so
                // onDestroy finds it stopped before it releases the texture.
                camera.startPreview();
            } else {
                camera.stopPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isView = lit;
    }

    /**
     * Example: progress 3 gives 1000 - 300 = 700 ms.
     */
    private int lanternInterval() {
        // 1000 ms at the left of the bar, 100 ms at its right
        return 1000 - 100 * lanternSpeed.getProgress();
    }

    private void startLantern() {
        // The torch is closed first, joining any strobe thread, so the lantern's camera thread is
        // the only one changing the flash. openCamera refreshes the shared parameters.
        if (torchOn) {
            closeTorch();
        }
        lanternDanceCameraThread = new LanternDanceCameraThread(openCamera(), parameters, lanternInterval());
        // Both threads are built before either starts, and both get the same starting interval.
        lanternDanceActivityThread = new LanternDanceActivityThread(mHandler, lanternInterval());
        lanternDanceCameraThread.start();
        lanternDanceActivityThread.start();
        lanternLabel.setText(R.string.lantern_stop);
    }

    private void stopLantern() {
        // The screen thread is only told to stop, while the camera thread is joined, so its last
        // blink ends before anything else uses the flash.
        lanternDanceActivityThread.setStopRunning();
        lanternDanceActivityThread = null;
        lanternDanceCameraThread.setStopRunning();
        waitFor(lanternDanceCameraThread);
        lanternDanceCameraThread = null;
        lanternLabel.setText(R.string.lantern_start);
    }

    /**
     * Waits for a flash thread's last blink, which always ends with the flash off, so that the
     * torch is not put out behind the next switch.
     */
    private static void waitFor(Thread thread) {
        try {
            // Blocks the main thread for up to one blink. If interrupted, it only logs and returns
            // without waiting.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
