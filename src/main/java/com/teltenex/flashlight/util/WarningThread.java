/*
 * Warning ticker. It schedules message 6 for 1600 ms after start, then posts message 4 every 500
 * ms until stopped. On exit it cancels any pending message 6 and posts message 5 and then message
 * 7.
 */
package com.teltenex.flashlight.util;

import android.os.Handler;

public class WarningThread extends Thread {
    /**
     * 是否在默认运行
     */
    private volatile boolean isRunning = true;
    /**
     * 执行任务handler
     */
    private Handler handler;

    public WarningThread(Handler handler) {
        this.handler = handler;
    }

    /**
     * 设置停止运行
     */
    public void setStopRunning() {
        this.isRunning = false;
    }

    public void run() {
        handler.sendEmptyMessageDelayed(6, 100 * 16);

        // 循环执行任务
        while (isRunning) {
            // Sleeping before the post means the first message 4 arrives after 500 ms, not at
            // once.
            sleepExt(500);
            handler.sendEmptyMessage(4);
        }
        // Removed so that a stop within the first 1600 ms does not let message 6 arrive after the
        // end messages.
        handler.removeMessages(6);

        // 一旦跳出循环，执行以下代码
        handler.sendEmptyMessage(5);
        // Sent after message 5, so the handler receives the two end messages in that order.
        handler.sendEmptyMessage(7);
    }

    private void sleepExt(long t) {
        try {
            Thread.sleep(t);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
