/*
 * Holds the camera screen's UI state: whether the primary camera is active, the photo or video
 * mode, and whether recording is on. Serializable, so the object can be placed in a Bundle or
 * Intent extra.
 */
package com.renrovex.cinepic.camera;

import com.renrovex.cinepic.utils.LogUtil;

import java.io.Serializable;

public class CameraDeviceUiState implements Serializable {

    public boolean primaryCamera = true;

    public CameraMode mode = CameraMode.CAMERA;

    public boolean recording = false;

    /**
     * Only the mode changes; the recording and primaryCamera flags keep their values.
     */
    public void setVideoMode() {
        LogUtil.d(getClass(), "show recorder returned: ");
        mode = CameraMode.RECORDER;
    }

    public void setPhotoMode() {
        LogUtil.d(getClass(), "show camera returned: ");
        mode = CameraMode.CAMERA;
    }
}
