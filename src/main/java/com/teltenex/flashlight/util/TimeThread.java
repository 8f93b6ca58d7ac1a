/*
 * Clock ticker: posts message 0 to the handler at once and then about once a second, until
 * setStopRunning clears the volatile flag.
 */
package com.teltenex.flashlight.util;

import android.os.Handler;

/**
 * 时间线程
 *
 */
public class TimeThread extends Thread {
	/**
	 * 是否在运行
	 */
	private volatile boolean isRunning = true;
	/**
	 * handler
	 */
	private Handler handler;
	
	public TimeThread(Handler handler) {
		this.handler = handler;
	}
	
	public void run() {
		while(isRunning){
			handler.sendEmptyMessage(0);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setStopRunning(){
		this.isRunning = false;
	}	
	
}
