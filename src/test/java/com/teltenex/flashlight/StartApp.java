/*
 * Renders the main activity once with Robolectric's native graphics and saves the window as a PNG,
 * so the start-up screen can be looked at without a phone. It creates the activity, draws its
 * decor view into a bitmap of the same size, writes the file and finishes the activity.
 */
package com.teltenex.flashlight;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, the host that stands in for the phone, and writes the window
 * to target/screen.png: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // a phone has a DCIM folder; Robolectric's external storage has none
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        // setupActivity takes the activity through create, start and resume and makes it visible,
        // so the decor view is laid out; a zero width or height would make createBitmap throw.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.finish();
    }
}
