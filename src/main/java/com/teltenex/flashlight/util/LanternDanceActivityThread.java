/*
 * Ticker that posts message 21 to the handler and then sleeps interval ms, repeating until
 * setStopRunning. The first post is sent at once. A value from setInterval takes effect at the
 * next sleep.
 */
package com.teltenex.flashlight.util;

import android.os.Handler;

public class LanternDanceActivityThread extends Thread {
	/**
	 * 是否在run
	 */
	private volatile boolean isRunning = true;
	/**
	 * handler
	 */
	private Handler handler;
	/**
	 * 间隔
	 */
	private int interval;

	public LanternDanceActivityThread(Handler handler, int interval){
		this.handler = handler;
		this.interval = interval;
	}
	
	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setStopRunning(){
		isRunning = false;
	}
	
	public void run() {
		while(isRunning){
			handler.sendEmptyMessage(21);
			sleepExt(interval);
		}
	}

	private void sleepExt(long t) {
		try{
			Thread.sleep(t);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}
}
