package com.renrovex.cinepic.camera;

/**
 * Photo or video mode of the camera.
 */
public enum CameraMode {
    /**
     * CAMERA is the photo mode and RECORDER is the video mode.
     */
    CAMERA, RECORDER
}
