/*
 * Posts message 24 to the handler about every 150 ms, starting at once, until setStopRunning
 * clears the volatile flag.
 */
package com.teltenex.flashlight.util;

import android.os.Handler;

public class SoundPoliceThread extends Thread {
	/**
	 * 是否正在运行
	 */
	private volatile boolean isRunning = true;
	/**
	 * handler
	 */
	private Handler handler;
	
	public SoundPoliceThread(Handler handler){
		this.handler = handler;
	}
	
	public void setStopRunning(){
		isRunning = false;
	}
    
	public void run() {
		while(isRunning){
			handler.sendEmptyMessage(24);
			sleepExt(150);
		}
	}

	private void sleepExt(long t) {
		try {
			Thread.sleep(t);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
	}
}
