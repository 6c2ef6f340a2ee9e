package com.renrovex.cinepic.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Picasso handler for video frames. "video:" + path loads the first frame; "video:" + path +
 * "/frame_id_" + ms loads the frame at that time in milliseconds.
 */
public class VideoFrameRequestHandler extends RequestHandler {
    public static final String SCHEME_VIDEO = "video";
    private static final String FRAME_ID = "/frame_id_";

    /**
     * One instance for the process, built on first use under the class lock.
     */
    private static Picasso sPicasso;

    /**
     * One Picasso for the galleries and the trim strip, with this handler registered.
     */
    public static synchronized Picasso getPicasso(Context context) {
        if (sPicasso == null) {
            // The application context keeps the shared instance from holding on to an activity.
            sPicasso = new Picasso.Builder(context.getApplicationContext())
                    .addRequestHandler(new VideoFrameRequestHandler())
                    .build();
        }
        return sPicasso;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return SCHEME_VIDEO.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        String path = request.uri.getSchemeSpecificPart();
        long frameMs = 0;
        // The last marker splits the URI. "video:/a/b.mp4/frame_id_1500" loads /a/b.mp4 at 1500
        // ms.
        int frameIndex = path.lastIndexOf(FRAME_ID);
        if (frameIndex >= 0) {
            try {
                frameMs = Long.parseLong(path.substring(frameIndex + FRAME_ID.length()));
                path = path.substring(0, frameIndex);
            } catch (NumberFormatException e) {
                // A file that merely has "/frame_id_" in its path: the first frame is loaded.
                frameMs = 0;
            }
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap;
        try {
            retriever.setDataSource(path);
            // getFrameAtTime takes microseconds (1500 ms becomes 1 500 000 µs).
            // OPTION_CLOSEST_SYNC returns the nearest sync frame, so the image can come from
            // slightly before or after the asked time.
            bitmap = retriever.getFrameAtTime(frameMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            // Only IOException is declared, so runtime failures from the retriever are wrapped and
            // reach Picasso as a failed load.
            throw new IOException("Cannot read video " + path, e);
        } finally {
            try {
                // A failure while releasing is ignored so it cannot replace the frame or the
                // original exception.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (bitmap == null) {
            throw new IOException("No frame at " + frameMs + " ms in " + path);
        }
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
