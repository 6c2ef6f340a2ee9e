/*
 * Base for list items that play a video in place through a shared VideoPlayerManager. A visibility
 * tracker calls setActive with the item's view and position, which becomes a playNewVideo call,
 * and calls deactivate to stop playback and show the cover again. Subclasses supply playNewVideo
 * and stopPlayback. init must run on a view holder before that view is activated, because it
 * stores the holder as the view's tag, which setActive reads, and adds the listener that hides the
 * cover and applies mute once the video is prepared.
 */
package com.renrovex.cinepic.adapters.items;

import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.androidquery.util.AQUtility;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.holders.VideoViewHolder;
import com.renrovex.cinepic.utils.LogUtil;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.CurrentItemMetaData;
import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.MediaPlayerWrapper;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

public abstract class BaseVideoItem extends EmptyItem
{
    /**
     * Reused buffer for getLocalVisibleRect, overwritten on every visibility check.
     */
    private Rect mCurrentViewRect = new Rect();

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the item; the delayed
     * cover hide is posted here.
     */
    private Handler mHandler = new Handler();

    private VideoPlayerManager<MetaData> mVideoPlayerManager;

    /**
     * Subclasses read this when starting playback.
     */
    protected boolean muted;

    protected BaseVideoItem(VideoPlayerManager<MetaData> videoPlayerManager) {
        mVideoPlayerManager = videoPlayerManager;
    }

    @Override
    public void setActive(final View newActiveView, int newActiveViewPosition)
    {
        // The tag must be the VideoViewHolder that init stored on this view.
        final VideoViewHolder viewHolder = (VideoViewHolder) newActiveView.getTag();
        playNewVideo(new CurrentItemMetaData(newActiveViewPosition, newActiveView),
                viewHolder.mPlayer, mVideoPlayerManager);
    }

    @Override
    public void deactivate(View currentView, int position)
    {
        VideoPlayerView videoPlayerView = (VideoPlayerView) currentView.findViewById(R.id.player_view);
        MediaPlayerWrapper.State state = videoPlayerView.getCurrentState();
        // A null state, or PREPARING, ERROR or STOPPED, leaves the view as it is; any other state
        // stops playback through the subclass and shows the cover again.
        if(state != null && !(state.equals(MediaPlayerWrapper.State.PREPARING) ||
                            state.equals(MediaPlayerWrapper.State.ERROR)||
                            state.equals(MediaPlayerWrapper.State.STOPPED))){
            stopPlayback(mVideoPlayerManager);
            currentView.findViewById(R.id.player_cover).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void init(final VideoViewHolder viewHolder) {
        viewHolder.itemView.setTag(viewHolder);
        viewHolder.mPlayer.addMediaPlayerListener(new MediaPlayerWrapper.MainThreadMediaPlayerListener() {
            // The cover hides only if the view is at least 50 percent visible 400 ms after
            // prepare, so a view scrolled to 30 percent keeps its cover.
            private int visibilityPercent = 50;
            private long previewDelay = 400;

            @Override
            public void onVideoSizeChangedMainThread(int width, int height) {
                // do anything with width and height
            }

            @Override
            public void onVideoPreparedMainThread() {
                // We hide the cover when video is prepared. Playback is about to start
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getVisibilityPercents(viewHolder.itemView) >= visibilityPercent) {
                            viewHolder.mCover.setVisibility(View.INVISIBLE);
                        }
                    }
                }, previewDelay);
                // The mute button's drawable picks the sound state: an AnimationDrawable is
                // started and the video unmuted, any other drawable mutes it; a failure is only
                // printed.
                Drawable drawable = viewHolder.mMute.getDrawable();
                try {
                    if(drawable instanceof  AnimationDrawable){
                        ((AnimationDrawable) drawable).start();
                        viewHolder.mPlayer.unMuteVideo();
                    }else {
                        viewHolder.mPlayer.muteVideo();
                    }
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onVideoCompletionMainThread() {
                // We start play back from the beginning when video is complete
                viewHolder.mPlayer.start();
            }

            @Override
            public void onErrorMainThread(int what, int extra) {
                LogUtil.d(getClass(), "Media player error: " + what + ", " + extra);

                // The reset is handed to AQUtility.postAsync rather than run inside this
                // main-thread callback.
                AQUtility.postAsync(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.mPlayer.reset();
                    }
                });
            }

            @Override
            public void onBufferingUpdateMainThread(int percent) {
                LogUtil.d(getClass(), "Video buffering percent: " + percent);
            }

            @Override
            public void onVideoStoppedMainThread() {
                // Stopping shows the cover again and halts the mute animation so they match the
                // idle state.
                viewHolder.mCover.setVisibility(View.VISIBLE);
                Drawable drawable = viewHolder.mMute.getDrawable();
                if(drawable instanceof AnimationDrawable){
                    ((AnimationDrawable) drawable).stop();
                }
                LogUtil.d(getClass(), "Media player stopped: ");
            }
        });
    }

    @Override
    public int getVisibilityPercents(View currentView) {
        // A null view counts as fully visible.
        int percents = 100;
        if(currentView != null) {
            currentView.getLocalVisibleRect(mCurrentViewRect);
            int height = currentView.getHeight();

            if (viewIsPartiallyHiddenTop()) {
                // view is partially hidden behind the top edge
                percents = (height - mCurrentViewRect.top) * 100 / height;
            } else if (viewIsPartiallyHiddenBottom(height)) {
                // Example: height 200 with visible bottom 120 gives 60.
                percents = mCurrentViewRect.bottom * 100 / height;
            }
        }
        return percents;
    }

    private boolean viewIsPartiallyHiddenBottom(int height)
    {
        // A bottom of 0 or equal to the height means no bottom clipping, and the result stays 100.
        return mCurrentViewRect.bottom > 0 && mCurrentViewRect.bottom < height;
    }

    private boolean viewIsPartiallyHiddenTop()
    {
        return mCurrentViewRect.top > 0;
    }

    public void setMuted(boolean muted) {
        // Only stores the flag; it takes effect when a subclass next reads it, as SdCardVideoItem
        // does in playNewVideo.
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }
}
