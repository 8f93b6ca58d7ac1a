/*
 * Full-screen view that combines swipe gestures with tap-spawned translucent circles called bulbs.
 * Horizontal swipes cross-fade the background between drawable resources, at most once per 2000
 * ms, and vertical swipes step the window brightness. A tap, whether real or synthesized by
 * message 2 on mHandler, either pops the bulb under it or adds a new one to list. refresh then
 * animates list and disappear every 50 ms through message 0, moving grown bulbs to fixList, which
 * message 1 drifts and bounces inside the view. A BulbMoveThread holding mHandler is started when
 * the view becomes visible or is attached while visible, and is stopped when the view is hidden or
 * detached.
 */
package com.teltenex.flashlight.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.teltenex.flashlight.bean.BulbBean;
import com.teltenex.flashlight.util.BulbMoveThread;
import com.primor.amtzeco.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ColorBrightView extends FrameLayout {
    private PointF downP = new PointF();
    private PointF curP = new PointF();
    /**
     * Position at the last accepted swipe step; deltas are measured from here, while the angle
     * uses downP.
     */
    private PointF beforeP = new PointF();
    // 色彩索引
    private int colorPoint = 0;
    // 颜色数组
    private int[] colors = {
            R.drawable.color_three, R.drawable.color_five, R.drawable.color_four, R.drawable.color_six
            , R.drawable.color_seven, R.drawable.color_eight, R.drawable.color_one, R.drawable.color_two
    };
    private int colorLength = colors.length;
    // 亮度等级
    private float[] bright = {0.00f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f};
    /**
     * Index of the drawable currently shown; a throttled swipe resets colorPoint back to it.
     */
    private int beforePoint = 0;
    private int brightPoint = 0;
    private int brightLength = bright.length;
    private Context mContext;
    /**
     * 显示的亮度
     */
    private int currentBright;
    /**
     * 窗口属性
     */
    private WindowManager.LayoutParams lp;
    /**
     * 上次色彩变换时间
     */
    private long currentTime;

    /**
     * 动画用的画笔
     */
    private Paint mPaint;
    /**
     * 是否需要开始刷新bulb
     */
    private boolean start;
    /**
     * 当前屏幕宽度高度
     */
    private int screenWidth;
    /**
     * Both values come from onMeasure, so they are this view's measured size, used for bulb
     * radius, bounce edges and random tap points.
     */
    private int screenHeight;
    /**
     * bulb移动线程
     */
    private BulbMoveThread bulbMoveThread;

    /**
     * Bulbs still springing open after a tap; refresh grows them past their radius, shrinks them
     * back and then moves them to fixList.
     */
    private List<BulbBean> list = null;
    /**
     * Bulbs at rest size; only these drift in message 1.
     */
    private List<BulbBean> fixList = null;
    /**
     * Popped bulbs, shrinking by 5 px per refresh until removed.
     */
    private List<BulbBean> disappear = null;

    /**
     * The gradient shader is built on the first measure only, so it spans the first measured size.
     */
    private boolean firstMeasure = true;

    public ColorBrightView(Context context) {
        this(context, null);
    }

    public ColorBrightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorBrightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkSetting(context);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // visibility == 0代表可见 == 4 8代表隐藏
        switch (visibility) {
            // On becoming visible, brightness is reapplied from the system setting and the drift
            // thread is started unless one exists.
            case View.VISIBLE:
                // refresh brightness
                currentBright = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
                calculator();
                lp.screenBrightness = bright[brightPoint];
                ((Activity) mContext).getWindow().setAttributes(lp);
                if (null == bulbMoveThread) {
                    bulbMoveThread = new BulbMoveThread(mHandler);
                    bulbMoveThread.start();
                }
                break;
            // Pending synthetic taps are dropped and all bulbs cleared, so nothing is added while
            // the view is hidden.
            case View.INVISIBLE:
                mHandler.removeMessages(2);
                list.clear();
                fixList.clear();
                disappear.clear();
                if (null != bulbMoveThread) {
                    bulbMoveThread.setStopRunning();
                    bulbMoveThread = null;
                }
                break;
            // Same as INVISIBLE, plus invalidate, so that the next draw has no bulbs.
            case View.GONE:
                if (null != bulbMoveThread) {
                    bulbMoveThread.setStopRunning();
                    bulbMoveThread = null;
                }
                mHandler.removeMessages(2);
                list.clear();
                fixList.clear();
                disappear.clear();
                invalidate();
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 该函数是当前View监听的事件回调，有downX DownY moveX moveY等属性
        curP.x = event.getX();
        curP.y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A step needs 75 px horizontally or 55 px vertically since beforeP; the axis comes
            // from the whole gesture's angle from downP, with 45 degrees or less being horizontal.
            if (Math.abs(curP.x - beforeP.x) >= 75 || Math.abs(curP.y - beforeP.y) >= 55) {
                // 横向滑动
                float levelX = curP.x - downP.x;
                float verticalY = curP.y - downP.y;
                double angle = Math.atan2(Math.abs(verticalY), Math.abs(levelX)) * 180 / Math.PI;
                if (Math.abs(angle) <= 45) {
                    levelX = curP.x - beforeP.x;
                    // With 8 drawables, colorPoint 7 and a 160 px move give 7 + 2 = 9, wrapped to
                    // 1; a -80 px move from 0 gives -1, wrapped to 7.
                    if (levelX > 0) {
                        // 向坐标轴大值滑动
                        colorPoint += (int) (levelX / 75) % colorLength;
                        if (colorPoint > colorLength - 1) {
                            colorPoint %= colorLength;
                        }
                    } else {
                        // 向坐标轴小值滑动
                        colorPoint += (int) (levelX / 75) % colorLength;
                        if (colorPoint < 0) {
                            colorPoint += colorLength;
                        }
                    }
                    // 开始色彩变换
                    if (colorPoint != beforePoint) {
                        // 2秒内只允许一次色彩变换
                        if (currentTime + 2000 < System.currentTimeMillis()) {
                            // currentTime starts at 0, so the first swipe always passes; any swipe
                            // within 2000 ms of the last change falls to the else branch.
                            currentTime = System.currentTimeMillis();
                            // Layer 0 is the drawable last shown and layer 1 the new one;
                            // startTransition fades from the first to the second over 2000 ms, the
                            // same span as the throttle.
                            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                                    ContextCompat.getDrawable(getContext(), colors[beforePoint]),
                                    ContextCompat.getDrawable(getContext(), colors[colorPoint])});
                            // setBackground exists from API 16; older versions use
                            // setBackgroundDrawable.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                setBackground(transitionDrawable);
                            } else {
                                setBackgroundDrawable(transitionDrawable);
                            }
                            // Cross-fade makes the first layer fade out while the second fades in,
                            // instead of the second simply drawing over it.
                            transitionDrawable.setCrossFadeEnabled(true);
                            transitionDrawable.startTransition(2000);
                            beforePoint = colorPoint;
                        } else {
                            // A throttled swipe is discarded, so the next accepted step counts
                            // from the color actually shown.
                            colorPoint = beforePoint;
                        }
                    }
                } else {
                    // 纵向滑动
                    verticalY = curP.y - beforeP.y;
                    // Dragging down 110 px lowers brightPoint by 2, clamped at 0, and dragging up
                    // raises it, clamped at 10; unlike the color path, this is not throttled.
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
                    lp.screenBrightness = bright[brightPoint];
                    ((Activity) mContext).getWindow().setAttributes(lp);
                }
                // 记录当前响应的值
                beforeP.x = curP.x;
                beforeP.y = curP.y;
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // On down, downP and beforeP both become the touch point, since curP was just set from
            // this event.
            downP.x = event.getX();
            downP.y = event.getY();
            beforeP.x = curP.x;
            beforeP.y = curP.y;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // 点击屏幕一段距离内进行粘性处理
            if (isInCircle(Math.round(curP.x), Math.round(curP.y), Math.round(downP.x), Math.round(downP.y), 20)) {
                //生成一个对象
                BulbBean bulbBean = new BulbBean();
                //生成一个普通对象，用来生成随机数
                Random random = new Random();
                //确定bulb半径
                int fixRadius = (int) (screenWidth * 0.05);
                // A release within 20 px of the down point counts as a tap. Radius is 3 to 4 times
                // 5% of the width: at 1080 px, fixRadius is 54 and radius falls in 162..215.
                bulbBean.radius = random.nextInt(fixRadius) + fixRadius * 3;
                // 保证bulb移动
                while (bulbBean.moveX == 0 && bulbBean.moveY == 0) {
                    // Each axis gets -1, 0 or 1, and the loop draws again until at least one is
                    // non-zero, so the bulb can drift.
                    bulbBean.moveX = random.nextInt(3) - 1;
                    bulbBean.moveY = random.nextInt(3) - 1;
                }
                // The bulb overshoots its radius by 20% before settling: a radius of 180 gives a
                // radiusSpring of 36.
                bulbBean.radiusSpring = (int) (bulbBean.radius * 0.2);
                // Starts at zero, so refresh grows it from nothing.
                bulbBean.nowRandius = 0;
                bulbBean.x = (int)event.getX();
                bulbBean.y = (int)event.getY();
                // 将数据去重
                boolean joinFlag = true;
                //如果集合中没有data，则代表刷新已停止
                if (list.size() == 0 && disappear.size() == 0) {
                    // Empty list and disappear mean the 50 ms refresh loop has stopped, so this
                    // tap has to restart it.
                    start = true;
                }
                // 判断所在点是否在其余中未消失的bulb圈中
                for (int i = 0; i < list.size(); i++) {
                    BulbBean temp = list.get(i);
                    // A tap inside a growing bulb's current radius pops it: the bulb grows 20 px,
                    // moves to disappear to shrink away, and no new bulb is added.
                    boolean isExist = isInCircle(bulbBean.x, bulbBean.y, temp.x, temp.y, (int) temp.nowRandius);
                    if (isExist) {
                        // 存在要处理的bulb数据
                        joinFlag = false;
                        // 存在，则增大当前bulb圈
                        temp.nowRandius += 20;
                        disappear.add(temp);
                        // The break limits a tap to one popped bulb and stops the loop before it
                        // reads a shifted index.
                        list.remove(i);
                        break;
                    }
                }
                // 静止状态的bulb集合
                if (joinFlag) {
                    // Settled bulbs are checked only if no growing bulb was hit.
                    for (int i = 0; i < fixList.size(); i++) {
                        BulbBean temp = fixList.get(i);
                        boolean isExist = isInCircle(bulbBean.x, bulbBean.y, temp.x, temp.y, (int) temp.nowRandius);
                        if (isExist) {
                            // 存在要处理的bulb数据
                            joinFlag = false;
                            // 存在，则增大当前bulb圈
                            temp.nowRandius += 20;
                            disappear.add(temp);
                            fixList.remove(i);
                            break;
                        }
                    }
                }
                // 将当前点击点加入到bulb移动集合中
                if (joinFlag) {
                    // bulb总数不能超过19个
                    if ((list.size() + fixList.size()) < 19) {
                        // list plus fixList holds at most 19 bulbs; a tap past that adds nothing.
                        list.add(bulbBean);
                    } else {
                        // Nothing was added, so no refresh needs starting.
                        start = false;
                    }
                }
                invalidate();
                // Message 0 runs refresh, which keeps rescheduling itself while list or disappear
                // is non-empty.
                if (start) {
                    start = false;
                    // 开始刷新
                    mHandler.sendEmptyMessage(0);
                }
            }
        }
        // The superclass result decides whether ACTION_DOWN is consumed, which for a plain view
        // happens when it is clickable. Without that, real MOVE and UP events, and so swipes and
        // taps, do not reach this method.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        screenWidth = getMeasuredWidth();
        screenHeight = getMeasuredHeight();
        if (firstMeasure) {
            firstMeasure = false;
            // The gradient runs diagonally from the top-left to the bottom-right corner, with the
            // eight colors spaced evenly because positions are null. Every bulb is drawn with this
            // shader, so each shows the part of the gradient it covers.
            Shader shader = new LinearGradient(0, 0, screenWidth, screenHeight, new int[]{
                    0xffeeee00, 0xffff7f24, 0xff008b00, 0xffff3030,
                    0xff00ff00, 0xff9b30ff, 0xff4d4d4d, 0xfffffff0}, null, Shader.TileMode.CLAMP);
            mPaint.setShader(shader);
        }
    }

    public void checkSetting(Context context) {
        // The lists have to exist before any visibility change, touch or draw uses them.
        list = new ArrayList<>();
        fixList = new ArrayList<>();
        disappear = new ArrayList<>();
        initPaint();
        mContext = context;
        // A missing setting falls back to 255, which maps to level 10.
        currentBright = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        calculator();
        // 获取当前window的属性。WindowManager.LayoutParams extends ViewGroup.LayoutParams，所以前者具备后者的所有属性
        lp = ((Activity) mContext).getWindow().getAttributes();
    }

    /**
     * Rounds currentBright / 255 to the nearest tenth: 128 gives 0.502, level 5; 255 gives 1.0,
     * level 10.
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

    /**
     * All three lists share mPaint; disappearing bulbs are drawn last, and so on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < list.size(); i++) {
            BulbBean bean = list.get(i);
            canvas.drawCircle(bean.x, bean.y, bean.nowRandius, mPaint);
        }
        for (int i = 0; i < fixList.size(); i++) {
            BulbBean bean = fixList.get(i);
            canvas.drawCircle(bean.x, bean.y, bean.nowRandius, mPaint);
        }
        for (int i = 0; i < disappear.size(); i++) {
            BulbBean bean = disappear.get(i);
            canvas.drawCircle(bean.x, bean.y, bean.nowRandius, mPaint);
        }
    }

    /**
     * Alpha 30 of 255 keeps bulbs translucent, and the shadow layer adds a gray blur of radius 15
     * offset 10 px right and down.
     */
    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(15f);
        mPaint.setStyle(Paint.Style.FILL);
        // 透明度
        mPaint.setAlpha(30);
        // 阴影半径+阴影颜色
        mPaint.setShadowLayer(15f, 10, 10, Color.GRAY);
    }

    /**
     * Built with the Looper of the constructing thread, so its messages, including those the drift
     * thread triggers, run on that thread and may touch the lists and the view.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refresh();
                    break;
                // Drift tick: moves each settled bulb one step along its direction.
                case 1:
                    // bulb线程起作用
                    for (int i = 0; i < fixList.size(); i++) {
                        BulbBean temp = fixList.get(i);
                        temp.x += temp.moveX;
                        temp.y += temp.moveY;
                        // 边界判定
                        if (temp.x < 0 || temp.x > screenWidth) {
                            // Crossing an x edge reverses moveX. A bulb moving purely horizontally
                            // also gets a moveY of 1 or -1, because nextInt(2) returns 0 or 1 and
                            // 0 is replaced by -1, so it leaves the edge diagonally.
                            temp.moveX = -temp.moveX;
                            if (temp.moveY == 0) {
                                // 没有y的移动就来一个y的
                                temp.moveY = new Random().nextInt(2);
                                if (temp.moveY == 0) {
                                    temp.moveY = -1;
                                }
                            }
                        }
                        // A y edge is handled the same way, giving a purely vertical bulb an x
                        // step.
                        if (temp.y < 0 || temp.y > screenHeight) {
                            temp.moveY = -temp.moveY;
                            if (temp.moveX == 0) {
                                // 没有x的移动就来一个x的
                                temp.moveX = new Random().nextInt(2);
                                if (temp.moveX == 0) {
                                    temp.moveX = -1;
                                }
                            }
                        }
                    }
                    // refresh() already redraws every 50 ms while it runs; the drift tick redraws
                    // only when it has stopped.
                    if (list.size() == 0 && disappear.size() == 0) {
                        invalidate();
                    }
                    break;
                // Synthetic tap at a random point inside the view.
                case 2:
                    long downTime = SystemClock.uptimeMillis();
                    final long eventTime = SystemClock.uptimeMillis() + 50;
                    Random random = new Random();
                    // nextInt needs a positive bound, so this relies on the view having a non-zero
                    // measured size.
                    int x = random.nextInt(screenWidth);
                    int y = random.nextInt(screenHeight);
                    // downP is set to the same point, so the ACTION_UP passes the 20 px tap test
                    // in onTouchEvent and adds or pops a bulb.
                    downP.x = x;
                    downP.y = y;
                    int metaState = 0;
                    // 生成up事件点
                    MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, metaState);
                    // Delivered through dispatchTouchEvent, so it takes the same path as a real
                    // release.
                    dispatchTouchEvent(motionEvent);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Each call advances list and disappear by one 5 px step. A growing bulb with radius 180 and
     * spring 36 rises from 0 to 220, the first value at or above 216. It then shrinks in 5 px
     * steps and moves to fixList once it is at or below 180. Disappearing bulbs shrink until they
     * reach 5 px or less and are then dropped.
     */
    private void refresh() {
        // 刷新集合中的bulb
        for (int i = 0; i < list.size(); i++) {
            BulbBean temp = list.get(i);
            // 检测是否从正向长大变缩小
            if (temp.radiusSpring != 0 && temp.nowRandius >= temp.radius + temp.radiusSpring) {
                temp.radiusSpring = 0;
            } else if (temp.radiusSpring == 0 && temp.nowRandius <= temp.radius) {
                // 检测从缩小回到静止
                fixList.add(temp);
                // The i-- keeps the loop on the element that shifted into the removed slot.
                list.remove(i--);
                continue;
            }
            // 按照是否在缩小动作还是正常动作进行处理
            if (temp.radiusSpring == 0) {
                temp.nowRandius -= 5;
            } else {
                temp.nowRandius += 5;
            }
        }
        for (int i = 0; i < disappear.size(); i++) {
            BulbBean temp = disappear.get(i);
            if (temp.nowRandius <= 5) {
                disappear.remove(i--);
                continue;
            }
            temp.nowRandius -= 5;
        }
        // 刷新动画
        invalidate();
        // 判断是否还有数据需要刷新
        if ((list != null && list.size() > 0) || (disappear != null && disappear.size() > 0)) {
            // 设置下一次更新
            mHandler.sendEmptyMessageDelayed(0, 50);
        }
    }

    /**
     * Compares the Euclidean distance, truncated to int, with r inclusively: offsets 3 and 4 give
     * 5, inside r = 5, and a distance of 20.9 truncates to 20 and still counts as within 20.
     */
    private boolean isInCircle(int x, int y, int centerX, int centerY, int r) {
        //计算长度
        int distanceX = Math.abs(x - centerX);
        int distanceY = Math.abs(y - centerY);
        int distanceZ = (int) Math.sqrt(Math.pow(distanceX, 2) + Math.pow(distanceY, 2));

        return distanceZ <= r;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A hidden view starts none: its synthetic taps would add bulbs while it is hidden.
        if (null == bulbMoveThread && getVisibility() == VISIBLE) {
            // The null check keeps a thread already started by onVisibilityChanged from being
            // duplicated.
            bulbMoveThread = new BulbMoveThread(mHandler);
            bulbMoveThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != bulbMoveThread) {
            bulbMoveThread.setStopRunning();
            bulbMoveThread = null;
        }
    }
}
