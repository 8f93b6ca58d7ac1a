/*
 * Drives a blue/black/red/black screen flash by posting Color int values as message codes, 100 ms
 * apart, so one full cycle takes 400 ms. At start it posts message 3 at once and schedules message
 * 2 for 1600 ms later. A pending message 2 is cancelled when the loop stops.
 */
package com.teltenex.flashlight.util;

import android.graphics.Color;
import android.os.Handler;

/**
 * 警笛线程
 *
 */
public class PoliceThread extends Thread{
	/**
	 * 是否正在运行
	 */
	private volatile boolean isRunning = true;
	/**
	 * handler
	 */
	private Handler handler;
	
	public PoliceThread(Handler handler){
		this.handler = handler;
	}
	
	public void setStopRunning(){
		isRunning = false;
	}
	
	public void run() {
		// If the thread is stopped within 1600 ms of starting, this message is removed before it
		// is delivered.
		handler.sendEmptyMessageDelayed(2, 100*16);
		handler.sendEmptyMessage(3);
		
		while(isRunning){
			// The Color constants are negative ints, so these codes cannot clash with the small
			// codes 2 and 3 sent to the same handler.
			handler.sendEmptyMessage(Color.BLUE);//只画蓝色画面
			sleepExt(100);
			handler.sendEmptyMessage(Color.BLACK);//只画黑色画面
			sleepExt(100);
			handler.sendEmptyMessage(Color.RED);//只画红色画面
			sleepExt(100);
			handler.sendEmptyMessage(Color.BLACK);//只画黑色画面
			sleepExt(100);
		}
		
		handler.removeMessages(2);
	}
	
	private void sleepExt(long t){
		try {
			Thread.sleep(t);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
