/*
 * Lets a drag over this layout change the host window's screen brightness. Mostly vertical moves,
 * judged against the touch-down point and taken in steps of 80 px across or 55 px vertically, move
 * an index through eleven levels from 0 to 1, and that level is written to the window. On release,
 * a finger that ended more than 20 px from where it went down clears the pressed state of the
 * second child and swallows the event. Shorter gestures go to the normal RelativeLayout handling.
 * The context must be an Activity.
 */
package com.teltenex.flashlight.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class LanternDanceView extends RelativeLayout {

    private PointF downP = new PointF();
    private PointF curP = new PointF();
    private PointF beforeP = new PointF();

    private WindowManager.LayoutParams lp;
    private Context mContext;
    private float bright[] = new float[]{0, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f};
    private int brightLength = bright.length;
    private int brightPoint = 0;

    public LanternDanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Only the three-argument constructor reads the window attributes, and the other two
        // delegate here, so every instance gets them.
        lp = ((Activity) mContext).getWindow().getAttributes();
    }

    public LanternDanceView(Context context) {
        this(context, null);
    }

    public LanternDanceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        curP.x = event.getX();
        curP.y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (Math.abs(curP.x - beforeP.x) >= 80 || Math.abs(curP.y - beforeP.y) >= 55) {

                float disX = curP.x - downP.x;
                float disY = curP.y - downP.y;

                double angle = Math.atan2(Math.abs(disY), Math.abs(disX)) * 180.0d / Math.PI;
                if (Math.abs(angle) > 45.0d) {
                    float dy = curP.y - beforeP.y;
                    if (dy > 0) { //向下滑动
                        // Downward drags subtract whole 55 px steps, so dy 110 lowers the index by
                        // 2; upward drags add them back through the negative dy below.
                        brightPoint -= (int) (dy / 55) % brightLength;
                        if (brightPoint < 0) {
                            brightPoint = 0;
                        }
                    } else {//向上滑动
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
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A release more than 20 px from the down point is treated as a drag rather than a
            // tap. The second child, which must exist, is unpressed, and true is returned so the
            // layout's own handling never sees this up.
            if (!isInCircle(Math.round(curP.x), Math.round(curP.y), Math.round(downP.x), Math.round(downP.y), 20)) {
                getChildAt(1).setPressed(false);
                return true;
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * 判断当前手指触碰点和原点之间的关系
     *
     * @param pX     当前X坐标
     * @param pY     当前Y坐标
     * @param sX     原点X坐标
     * @param sY     原点Y坐标
     * @param radius 圆圈半径
     * @return true在圆圈内
     */
    private boolean isInCircle(int pX, int pY, int sX, int sY, int radius) {

        int dX, dY, dZ;

        dX = Math.abs(pX - sX);
        dY = Math.abs(pY - sY);

        //Math.sqrt开平方根 Math.pow求幂指数的函数
        dZ = (int) Math.sqrt(Math.pow(dX, 2) + Math.pow(dY, 2));
        // The distance is truncated to an int before the comparison: dx 15 and dy 15 give 21.2, so
        // 21, which is outside a radius of 20, while dx 12 and dy 16 give exactly 20 and count as
        // inside.
        return dZ <= radius;
    }
}
