package com.renrovex.cinepic.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.renrovex.cinepic.BaseActivity;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.components.Constants;
import com.renrovex.cinepic.model.Pattern;
import com.renrovex.cinepic.model.Project;
import com.renrovex.cinepic.render.VideoRenderer;

import java.io.File;
import java.io.IOException;

/**
 * Renders a project: its cover is the pattern view drawn into a JPEG, with the watermark on every
 * tile until it is bought off, and its clip comes from the video renderer on a worker thread. The
 * result returns as a render broadcast carrying RENDER_PROJECT_VALUE or RENDER_PROJECT_ERROR.
 */
public final class RenderUtils {
    private static final int DEFAULT_SIZE = 720;

    private RenderUtils() {
    }

    /**
     * Falls back to pattern_container, and to 720 px for any side that is not laid out yet (0), so
     * the cover can be drawn before layout.
     */
    public static Bitmap drawCover(BaseActivity activity, Pattern pattern) {
        View frame = activity.findViewById(R.id.pattern_frame);
        if (frame == null) frame = activity.findViewById(R.id.pattern_container);
        int width = frame != null && frame.getWidth() > 0 ? frame.getWidth() : DEFAULT_SIZE;
        int height = frame != null && frame.getHeight() > 0 ? frame.getHeight() : DEFAULT_SIZE;
        Bitmap cover = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cover);
        // Black first, so transparent parts of the view come out black in the JPEG cover.
        canvas.drawColor(Color.BLACK);
        if (frame != null) frame.draw(canvas);
        if (!activity.getStorage().isWatermarkRemoved()) {
            Bitmap watermark = BitmapFactory.decodeResource(activity.getResources(), R.drawable.tile_watermark);
            // A watermark that fails to decode ends the loop at once, and the cover is returned
            // without marks.
            for (int order = 0; order < pattern.getTileCount() && watermark != null; order++) {
                Rect tile = pattern.getTileRect(order, width, height);
                // The mark is a third of the tile's shorter side, in its bottom-right corner; e.g.
                // a 300x240 tile gets an 80 px mark.
                int side = Math.min(tile.width(), tile.height()) / 3;
                canvas.drawBitmap(watermark, null, new Rect(tile.right - side, tile.bottom - side, tile.right, tile.bottom), null);
            }
        }
        return cover;
    }

    /**
     * Writes the clip beside the project's info, first under CLIP_FORMAT_RENDER so a failed render
     * records no clip, then the cover; postAction travels back with the result.
     */
    public static void render(Context context, final Project project, final Bitmap cover, final int postAction) {
        final Context appContext = context.getApplicationContext();
        // The thread keeps only the application context, so the calling activity may finish while
        // the clip renders.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = ProjectUtils.getProjectDir(project.getId());
                File temp = new File(dir, String.format(Constants.CLIP_FORMAT_RENDER, project.getId()));
                File clip = new File(dir, String.format(Constants.CLIP_FORMAT, project.getId()));
                // A nonzero postAction selects the post-action broadcast; the extra is put in both
                // cases.
                Intent result = new Intent(postAction != 0 ? Constants.RENDER_PROJECT_WITH_POST_ACTION : Constants.RENDER_PROJECT_ACTION);
                result.putExtra(Constants.RENDER_POST_ACTION_EXTRA, postAction);
                try {
                    VideoRenderer.render(project, temp);
                    // The final clip name appears only after the renderer has returned; a failed
                    // rename is reported like a render error.
                    if (!temp.renameTo(clip)) throw new IOException("Cannot write " + clip);
                    FileUtils.saveBitmap(new File(dir, String.format(Constants.CLIP_PREVIEW_FORMAT, project.getId())),
                            cover, 90, Bitmap.CompressFormat.JPEG);
                    result.putExtra(Constants.RENDER_PROJECT_VALUE, clip.getPath());
                } catch (IOException e) {
                    // Any IOException from rendering, renaming or saving the cover deletes the
                    // temp file; a clip already renamed stays. String.valueOf turns a null message
                    // into "null".
                    temp.delete();
                    result.putExtra(Constants.RENDER_PROJECT_ERROR, String.valueOf(e.getMessage()));
                }
                // One broadcast follows every IOException or success; any other exception ends the
                // thread without one.
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(result);
            }
        }, "render").start();
    }
}
