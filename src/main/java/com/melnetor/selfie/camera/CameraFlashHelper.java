/*
 * Builds the flash modes to offer for a camera by taking the parameters' supported modes and
 * adding "on" and "off" where they are absent; null parameters or no supported list give null.
 */
package com.melnetor.selfie.camera;

import android.hardware.Camera;

import java.util.List;

public class CameraFlashHelper {


    public List<String> getFlashModes(Camera.Parameters params) {
        if (params != null) {
            List<String> flashModes = params.getSupportedFlashModes();
            if (flashModes != null) {
                if (!flashModes.contains("on")) {
                    flashModes.add("on");
                }
                if (!flashModes.contains("off")) {
                    flashModes.add("off");
                }
                return flashModes;
            }
        }
        return null;
    }
}
