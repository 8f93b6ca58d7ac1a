/*
 * Keeps one process-wide Camera in a static field. openCamera opens it only if it is not already
 * open. openExceptionCamera always releases and reopens it. destoryCamera releases it. getCamera
 * returns whatever is held, which is null when closed or after a failed open. The open calls
 * report failure as false rather than throwing.
 */
package com.teltenex.flashlight.util;

import android.hardware.Camera;

public class CameraResourse {
    /**
     * Shared by all callers; null means no camera is held.
     */
    private static Camera camera ;

    public static boolean openCamera(){
        boolean flag = true;
        try {
            // While a camera is held, this returns true without reopening.
            if (camera == null){
                camera = Camera.open();
            }
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
            camera = null;
        }
        return flag;
    }

    public static boolean openExceptionCamera(){
     boolean flag = true;
        try {
            // The held camera is released first so the open below does not compete with it; a
            // failed release is only logged.
            if (camera!=null){
                camera.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            camera = Camera.open();
            // The parameters are read only as a probe: if this throws, the open counts as failed
            // and the handle is cleared.
            camera.getParameters();
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
            camera = null;

        }

        return flag;
    }

    public static void destoryCamera(){
        try {
            if (camera != null) {
                camera.release();
                // Cleared after release so that openCamera and getCamera both treat the camera as
                // closed.
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Camera getCamera(){
        return camera;
    }

}
