/*
 * Draws a horizontal gradient bar of eight fixed colours with a round thumb under the finger, and
 * reports the colour at the thumb. onMeasure derives the geometry from the view's size. Touches
 * move and clamp the thumb offset and request a redraw. Once a touch has switched the mode to
 * seek, onDraw interpolates the colour at the thumb, paints the thumb in it and hands it to the
 * listener.
 */
package com.teltenex.flashlight.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SeekBarColorView extends View {

    public interface ColorChangeListener {
        void colorChange(int color);
    }

    private Paint thumbPaint = new Paint();

    /**
     * These are the gradient stops, spread evenly along the bar, and the same table drives
     * getCurrentColor, so the reported colour follows the drawn bar.
     */
    private static final int[] COLORS = {0xffff0000, 0xffff00ff, 0xff0000ff, 0xff00ffff, 0xff00ff00, 0xffffff00,
                                            0xffffffff, 0xff000000};

    private static final int STATUS_INIT = 0;

    private static final int STATUS_SEEK = 1;

    /**
     * The flag is static, so it is shared: each new instance resets it to init in its constructor,
     * and a down on any instance switches every instance to seek.
     */
    private static int STATUS;

    private int barHeight;

    private int barStartX;

    private int barStartY;

    private int barWidth;

    private int thumbRadius;

    private int currentThumbOffset;

    private int currentColor = COLORS[0];

    private ColorChangeListener colorChangeListener;

    public SeekBarColorView(Context context) {
        this(context, null);
    }

    public SeekBarColorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarColorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        STATUS = STATUS_INIT;
        invalidate();
    }

    public void setOnColorChangerListener(ColorChangeListener colorChangerListener) {
        colorChangeListener = colorChangerListener;
    }

    /**
     * Values set here are replaced by onMeasure at the next measure pass.
     */
    public void setHeight(int h) {
        thumbRadius = barHeight = h / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        // For height 60 and width 300, the radius is 10, the bar is 10 tall and runs from x 10 to
        // 290, and the thumb centre is kept between 10 and 290, so the first layout moves the
        // unset offset from 0 to the left end.
        thumbRadius = height / 3 / 2;
        barHeight = thumbRadius;
        barWidth = width - thumbRadius * 2;
        barStartX = thumbRadius;
        barStartY = thumbRadius - barHeight / 2;
        // a relayout keeps the thumb, and so the colour, that the user picked
        currentThumbOffset = Math.max(thumbRadius, Math.min(currentThumbOffset, barWidth + thumbRadius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (STATUS) {
            case STATUS_INIT :
                drawBar(canvas);
                drawThumb(canvas);
                break;
            case STATUS_SEEK :
                drawBar(canvas);
                // In seek mode the colour is recomputed and the listener is called on every
                // redraw, not only after touches. In init mode the thumb shows the first colour
                // and nothing is reported.
                currentColor = getCurrentColor();
                drawThumb(canvas);
                if (colorChangeListener != null) {
                    colorChangeListener.colorChange(currentColor);
                }
                break;
            default:
                break;
        }
        super.onDraw(canvas);
    }

    private void drawBar(Canvas canvas) {
        Paint barPaint = new Paint();
        barPaint.setShader(new LinearGradient(barStartX, barStartY + barHeight / 2, barStartX + barWidth, barStartY + barHeight / 2,
                COLORS, null, Shader.TileMode.CLAMP));
        // The bar sits 2 to 3 bar heights below barStartY, centred on the thumb rect: for radius
        // 10 the bar spans y 25 to 35 and the thumb 20 to 40.
        canvas.drawRect(new Rect(barStartX, barStartY + barHeight * 2, barStartX + barWidth, barStartY + barHeight * 3), barPaint);
    }

    private void drawThumb(Canvas canvas) {
        thumbPaint.setColor(currentColor);
        canvas.drawOval(getThumbRect(), thumbPaint);
    }

    private RectF getThumbRect() {
        return new RectF(currentThumbOffset - thumbRadius, barHeight * 2, currentThumbOffset + thumbRadius, thumbRadius * 2 + barHeight * 2);
    }

    private int ave(int s, int t, int unit, int step) {
        // Linear interpolation in integers that truncates toward zero: from 255 to 0 at step 20 of
        // 40 gives 255 - 127 = 128.
        return s + (t - s) * step / unit;
    }

    private int getCurrentColor() {
        int unit = barWidth / (COLORS.length - 1);

        int position = currentThumbOffset - thumbRadius;

        // With barWidth 280 each of the seven segments is 40 px. Offset 70 gives position 60,
        // which is segment 1 at step 20, halfway from the second colour to the third. At the right
        // end, position 280 gives segment 7 and so the last colour.
        int i = position / unit;
        int step = position % unit;

        int result;
        if (i >= COLORS.length - 1) {
            result = COLORS[COLORS.length - 1];
        } else {
            int c0 = COLORS[i];
            int c1 = COLORS[i + 1];

            int a = ave(Color.alpha(c0), Color.alpha(c1), unit, step);
            int r = ave(Color.red(c0), Color.red(c1), unit, step);
            int g = ave(Color.green(c0), Color.green(c1), unit, step);
            int b = ave(Color.blue(c0), Color.blue(c1), unit, step);
            result = Color.argb(a, r, g, b);
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                currentThumbOffset = (int) event.getX();
                if (currentThumbOffset <= thumbRadius) {
                    currentThumbOffset = thumbRadius;
                }
                if (currentThumbOffset >= barWidth + thumbRadius) {
                    currentThumbOffset = barWidth + thumbRadius;
                }
                STATUS = STATUS_SEEK;
                break;
            case MotionEvent.ACTION_MOVE :
                currentThumbOffset = (int) event.getX();
                if (currentThumbOffset <= thumbRadius) {
                    currentThumbOffset = thumbRadius;
                }
                if (currentThumbOffset >= barWidth + thumbRadius) {
                    currentThumbOffset = barWidth + thumbRadius;
                }
                break;
            default:
                break;
        }
        // Redraws only the thumb's area at its new offset, and returning true keeps the following
        // move events coming to this view.
        invalidate(currentThumbOffset - thumbRadius, barHeight * 2, currentThumbOffset + thumbRadius, thumbRadius * 2 + barHeight * 2);
        return true;
    }

}
