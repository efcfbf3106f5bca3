package com.melnetor.selfie.camera;

import android.hardware.Camera;

import java.util.List;

public class CameraFlashHelper {


    /**
     * Adds "on" and "off" when they are missing. Returns null when params is null or the camera
     * reports no flash modes.
     */
    public List<String> getFlashModes(Camera.Parameters params) {
        if (params != null) {
            List<String> lstFlashMode = params.getSupportedFlashModes();
            if (lstFlashMode != null) {
                if (!lstFlashMode.contains("on")) {
                    lstFlashMode.add("on");
                }
                if (!lstFlashMode.contains("off")) {
                    lstFlashMode.add("off");
                }
                return lstFlashMode;
            }
        }
        return null;
    }
}
