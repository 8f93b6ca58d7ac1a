/*
 * Blinks the camera torch on a fixed rhythm. Each cycle turns the torch on, sleeps brightTime ms,
 * turns it off and sleeps interval ms, until setStopRunning clears the flag. Torch state is shared
 * through MainActivity.isView: opening is skipped when the flag is already set, and closing is
 * skipped when it is clear. A private SurfaceTexture serves as the preview target and is released
 * when the loop ends.
 */
package com.teltenex.flashlight.util;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.teltenex.flashlight.MainActivity;

/**
 * 固定灯线程，闪烁
 */
public class FixFlashThread extends Thread{
	/**
	 * 相机
	 */
	private Camera camera;
	/**
	 * 参数
	 */
	private Camera.Parameters parameters;
	/**
	 * 是否在run
	 */
	private volatile boolean isRunning = true;
	/**
	 * SurfaceTexture
	 */
	private SurfaceTexture surfaceTexture = new SurfaceTexture(0);
	/**
	 * 间隔
	 */
	private int interval;
	/**
	 * 亮的时间
	 */
	private int brightTime;
	/**
	 * Both times are in milliseconds, as passed to Thread.sleep. The parameters object is modified
	 * and written back to this camera on every toggle.
	 */
	public FixFlashThread(
			Camera camera, Camera.Parameters parameters, int interval, int brightTime) {
		this.camera = camera;
		this.parameters = parameters;
		this.interval = interval;
		this.brightTime = brightTime;
	}
	
	public void setInterval(int interval){
		this.interval = interval;
	}
	
	public void setBrightTime(int brightTime){
		this.brightTime = brightTime;
	}
	
	/**
	 * One cycle lasts brightTime + interval ms; for example, 100 and 400 give a 100 ms flash every
	 * 500 ms. The stop flag is checked only at the top of a cycle, so the last call before the
	 * thread exits is closeFlash.
	 */
	public void run() {
		while(isRunning){

			openFlash();
			sleepExt(brightTime);
			closeFlash();
			sleepExt(interval);
		}
		// The texture is released only after the loop, because openFlash reuses it on every cycle.
		surfaceTexture.release();
	}
	
	private void sleepExt(long t){
		try {
			Thread.sleep(t);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void setStopRunning(){
		isRunning = false;
	}
	
	/**
	 * 开手电
	 */
	private void openFlash(){
		if (camera != null && !MainActivity.isView){
			try {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
				// startPreview needs a preview texture or surface set first, and on many devices
				// the torch needs an active preview.
				camera.setPreviewTexture(surfaceTexture);
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The flag is set even if a camera call threw, so the next closeFlash still runs and
			// clears it.
			MainActivity.isView=true;
		}
	}
	
	/**
	 * 关手电
	 */
	private void closeFlash(){
		if(camera!=null && MainActivity.isView){
			try{
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				camera.stopPreview();
			}catch (Exception e) {
				e.printStackTrace();
			}
			MainActivity.isView=false;
		}
	}
}
