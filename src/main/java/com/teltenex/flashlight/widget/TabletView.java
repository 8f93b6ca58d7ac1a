/*
 * A finger-painting board. Each stroke is built as a smoothed Path and drawn straight into an
 * offscreen bitmap that onDraw copies to the screen, so the bitmap is what is shown and saved.
 * Finished strokes go into an undo list in which a null entry marks a clear. Undo moves the last
 * entry to a redo list and repaints by replaying the rest, while redo draws a single entry back on
 * top. The bitmap is created in the first onMeasure, before touches or the public methods can use
 * it.
 */
package com.teltenex.flashlight.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.teltenex.flashlight.bean.DrawPath;
import com.primor.amtzeco.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TabletView extends View {

    private Paint mPaint, mBitmapPaint;
    private Path mPath;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private float previousX, previousY;
    /**
     * This is set once the bitmap exists, so later measure passes, even at a new size, keep the
     * drawing.
     */
    private boolean initData;
    private ArrayList<DrawPath> savePath;
    private ArrayList<DrawPath> deletePath;

    public TabletView(Context context) {
        this(context, null);
    }

    public TabletView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public TabletView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        mPaint.setStrokeWidth((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        savePath = new ArrayList<>();
        deletePath = new ArrayList<>();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                previousX = x;
                previousY = y;
                mPath = new Path();
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - previousX);
                float dy = Math.abs(y - previousY);
                // Moves under 3 px in both directions are skipped, which keeps the curve from
                // collecting tiny segments.
                if (dx >= 3 || dy >= 3) {
                    float cX = (previousX + x) / 2;
                    float cY = (previousY + y) / 2;
                    // The last point becomes the control point and the midpoint the end point, so
                    // consecutive pieces join smoothly: a move from (0,0) to (10,0) ends the curve
                    // at (5,0).
                    mPath.quadTo(previousX, previousY, cX, cY);
                    previousX = x;
                    previousY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                DrawPath dp = new DrawPath();
                dp.path = mPath;
                // The paint is copied so that a later setPaintColor does not change how this
                // stroke is replayed after an undo.
                dp.paint = new Paint(mPaint);
                savePath.add(dp);
                // drop history before a clear marker once enough strokes follow it
                int size = savePath.size();
                for (int i = 0; i < size; i++) {
                    DrawPath temp = savePath.get(i);
                    // For example, [s1, s2, clear, s3..s7] has 6 entries from the marker onward
                    // and is kept. After s8 there are 7, so s1 and s2 are dropped and the marker
                    // moves to the front.
                    if (temp == null && size - i > 6) {
                        for (int j = 0; j < i; j++) {
                            savePath.remove(0);
                        }
                        i = 0;
                        size = savePath.size();
                    }
                }
                deletePath.clear();
                break;
        }

        // This runs for every action and redraws the whole current path into the bitmap, so the
        // stroke shows while the finger is still down.
        mCanvas.drawPath(mPath, mPaint);
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int viewHeight = getMeasuredHeight();
        int viewWidth = getMeasuredWidth();
        if (!initData) {
            mBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
            mCanvas = new Canvas(mBitmap);
            mCanvas.drawColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            initData = true;
        }
    }

    /**
     * Wipes the board and both lists, so nothing can be undone or redone afterwards.
     */
    public void makeDataEmpty() {
        mCanvas.drawColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        savePath.clear();
        deletePath.clear();
        invalidate();
    }

    public void makeCanvasEmpty() {
        mCanvas.drawColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        // a null entry marks a canvas clear in the history
        int size = savePath.size();
        if (size > 0) {
            // A marker is added only after a stroke, so repeated clears leave a single marker, and
            // in that case the redo list is kept. With an empty history, only the redo list is
            // cleared.
            if (savePath.get(size - 1) != null) {
                savePath.add(null);
                deletePath.clear();
            }
        } else {
            deletePath.clear();
        }

        invalidate();
    }

    public void makeCanvasReturn() {
        if (savePath != null) {
            int size = savePath.size();
            if (size > 0) {
                // Undo repaints from scratch. For [s1, clear, s2], undo drops s2 and shows a blank
                // board, because the replayed marker wipes s1; undoing again removes the marker,
                // and s1 reappears.
                mCanvas.drawColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                DrawPath drawPath = savePath.get(size - 1);
                deletePath.add(drawPath);
                savePath.remove(size - 1);
                for (DrawPath temp: savePath) {
                    if (temp != null) {
                        mCanvas.drawPath(temp.path, temp.paint);
                    } else {
                        mCanvas.drawColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    }

                }
                invalidate();
            }
        }
    }

    public void makeCanvasRecover() {
        if (deletePath != null) {
            int size = deletePath.size();
            if (size > 0) {
                DrawPath drawPath = deletePath.get(size - 1);
                savePath.add(drawPath);
                deletePath.remove(size - 1);
                // The bitmap already shows the state before this entry, so drawing only this
                // entry, or clearing for a marker, is enough.
                if (drawPath != null) {
                    mCanvas.drawPath(drawPath.path, drawPath.paint);
                } else {
                    mCanvas.drawColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                }
                invalidate();
            }
        }
    }

    public void makeCanvasSave() {
        String sdCardDir = Environment.getExternalStorageDirectory() + "/DCIM";
        File appDir = new File(sdCardDir, "FlashLight");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = "light" + System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // At quality 100, a false result is turned into an IOException so the failure path
            // below handles it as well.
            if (!mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("JPEG not written: " + file);
            }
            fos.flush();
        } catch (IOException e) {
            // the drawing stays on the board and the user is told
            e.printStackTrace();
            Toast.makeText(getContext(), R.string.save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The board is cleared only after a successful write, through makeCanvasEmpty so the
        // strokes can still be undone, and the media scanner is then told about the file.
        makeCanvasEmpty();
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        getContext().sendBroadcast(intent);
    }

    public void setPaintColor(int color) {
        // The new colour applies to strokes drawn from now on; finished strokes keep their own
        // copy of the paint.
        mPaint.setColor(color);
    }
}
