/*
 * Background ticker. It first schedules six delayed message-2 posts, spaced 150 ms apart from 50
 * to 800 ms. It then posts message 1 about every 90 ms until setStopRunning clears the volatile
 * flag. The handler's owner does the work for each message code.
 */
package com.teltenex.flashlight.util;

import android.os.Handler;

/***
 * 灯移动线程
 *
 */
public class BulbMoveThread extends Thread {
	/**
	 * 是否正在运行中
	 */
	private volatile boolean isRunning = true;
	private Handler handler;

	public BulbMoveThread(Handler handler) {
		this.handler = handler;
	}

	public void run() {
		// 延时发送灯消息
		handler.sendEmptyMessageDelayed(2, 50);
		handler.sendEmptyMessageDelayed(2, 200);
		handler.sendEmptyMessageDelayed(2, 350);
		handler.sendEmptyMessageDelayed(2, 500);
		handler.sendEmptyMessageDelayed(2, 650);
		handler.sendEmptyMessageDelayed(2, 800);

		// The first message 1 arrives only after the first 90 ms sleep. The loop notices a stop
		// only after its current sleep and post.
		while (isRunning) {
			try {
				Thread.sleep(90);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// 更新灯界面
			handler.sendEmptyMessage(1);

		}
	}

	public void setStopRunning() {
		this.isRunning = false;
	}

}
