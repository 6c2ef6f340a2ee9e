/*
 * Describes one frame of a video at a given second, along with the JPEG file where that frame is
 * cached. The file name joins the second and the video's base name inside
 * Constants.TRIM_VIDEO_FRAMES_DIR, so isFrameCached is only an existence check on that file.
 */
package com.renrovex.cinepic.adapters.items;

import com.renrovex.cinepic.components.Constants;
import com.renrovex.cinepic.utils.FileUtils;
import com.renrovex.cinepic.utils.LogUtil;

import java.io.File;

public class TrimVideoFrameItem {

    private File mVideoFile;
    private int mFrameSec = -1;
    private File mFrameFile;

    public TrimVideoFrameItem(String videoPath, int frameSec) {
        mFrameSec = frameSec;
        mVideoFile = new File(videoPath);

        // A video name with no dot is used whole.
        String videoNameWithoutExtension = FileUtils.fileNameWithoutExtension(mVideoFile.getName());
        // Example: second 12 of clip.mp4 gives frame_12_clip.jpg; videos with the same base name
        // in different folders map to the same frame file.
        String frameFileName = String.format("frame_%d_%s%s", mFrameSec, videoNameWithoutExtension, ".jpg");
        mFrameFile = new File(Constants.TRIM_VIDEO_FRAMES_DIR, frameFileName);
        LogUtil.d(getClass(), "Frame path: " + mFrameFile.toString());
    }

    public File getFrameFile() {
        return mFrameFile;
    }

    public String getVideoPath() {
        return mVideoFile.getPath();
    }

    public boolean isFrameCached() {
        return mFrameFile.exists();
    }

    public int getFrameTime() {
        return mFrameSec;
    }
}
