/*
 * Full-screen swipe control that recolors its own background and overrides the hosting window's
 * screen brightness. At construction, checkSetting reads the system brightness setting, snaps it
 * to one of the eleven levels in bright, and keeps the Activity window's attributes in lp.
 * onFinishInflate then takes the second child as the view whose alpha follows that level.
 * Horizontal swipes step colorPoint through colors and animate the background toward the new
 * color, while vertical swipes step brightPoint and push it to both the window and that child's
 * alpha. Becoming visible re-reads the system setting and reapplies it.
 */
package com.teltenex.flashlight.widget;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class BuibColorBright extends FrameLayout {
    /**
     * Where the current gesture went down; used only to decide whether the whole gesture is
     * horizontal or vertical.
     */
    private PointF downP = new PointF();
    private PointF curP = new PointF();
    /**
     * Position at the last accepted step; step sizes are measured from here, so each move event
     * counts only the distance gained since the previous step.
     */
    private PointF beforeP = new PointF();
    // 色彩索引
    private int colorPoint = 0;
    // 颜色数组
    private int[] colors = {
            0xff8000ff, 0xff0000ff, 0xff008000, 0xff87ceeb,
            0xff00ffff, 0xff00ff00, 0xffffff00, 0xfffafad2,
            0xffffd700, 0xffffd700, 0xffffa500, 0xffff4500,
            0xffff0000, 0xff9400d3
    };
    /**
     * colorPoint is kept in 0 to colorLength - 1 by the wrap-around in onTouchEvent.
     */
    private int colorLength = colors.length;
    // 亮度等级
    private float[] bright = {0.00f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f};
    /**
     * Index of the color the background was last animated toward; a swipe that lands on the same
     * index starts no animation.
     */
    private int beforePoint = 0;
    /**
     * Index into bright, clamped to 0..10 by onTouchEvent and set by calculator from the system
     * setting.
     */
    private int brightPoint = 0;
    private int brightLength = bright.length;
    private View changeView;
    private Context mContext;

    /**
     * 显示的亮度
     */
    private int currentBright;

    public BuibColorBright(Context context) {
        this(context, null);
    }

    public BuibColorBright(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BuibColorBright(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs here so that mContext, lp and brightPoint are ready before the first touch or
        // visibility change; the context is cast to Activity, so it has to be one.
        checkSetting(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout has to give this view at least two children; the one at index 1 is dimmed to
        // match the brightness level.
        changeView = getChildAt(1);
        changeView.setAlpha(bright[brightPoint]);
    }

    /**
     * Null until the first color change; whether it is null decides if the next animation starts
     * from the array color or from animatedValue.
     */
    private ValueAnimator colorAnim;
    private int animatedValue;
    private WindowManager.LayoutParams lp;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 该函数是当前View监听的事件回调，有downX DownY moveX moveY等属性
        curP.x = event.getX();
        curP.y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Steps only after the finger has travelled 80 px horizontally or 55 px vertically
            // since beforeP, so small jitter is ignored.
            if (Math.abs(curP.x - beforeP.x) >= 80 || Math.abs(curP.y - beforeP.y) >= 55) {
                // 横向滑动
                float levelX = curP.x - downP.x;
                float verticalY = curP.y - downP.y;
                // The angle is taken from the down point, so the slope of the whole gesture, not
                // of this step, picks the axis; 45 degrees or less counts as horizontal.
                double angle = Math.atan2(Math.abs(verticalY), Math.abs(levelX)) * 180 / Math.PI;
                if (Math.abs(angle) <= 45) {
                    levelX = curP.x - beforeP.x;
                    // Each full 80 px is one color step, wrapped past the end: with 14 colors,
                    // colorPoint 13 and a 170 px move give 13 + 2 = 15, and 15 % 14 = 1.
                    if (levelX > 0) {
                        // 向坐标轴大值滑动
                        colorPoint += (int) (levelX / 80) % colorLength;
                        if (colorPoint > colorLength - 1) {
                            colorPoint %= colorLength;
                        }
                    } else {
                        // 向坐标轴小值滑动
                        colorPoint += (int) (levelX / 80) % colorLength;
                        // The cast truncates toward zero, so a -90 px move gives -1; from
                        // colorPoint 0 that is -1, wrapped to 13.
                        if (colorPoint < 0) {
                            colorPoint += colorLength;
                        }
                    }
                    // 开始色彩变换
                    if (colorPoint != beforePoint) {
                        // An existing animation is cancelled and the new one starts from
                        // animatedValue, the last color it produced, so an interrupted fade
                        // continues from its midpoint instead of jumping.
                        if (colorAnim != null) {
                            // 重新生成动画，将当先变化到一半的颜色作为初始颜色值
                            colorAnim.cancel();
                            colorAnim = ObjectAnimator.ofInt(this, "backgroundColor", animatedValue, colors[colorPoint]);
                            colorAnim.setDuration(1500);
                            // 设置ArgbEvaluator用于颜色数之间的计算
                            colorAnim.setEvaluator(new ArgbEvaluator());
                            colorAnim.setRepeatCount(0);
                            colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    // ArgbEvaluator yields packed ARGB ints, so this value can
                                    // serve as the start color of a later animation.
                                    animatedValue = (int) animation.getAnimatedValue();
                                }
                            });
                            colorAnim.start();
                            beforePoint = colorPoint;
                        } else {
                            // On the first change nothing has animated yet, so the fade starts
                            // from the array color at beforePoint.
                            colorAnim = ObjectAnimator.ofInt(this, "backgroundColor", colors[beforePoint], colors[colorPoint]);
                            colorAnim.setDuration(1500);
                            // 设置ArgbEvaluator用于颜色数之间的计算
                            colorAnim.setEvaluator(new ArgbEvaluator());
                            colorAnim.setRepeatCount(0);
                            colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    animatedValue = (int) animation.getAnimatedValue();
                                }
                            });
                            colorAnim.start();
                            beforePoint = colorPoint;
                        }
                    }
                } else {
                    // 纵向滑动
                    verticalY = curP.y - beforeP.y;
                    // Screen y grows downward, so dragging down dims. From brightPoint 5, a 120 px
                    // drag down loses 2 levels to 3, while a 120 px drag up gives -2 and raises it
                    // to 7.
                    if (verticalY > 0) {
                        // 向坐标轴大值滑动
                        brightPoint -= (int) (verticalY / 55) % brightLength;
                        if (brightPoint < 0) {
                            brightPoint = 0;
                        }
                    } else {
                        // 向坐标轴小值滑动
                        brightPoint -= (int) (verticalY / 55);
                        if (brightPoint > brightLength - 1) {
                            brightPoint = brightLength - 1;
                        }
                    }
                    // A screenBrightness from 0.0 to 1.0 overrides brightness for this window
                    // only; the system setting stays as it was.
                    lp.screenBrightness = bright[brightPoint];
                    // refresh current color alpha
                    changeView.setAlpha(bright[brightPoint]);
                    ((Activity) mContext).getWindow().setAttributes(lp);
                }
                // 记录当前响应的值
                beforeP.x = curP.x;
                beforeP.y = curP.y;
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // On down, downP and beforeP both become the touch point, since curP was just set from
            // the same event.
            downP.x = event.getX();
            downP.y = event.getY();
            beforeP.x = curP.x;
            beforeP.y = curP.y;
        }
        // Returning true consumes ACTION_DOWN, which is what lets the later MOVE events reach this
        // view.
        return true;
    }


    /**
     * On becoming visible, the window brightness is reset from the current system setting,
     * dropping any level chosen by swiping before the view was hidden.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // visibility == 0代表可见 == 4代表隐藏
        if (visibility == 0) {
            // refresh brightness
            currentBright = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
            calculator();
            // refresh current color alpha
            changeView.setAlpha(bright[brightPoint]);
            lp.screenBrightness = bright[brightPoint];
            ((Activity) mContext).getWindow().setAttributes(lp);
        }
    }

    public void checkSetting(Context context) {
        mContext = context;
        // A missing setting falls back to 255, which calculator maps to level 10.
        currentBright = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        calculator();
        // 获取当前window的属性。WindowManager.LayoutParams extends ViewGroup.LayoutParams，所以前者具备后者的所有属性
        lp = ((Activity) mContext).getWindow().getAttributes();
    }

    /**
     * Rounds currentBright / 255 to the nearest tenth: 128 gives 0.502, below 0.55, so level 5; 12
     * gives 0.047, level 0; 255 or more gives level 10.
     */
    public void calculator() {
        float point = ((float) currentBright) / 255;
        if (point < 0.05f) {
            // 0%
            brightPoint = 0;
        } else if (point < 0.15f) {
            // 10%
            brightPoint = 1;
        } else if (point < 0.25f) {
            // 20%
            brightPoint = 2;
        } else if (point < 0.35f) {
            // 30%
            brightPoint = 3;
        } else if (point < 0.45f) {
            // 40%
            brightPoint = 4;
        } else if (point < 0.55f) {
            // 50%
            brightPoint = 5;
        } else if (point < 0.65f) {
            // 60%
            brightPoint = 6;
        } else if (point < 0.75f) {
            // 70%
            brightPoint = 7;
        } else if (point < 0.85f) {
            // 80%
            brightPoint = 8;
        } else if (point < 0.95f) {
            // 90%
            brightPoint = 9;
        } else {
            // 100%
            brightPoint = 10;
        }
    }
}
