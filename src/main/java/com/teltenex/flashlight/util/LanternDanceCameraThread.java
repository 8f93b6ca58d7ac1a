/*
 * Blinks the camera torch with equal on and off phases, each half of the requested interval, until
 * stopped. It shares the torch-on flag MainActivity.isView with the other torch code and toggles
 * only when the flag allows. Any exception while toggling stops the loop instead of retrying. A
 * private SurfaceTexture is the preview target and is released when the loop ends.
 */
package com.teltenex.flashlight.util;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.teltenex.flashlight.MainActivity;

/**
 * 循环灯线程
 */
public class LanternDanceCameraThread extends Thread {
	/**
	 * 是否在run
	 */
	private volatile boolean isRunning = true;
	/**
	 * SurfaceTexture
	 */
	private SurfaceTexture surfaceTexture =  new SurfaceTexture(0);
	/**
	 * 相机
	 */
	private Camera camera;
	/**
	 * 参数
	 */
	private Camera.Parameters parameters;
	/**
	 * 间隔
	 */
	private int interval;
	
	public LanternDanceCameraThread(
			Camera camera, Camera.Parameters parameters, int interval) {
		this.camera = camera;
		this.parameters = parameters;
		// Halved so that one full on-off cycle equals the given interval: 600 gives 300 ms on and
		// 300 ms off. Odd values lose a millisecond, so 601 gives 300 each.
		this.interval = interval/2;
	}
	
	public void setInterval(int interval){
		// Uses the same halving rule as the constructor.
		this.interval = interval/2;
	}
	
	public void setStopRunning(){
		isRunning = false;
	}
	
	public void run() {
		while(isRunning){
			openCirculatorLantern();//打开
			sleepExt(interval);
			closeCirculatorLantern();//关闭
			sleepExt(interval);
		}
		surfaceTexture.release();
	}
	
	/**
	 * 打开循环灯
	 *
	 */
	private void openCirculatorLantern(){
		if (camera != null && !MainActivity.isView){
			try {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
				camera.setPreviewTexture(surfaceTexture);
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
				// A camera failure ends the loop at the next check rather than repeating every
				// cycle.
				setStopRunning();
			}
			// The flag is set even after a failure, so the close step still tries to turn the
			// torch off.
			MainActivity.isView=true;
		}
	}
	
	/**
	 * 关闭循环灯
	 */
	private void closeCirculatorLantern(){
		if(camera!=null && MainActivity.isView){
			try{
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				camera.stopPreview();
			}catch (Exception e) {
				e.printStackTrace();
				setStopRunning();
			}
			MainActivity.isView=false;
		}
	}
	
	private void sleepExt(long t){
		try {
			Thread.sleep(t);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}	
	}
}
