/*
 * Adds a brightness gesture to a ViewPager: mostly vertical drags step the host window's screen
 * brightness through a fixed table, and every event still reaches the pager, so page swipes keep
 * working. The down point is recorded, and each large enough move is judged against it. The
 * context must be an Activity, because the constructor casts it to reach the window.
 */
package com.teltenex.flashlight.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;

public class FluorescentViewPager extends ViewPager {

    private PointF downP = new PointF();
    private PointF curP = new PointF();
    private PointF beforeP = new PointF();

    private WindowManager.LayoutParams lp;
    private Context mContext;
    private float bright[] = new float[]{0, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f};
    private int brightLength = bright.length;
    private int brightPoint = 0;


    public FluorescentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        lp = ((Activity) mContext).getWindow().getAttributes();
    }

    public FluorescentViewPager(Context context) {
        this(context, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        curP.x = event.getX();
        curP.y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // Only a move of 80 px across or 55 px vertically from the last accepted point counts,
            // so small jitter is ignored.
            if (Math.abs(curP.x - beforeP.x) >= 80 || Math.abs(curP.y - beforeP.y) >= 55) {

                float disX = curP.x - downP.x;
                float disY = curP.y - downP.y;

                // The angle is taken from the down point: dx 30 and dy 100 give about 73 degrees,
                // which changes brightness, while dx 100 and dy 30 give about 17, which does not.
                double angle = Math.atan2(Math.abs(disY), Math.abs(disX)) * 180.0d / Math.PI;
                if (Math.abs(angle) > 45.0d) {
                    float dy = curP.y - beforeP.y;
                    if (dy > 0) { //向下滑动
                        // Each full 55 px downward lowers the index: dy 120 gives 2, so index 5
                        // becomes 3, and the result is floored at 0.
                        brightPoint -= (int) (dy / 55) % brightLength;
                        if (brightPoint < 0) {
                            brightPoint = 0;
                        }
                    } else {//向上滑动
                        // Here dy is negative, so subtracting raises the index: dy -120 truncates
                        // to -2 and adds 2, capped at the last entry.
                        brightPoint -= (int) (dy / 55);
                        if (brightPoint > brightLength - 1) {
                            brightPoint = brightLength - 1;
                        }
                    }
                    lp.screenBrightness = bright[brightPoint];
                    ((Activity) mContext).getWindow().setAttributes(lp);
                }
                beforeP.x = curP.x;
                beforeP.y = curP.y;
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downP.x = event.getX();
            downP.y = event.getY();
            beforeP.x = curP.x;
            beforeP.y = curP.y;
        }

        return super.onTouchEvent(event);
    }


}
