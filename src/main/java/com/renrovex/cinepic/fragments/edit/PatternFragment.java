/*
 * Shows the editor's pattern area. onViewCreated builds one Tile per slot of
 * CinepicApplication.sPattern (a FrameLayout holding image, TextureView, placeholder and watermark
 * layers), fills the tiles from the current project, and a layout listener sizes the square frame
 * and places the tiles using the pattern's rects. While the fragment is resumed with mRunVideo
 * set, the mLoop runnable restarts every tile each Pattern.LOOP_DURATION. Receivers deliver
 * empty-tile checks, drag focus and drops, tool state and playback resets. A tile is filled by
 * sending the "com.renrovex.cinepic.space" broadcast, and loadTile later reloads it from the
 * project.
 */
package com.renrovex.cinepic.fragments.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renrovex.cinepic.CinepicApplication;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.components.FadeInFadeOutWatermark;
import com.renrovex.cinepic.components.FadeInOut;
import com.renrovex.cinepic.components.TileResourceInfo;
import com.renrovex.cinepic.fragments.BaseFragment;
import com.renrovex.cinepic.fragments.LoadFramePattern;
import com.renrovex.cinepic.model.Pattern;
import com.renrovex.cinepic.model.Project;
import com.renrovex.cinepic.receivers.CheckEmptyTileBroadcastReceiver;
import com.renrovex.cinepic.receivers.ResetPlaybackBroadcastReceiver;
import com.renrovex.cinepic.receivers.TileFocusBroadcastReceiver;
import com.renrovex.cinepic.receivers.ToolStateBroadcastReceiver;
import com.renrovex.cinepic.utils.LogUtil;
import com.renrovex.cinepic.utils.ProjectUtils;
import com.renrovex.cinepic.views.ScalableBackgroundImageView;

import java.io.File;

/**
 * The pattern area: the current pattern's tiles over the project background. A photo tile shows
 * its image; a video tile plays its 2 s segment muted, looping in step with the other tiles, with
 * a fade. Each tile carries the watermark until it is removed. Tiles take media from a gallery
 * double-tap (first empty tile) or a drag, and a tap on a video tile opens the trim tool.
 */
public class PatternFragment extends BaseFragment implements CheckEmptyTileBroadcastReceiver.ICheckEmptySpace,
        TileFocusBroadcastReceiver.ITileFocus, ToolStateBroadcastReceiver.IToolState,
        ResetPlaybackBroadcastReceiver.IResetPlayback {

    public static final String TAG = "pattern_fragment";
    private static final String RUN_VIDEO = "run_video";
    /**
     * Indexed by tile order and used as each tile container's id, so a pattern must have at most
     * nine tiles.
     */
    private static final int[] TILE_IDS = {R.id.pattern_tile_0, R.id.pattern_tile_1, R.id.pattern_tile_2,
            R.id.pattern_tile_3, R.id.pattern_tile_4, R.id.pattern_tile_5, R.id.pattern_tile_6,
            R.id.pattern_tile_7, R.id.pattern_tile_8};

    private Pattern mPattern;
    /**
     * Empty before onViewCreated and after onDestroyView, so every loop over the tiles does
     * nothing outside the view's lifetime.
     */
    private Tile[] mTiles = new Tile[0];
    private View mFrame;
    private ScalableBackgroundImageView mBackground;
    private boolean mRunVideo;
    /**
     * True from startLoop until onPause; onPrepared starts a newly prepared player only while this
     * is set.
     */
    private boolean mLooping;
    /**
     * Last tool tag received through onRestoreToolState.
     */
    private String mCurrentTool;
    /**
     * Order of the highlighted drop target, or -1 when there is none.
     */
    private int mFocusedTile = -1;

    /**
     * Restarts every tile at its segment start once per loop, so tiles and watermarks stay in
     * step.
     */
    private final Runnable mLoop = new Runnable() {
        @Override
        public void run() {
            // Read once per pass, so every tile gets the same watermark state in a loop.
            boolean watermark = !mStorage.isWatermarkRemoved();
            for (Tile tile : mTiles) {
                tile.restart(watermark);
            }
            // Each pass schedules the next one; removeCallbacks in startLoop, onPause and
            // onDestroyView breaks the chain.
            mHandler.postDelayed(this, Pattern.LOOP_DURATION);
        }
    };

    public static PatternFragment newInstance(boolean runVideo) {
        PatternFragment fragment = new PatternFragment();
        Bundle args = new Bundle();
        args.putBoolean(RUN_VIDEO, runVideo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void init() {
        mFragmentModel.layout = R.layout.f_pattern;
        mFragmentModel.receivers.put(new CheckEmptyTileBroadcastReceiver(this), CheckEmptyTileBroadcastReceiver.getDefaultFilter());
        mFragmentModel.receivers.put(new TileFocusBroadcastReceiver(this), TileFocusBroadcastReceiver.sFilter);
        mFragmentModel.receivers.put(new ToolStateBroadcastReceiver(this), ToolStateBroadcastReceiver.getDefaultFilter());
        mFragmentModel.receivers.put(new ResetPlaybackBroadcastReceiver(this), ResetPlaybackBroadcastReceiver.getDefaultFilter());
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments, or with the key missing, video runs.
        mRunVideo = getArguments() == null || getArguments().getBoolean(RUN_VIDEO, true);
        // FragmentNavigator sets this static pattern before creating the fragment.
        mPattern = CinepicApplication.sPattern;
        mFrame = view.findViewById(R.id.pattern_frame);
        mBackground = (ScalableBackgroundImageView) view.findViewById(R.id.pattern_background);
        ViewGroup tilesView = (ViewGroup) view.findViewById(R.id.pattern_tiles);

        mTiles = new Tile[mPattern.getTileCount()];
        for (int order = 0; order < mTiles.length; order++) {
            mTiles[order] = new Tile(tilesView, order);
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The first real layout counts as a change from 0x0, and after that only size
                // changes reposition the frame.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    final int width = right - left;
                    final int height = bottom - top;
                    // Posted: layout params must not change while this layout pass runs.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            layoutFrame(width, height);
                        }
                    });
                }
            }
        });

        Project project = ProjectUtils.getCurrentProject();
        showBackground(project.getBackgroundPath());
        for (Tile tile : mTiles) {
            // A null project tile shows the placeholder; no load callback is needed at creation.
            tile.show(project.getTile(tile.mOrder), null);
        }
    }

    /**
     * The frame is the largest square in the area; tiles sit in it as the pattern places them.
     */
    private void layoutFrame(int width, int height) {
        // An area of 1080x1500 gives a centered 1080x1080 frame; with no size yet, nothing is laid
        // out.
        int side = Math.min(width, height);
        if (mFrame == null || side <= 0) return;
        mFrame.setLayoutParams(new FrameLayout.LayoutParams(side, side, Gravity.CENTER));
        for (Tile tile : mTiles) {
            // The rect is in frame pixels, so it becomes the tile's size and its left and top
            // margins.
            Rect rect = mPattern.getTileRect(tile.mOrder, side, side);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
            params.leftMargin = rect.left;
            params.topMargin = rect.top;
            tile.mContainer.setLayoutParams(params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes mCurrentTool, which the touch handling reads.
        requestToolState();
        // Without the loop, prepared videos only seek to their segment start and do not play.
        if (mRunVideo) {
            startLoop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the loop before pausing the players, so no pending pass restarts them.
        mHandler.removeCallbacks(mLoop);
        mLooping = false;
        for (Tile tile : mTiles) {
            tile.pause();
        }
    }

    @Override
    public void onDestroyView() {
        // The loop is removed before the players are released, so no pass runs on a released tile.
        mHandler.removeCallbacks(mLoop);
        for (Tile tile : mTiles) {
            tile.release();
        }
        // Reset to empty so later receiver calls find no tiles.
        mTiles = new Tile[0];
        super.onDestroyView();
    }

    private void startLoop() {
        // Only one loop chain exists, and running it at once restarts every tile now.
        mHandler.removeCallbacks(mLoop);
        mLooping = true;
        mLoop.run();
    }

    /**
     * Asks the editor for its current tool; the reply arrives synchronously in onRestoreToolState.
     */
    private void requestToolState() {
        // The requester tag tells the editor which fragment asked.
        Intent intent = new Intent("com.renrovex.cinepic.broadcast.FRAGMENT_READY_TO_GET_CURRENT_EDIT_STATE_ACTION");
        intent.putExtra("edit_requester_tag", TAG);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcastSync(intent);
    }

    /**
     * Reloads a tile from the project (its source and segment were just recorded) and restarts
     * the tiles together. onLoaded runs once the tile shows its media.
     */
    public void loadTile(int order, Runnable onLoaded) {
        // An out-of-range order still completes at once, so onLoaded must not be null on that
        // path.
        if (order < 0 || order >= mTiles.length) {
            onLoaded.run();
            return;
        }
        mTiles[order].show(ProjectUtils.getCurrentProject().getTile(order), onLoaded);
        // Set so that the next onResume also starts the loop.
        mRunVideo = true;
        // When the fragment is not resumed, onResume starts the loop instead.
        if (isResumed()) {
            startLoop();
        }
    }

    public void showBackground(String path) {
        if (mBackground == null) return;
        // A null, empty or missing path clears the background.
        if (path == null || path.length() == 0 || !new File(path).exists()) {
            mBackground.setImageDrawable(null);
        } else {
            mBackground.setImageBitmap(decode(path));
        }
    }

    /**
     * @return the order of the tile under the screen point, or -1. Drag senders use it for
     * "focus_drag".
     */
    public int getTileOrderAt(float rawX, float rawY) {
        // Screen coordinates, compared with raw event positions; a tile at x 100 and 200 px wide
        // matches x from 100 up to 299.
        int[] location = new int[2];
        for (Tile tile : mTiles) {
            tile.mContainer.getLocationOnScreen(location);
            if (rawX >= location[0] && rawX < location[0] + tile.mContainer.getWidth()
                    && rawY >= location[1] && rawY < location[1] + tile.mContainer.getHeight()) {
                return tile.mOrder;
            }
        }
        return -1;
    }

    /**
     * Fills the first empty tile of the pattern with the path; with none empty nothing happens.
     */
    @Override
    public void onCheckEmptySpace(String path) {
        if (path == null) return;
        Project project = ProjectUtils.getCurrentProject();
        // Tiles are scanned in order, so the lowest-numbered empty tile wins.
        for (int order = 0; order < mPattern.getTileCount(); order++) {
            if (project.getTile(order) == null) {
                sendFillSpace(order, path);
                return;
            }
        }
        LogUtil.d(getClass(), "No empty tile for " + path);
    }

    private void sendFillSpace(int order, String path) {
        // Sent synchronously with the pattern, the order and the path; the receiver performs the
        // fill.
        Intent intent = new Intent("com.renrovex.cinepic.space");
        intent.putExtra("pattern", mPattern);
        intent.putExtra("order", order);
        intent.putExtra("path", path);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcastSync(intent);
    }

    @Override
    public void onStartDrag() {
        // Any old highlight is cleared when a drag starts.
        onFocus(-1);
    }

    /**
     * The dragged media is dropped on the focused tile, whether empty or not.
     */
    @Override
    public void onStopDrag(String path) {
        // Read before onFocus(-1) clears it.
        int order = mFocusedTile;
        onFocus(-1);
        if (order >= 0 && path != null) {
            sendFillSpace(order, path);
        }
    }

    @Override
    public void onFocus(int focus) {
        // An out-of-range focus becomes -1, which clears every highlight.
        mFocusedTile = focus >= 0 && focus < mTiles.length ? focus : -1;
        for (Tile tile : mTiles) {
            // The mask keeps the color's RGB; an opaque tile_focus color (alpha 0xFF) gets alpha
            // 0x80, about half transparent.
            tile.mContainer.setForeground(tile.mOrder == mFocusedTile
                    ? new ColorDrawable(getResources().getColor(R.color.tile_focus) & 0x80FFFFFF) : null);
        }
    }

    @Override
    public void onRestoreToolState(String currentTag) {
        mCurrentTool = currentTag;
    }

    @Override
    public void resetPlayback() {
        // A reset while the loop is stopped does not start playback.
        if (mLooping) {
            startLoop();
        }
    }

    /**
     * Touches reach the background (not the tiles) while the background tool is in use.
     */
    private boolean backgroundToolActive() {
        requestToolState();
        // The tool state is refreshed synchronously just before the tag is read.
        return ScalableBackgroundImageView.sGesturesEnabled || BackgroundChooseToolFragment.TAG.equals(mCurrentTool);
    }

    /**
     * Opens the trim tool for a video tile in the tool bar, and its preview over the tile.
     */
    private void openTrim(Tile tile) {
        Project.Tile source = ProjectUtils.getCurrentProject().getTile(tile.mOrder);
        Fragment navigation = getFragmentManager().findFragmentByTag(ToolNavigationFragment.TAG);
        // Opening is skipped for empty or photo tiles, while a tile is loading, without the
        // navigation fragment, or when a preview is already open.
        if (source == null || !source.isVideo() || LoadFramePattern.ACTIVE || !(navigation instanceof ToolNavigationFragment)
                || getChildFragmentManager().findFragmentByTag(TrimVideoPreviewFragment.TAG) != null) {
            return;
        }
        ((ToolNavigationFragment) navigation).showTrimTool(new TileResourceInfo(tile.mOrder,
                new File(source.getPath()), source.getStart(), source.getEnd()));
        // The preview plays over the tile, which stays paused until the pattern is shown again.
        tile.mHeld = true;
        tile.pause();
        // The container's TILE_IDS id lets the child fragment manager place the preview inside
        // this tile.
        getChildFragmentManager().beginTransaction().replace(tile.mContainer.getId(),
                TrimVideoPreviewFragment.newInstance(source.getPath()), TrimVideoPreviewFragment.TAG).commit();
    }

    /**
     * Decodes an image scaled down to about the screen width.
     */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int target = getResources().getDisplayMetrics().widthPixels;
        options.inSampleSize = 1;
        // Halves while the result would still reach the screen width: a 4000 px image on a 1080 px
        // screen gives sample size 2 (2000 px), since 4000/4 = 1000 falls below 1080.
        while (options.outWidth / (options.inSampleSize * 2) >= target) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * One tile's views and player: the photo, the video on a TextureView, the empty placeholder
     * and the watermark.
     */
    private class Tile implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
            MediaPlayer.OnErrorListener {
        final int mOrder;
        final FrameLayout mContainer;
        final ImageView mImage;
        final TextureView mVideo;
        final ImageView mEmpty;
        final ImageView mWatermark;
        final FadeInOut mVideoEffect;
        final FadeInFadeOutWatermark mWatermarkEffect;
        MediaPlayer mPlayer;
        Surface mSurface;
        boolean mPrepared;
        /**
         * Set by openTrim; restart leaves a held tile paused.
         */
        boolean mHeld;
        Project.Tile mSource;
        /**
         * Pending load callback, run once by loaded().
         */
        Runnable mOnLoaded;

        Tile(ViewGroup parent, int order) {
            mOrder = order;
            mContainer = new FrameLayout(parent.getContext());
            mContainer.setId(TILE_IDS[order]);
            mContainer.setBackgroundColor(getResources().getColor(R.color.tile_background));
            mImage = new ImageView(parent.getContext());
            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mVideo = new TextureView(parent.getContext());
            mVideo.setSurfaceTextureListener(this);
            mEmpty = new ImageView(parent.getContext());
            mEmpty.setScaleType(ImageView.ScaleType.CENTER);
            mEmpty.setImageResource(R.drawable.tile_empty);
            int size = getResources().getDimensionPixelSize(R.dimen.tile_watermark_size);
            mWatermark = new ImageView(parent.getContext());
            mWatermark.setImageResource(R.drawable.tile_watermark);
            // Starts invisible; the watermark effect fades it.
            mWatermark.setAlpha(0f);
            mContainer.addView(mImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mContainer.addView(mVideo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mContainer.addView(mEmpty, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Added last so the watermark draws over the image, the video and the placeholder.
            mContainer.addView(mWatermark, new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT));
            mVideoEffect = new FadeInOut(mVideo);
            mWatermarkEffect = new FadeInFadeOutWatermark(mWatermark, mPattern, order);
            mContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        // Declining the down lets the touch fall through to the background.
                        return mSource != null && mSource.isVideo() && !backgroundToolActive();
                    }
                    // An up inside the tile counts as a tap; a release outside does nothing.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getY() >= 0
                            && event.getX() < v.getWidth() && event.getY() < v.getHeight()) {
                        openTrim(Tile.this);
                    }
                    return true;
                }
            });
            // Zero-sized until layoutFrame gives it its rect.
            parent.addView(mContainer, new FrameLayout.LayoutParams(0, 0));
        }

        /**
         * Shows the tile's media, or the empty placeholder for null; onLoaded runs when done.
         */
        void show(Project.Tile source, Runnable onLoaded) {
            // release() first runs any pending callback of the previous load, before the new one
            // is stored.
            release();
            mSource = source;
            mOnLoaded = onLoaded;
            mImage.setImageDrawable(null);
            mImage.setVisibility(source != null && !source.isVideo() ? View.VISIBLE : View.GONE);
            mVideo.setVisibility(source != null && source.isVideo() ? View.VISIBLE : View.GONE);
            mEmpty.setVisibility(source == null ? View.VISIBLE : View.GONE);
            if (source == null) {
                loaded();
            } else if (!source.isVideo()) {
                // A missing photo file leaves the tile blank but still completes the load.
                if (new File(source.getPath()).exists()) {
                    mImage.setImageBitmap(decode(source.getPath()));
                }
                loaded();
            } else {
                mPlayer = new MediaPlayer();
                mPlayer.setOnPreparedListener(this);
                mPlayer.setOnErrorListener(this);
                try {
                    mPlayer.setDataSource(source.getPath());
                    // When the surface does not exist yet, onSurfaceTextureAvailable attaches it
                    // later.
                    if (mSurface != null) mPlayer.setSurface(mSurface);
                    // The load completes in onPrepared or in onError.
                    mPlayer.prepareAsync();
                } catch (Exception e) {
                    LogUtil.d(getClass(), "Tile video not loaded: " + e);
                    // A setup failure takes the same path as a playback error: placeholder shown
                    // and load completed.
                    onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        }

        private void loaded() {
            // Cleared before running, so the callback runs at most once even if it calls back into
            // the tile.
            Runnable onLoaded = mOnLoaded;
            mOnLoaded = null;
            if (onLoaded != null) onLoaded.run();
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Tiles are muted.
            mp.setVolume(0f, 0f);
            mPrepared = true;
            // The video size is only known after preparation, so the cover transform is computed
            // here.
            fitVideo();
            // The segment start is in milliseconds.
            mp.seekTo(mSource.getStart());
            if (mLooping) {
                mp.start();
                mVideoEffect.restart();
            }
            loaded();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            release();
            mVideo.setVisibility(View.GONE);
            mEmpty.setVisibility(View.VISIBLE);
            loaded();
            // Returning true marks the error as handled, so MediaPlayer does not go on to its
            // completion callback.
            return true;
        }

        void restart(boolean watermark) {
            // Unprepared or held players are skipped, but the watermark is still updated.
            if (mPlayer != null && mPrepared && !mHeld) {
                mPlayer.seekTo(mSource.getStart());
                mPlayer.start();
                mVideoEffect.restart();
            }
            mWatermark.setVisibility(watermark ? View.VISIBLE : View.GONE);
            if (watermark) {
                mWatermarkEffect.restart();
            } else {
                mWatermarkEffect.stop();
            }
        }

        void pause() {
            // Only a prepared player that is playing is paused.
            if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            mVideoEffect.stop();
            mWatermarkEffect.stop();
        }

        /**
         * Frees the player; a load still pending counts as done so the loading flag is released.
         */
        void release() {
            mVideoEffect.stop();
            mWatermarkEffect.stop();
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            mPrepared = false;
            // A load still waiting for preparation is completed here.
            loaded();
        }

        /**
         * Scales the video to cover the tile, cropping the overflow.
         */
        private void fitVideo() {
            float width = mVideo.getWidth();
            float height = mVideo.getHeight();
            int videoWidth = mPlayer.getVideoWidth();
            int videoHeight = mPlayer.getVideoHeight();
            if (width <= 0 || height <= 0 || videoWidth <= 0 || videoHeight <= 0) return;
            // A 300x300 tile and a 1920x1080 video give scale max(0.156, 0.278) = 0.278, so x
            // scales by 1920·0.278/300 ≈ 1.78 and y by 1.0 around the center: the video stays 300
            // px tall, widens to about 533 px, and its sides are cropped.
            float scale = Math.max(width / videoWidth, height / videoHeight);
            Matrix matrix = new Matrix();
            matrix.setScale(videoWidth * scale / width, videoHeight * scale / height, width / 2, height / 2);
            mVideo.setTransform(matrix);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // Kept so that players created later can draw to it.
            mSurface = new Surface(texture);
            if (mPlayer != null) mPlayer.setSurface(mSurface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            if (mPlayer != null && mPrepared) fitVideo();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            if (mPlayer != null) mPlayer.setSurface(null);
            if (mSurface != null) mSurface.release();
            mSurface = null;
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    }
}
