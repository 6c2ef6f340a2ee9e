package com.renrovex.cinepic.fragments.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;

import com.renrovex.cinepic.BaseActivity;
import com.renrovex.cinepic.CinepicApplication;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.TrimVideoAdapter;
import com.renrovex.cinepic.adapters.items.TrimVideoFrameItem;
import com.renrovex.cinepic.components.TileResourceInfo;
import com.renrovex.cinepic.fragments.BaseFragment;
import com.renrovex.cinepic.fragments.LoadFramePattern;
import com.renrovex.cinepic.model.VideoFileProperty;
import com.renrovex.cinepic.utils.DialogHelper;
import com.renrovex.cinepic.utils.LogUtil;
import com.renrovex.cinepic.utils.TextUtils;
import com.renrovex.cinepic.utils.VideoUtils;

import icepick.State;

import java.io.File;
import java.util.ArrayList;

/**
 * Trim video tool fragment.
 */
public class TrimVideoToolFragment extends BaseFragment implements View.OnClickListener {

    public final static String TAG = "trim_video_fragment";

    // Recycler view to display video frames.
    @Bind(R.id.recycler_view)
    RecyclerView mRecycler;

    // Text view to display left bound for trimmed video.
    @Bind(R.id.left_trim_time)
    TextView mLeftTrimBound;

    // Text view to display right bound for trimmed video.
    @Bind(R.id.right_trim_time)
    TextView mRightTrimBound;

    @State
    long mVideoDuration;

    @State
    int mCurrentRecyclerOffset = 0;

    // Offset helper variable for scroll listener.
    int mScrollOffset = 0;

    // Pixels per second of video, used for calculating start position for trim frame.
    @State
    int mFrameStep;

    // Current frame step in millis used for calculating timeline.
    @State
    int mFrameStepMillis;

    @State
    TileResourceInfo mTileResourceInfo;

    // Adapter for recycler view.
    TrimVideoAdapter mAdapter;

    // Width of video frame, value measured from dimens.
    @BindDimen(R.dimen.trim_video_frame_width)
    int mFrameWidth;

    // Width of out trim rect, used for trimmed video segment.
    @BindDimen(R.dimen.trim_out_width)
    int mOutTrimWidth;

    // Border around trimmed video segment.
    @BindDimen(R.dimen.trim_border_width)
    int mTrimBorder;

    // Height of trim video out rect.
    @BindDimen(R.dimen.trim_video_rect_height)
    int mTrimOutHeight;

    // Elevation of tool.
    @BindDimen(R.dimen.trim_tool_elevation)
    int mContainerElevation;

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LogUtil.d(getClass(), "Scroll state: " + newState);
            // When scrolling stops, send new trim start to preview.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Stored so a recreated view can scroll back to the same place.
                mCurrentRecyclerOffset = mRecycler.computeHorizontalScrollOffset();
                sendTrimTimeToPreview(getTrimLeftBound(mScrollOffset));
            }
        }

        private void sendTrimTimeToPreview(float sec) {
            // Send broadcast to video preview with new start time.
            final int time = getTrimTimeOffset(sec);
            LogUtil.d(getClass(), "Trim time start: " + time);

            // Synchronous broadcast, so receivers run before this call returns.
            LocalBroadcastManager.getInstance(mRecycler.getContext().getApplicationContext())
                    .sendBroadcastSync(new Intent("com.renrovex.cinepic.trim_preview") {
                        {
                            putExtra("time", time);
                        }
                    });
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            mScrollOffset += dx;
            int leftBoundSec = (int) getTrimLeftBound(mScrollOffset);
            mLeftTrimBound.setText(TextUtils.durationFormat(leftBoundSec));
            // The right label is always the left bound plus the fixed 2 second segment length.
            mRightTrimBound.setText(TextUtils.durationFormat(leftBoundSec + 2));
            LogUtil.d(getClass(), "Scroll offset dx: " + dx);
        }
    };

    private float getTrimLeftBound(int scrollOffset) {
        LogUtil.d(getClass(), "Scroll offset: " + scrollOffset);
        // Seconds from pixels: mFrameStep pixels equal one second, so 600 px at 300 px/s is 2.0 s.
        // mFrameStep is zero until getVideoTimeLine runs, and float division by zero gives
        // Infinity or NaN rather than throwing.
        return (float) scrollOffset / mFrameStep;
    }

    private int getTrimTimeOffset(float sec) {
        // Default 2 sec video segment, shifted back by 50 millis padding.
        float millis = sec * 1000;
        float timePadding = 50;
        // A start within 2 seconds of the end is pinned so the 2 second segment ends 50 ms before
        // the video end; e.g. 10000 ms video, 9000 ms asked gives 7950.
        if (2000.0F + millis >= mVideoDuration)
            millis = mVideoDuration - 2000L - timePadding;
        else
            millis = millis - timePadding;

        // Clamps short videos and starts under 50 ms to zero, so the offset is never negative;
        // e.g. 30 ms gives 0.
        if (millis < 0) {
            millis = 0;
        }
        int time = (int) millis;
        LogUtil.d(getClass(), "New time: " + millis);
        return time;
    }

    @Override
    protected void init() {
        mFragmentModel.layout = R.layout.f_edit_video;
        mFragmentModel.setClickIdsFor(this, R.id.apply_btn,
                R.id.cancel_btn);
        mFragmentModel.addTypefaceFor("fonts/Roboto-Regular.ttf",
                R.id.left_trim_time, R.id.right_trim_time);
        mFragmentModel.addTypefaceFor("fonts/Roboto-Medium.ttf",
                R.id.apply_btn, R.id.cancel_btn);
    }

    public static TrimVideoToolFragment newInstance(TileResourceInfo tileResourceInfo) {
        TrimVideoToolFragment trimVideoToolFragment = new TrimVideoToolFragment();
        trimVideoToolFragment.mTileResourceInfo = tileResourceInfo;
        return trimVideoToolFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        sPreparing = true;
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecycler.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecycler.setHasFixedSize(true);
        // getVideoTimeLine must run before the scroll offset below, because it sets mFrameStep and
        // mVideoDuration.
        mRecycler.setAdapter(mAdapter = new TrimVideoAdapter(view.getContext(), getVideoTimeLine(mTileResourceInfo.
                getSourceInfo().getSource())));
        // Removing first keeps the listener from being registered twice when the view is
        // recreated.
        mRecycler.removeOnScrollListener(mScrollListener);
        mRecycler.addOnScrollListener(mScrollListener);
        // The new list starts unscrolled, so the offset is counted again from 0.
        mScrollOffset = 0;
        if (mCurrentRecyclerOffset > 0)
            mRecycler.smoothScrollBy(mCurrentRecyclerOffset, 0);
        else {
            // With no saved offset, start at the tile's preview start: pixels = px/s * ms / 1000,
            // e.g. 300 px/s at 1500 ms gives 450 px.
            mCurrentRecyclerOffset = (int) (mFrameStep * mTileResourceInfo.getPreviewInfo().getStart() / 1000.0);
            mRecycler.smoothScrollBy(mCurrentRecyclerOffset, 0);
        }
        return view;
    }

    /**
     * Prepare frame video time line;
     *
     * @param source - cropped video file
     * @return video time line to display
     */
    private ArrayList<TrimVideoFrameItem> getVideoTimeLine(File source) {
        final ArrayList<TrimVideoFrameItem> videoFrameItems = new ArrayList<>();
        // Get video duration.
        final VideoFileProperty property = VideoUtils.getProperty(aq().getContext().getApplicationContext(),
                source.getPath());
        mVideoDuration = property.getDurationMs();
        LogUtil.d(getClass(), "Video duration: " + mVideoDuration);

        // Get device display metrics.
        final DisplayMetrics displayMetrics = aq().getContext().getResources().getDisplayMetrics();

        // Calc trim rect row width. Every size in pixels.
        final int outRectWidth = displayMetrics.widthPixels - mOutTrimWidth * 2 - (mContainerElevation / 2) - mTrimBorder * 2;

        // How much frames can fit in trimmed segment.
        final float countSegmentFrames = (float) outRectWidth / mFrameWidth;

        // Calc how much frames the whole video needs, a trimmed segment being 2 seconds.
        final float countFramesForVideoSegment = property.getDurationMs() / 2000.0F * countSegmentFrames;
        // Calc frame step in millis.
        mFrameStepMillis = (int) (property.getDurationMs() / countFramesForVideoSegment);

        // Pixels of trimmed bounds per second of video.
        mFrameStep = outRectWidth / 2;

        LogUtil.d(getClass(), "Count frames for video segment: " +
                countFramesForVideoSegment + ", Step: " + mFrameStepMillis);

        // Prepare frame time line.
        for (int i = 0; i < countFramesForVideoSegment; i++) {
            int millis = mFrameStepMillis * i;
            // The last, partial frame is taken 3 ms before the end instead of at i * step.
            if (i + 1 > countFramesForVideoSegment) {
                millis = (int) property.getDurationMs() - 3;
            }
            LogUtil.d(getClass(), "Frame millis: " + millis);
            videoFrameItems.add(new TrimVideoFrameItem(source.getPath(), millis));
        }
        return videoFrameItems;
    }

    @Override
    public void onResume() {
        super.onResume();
        // sPreparing stays true for 500 ms after resume, which isPreparing reports.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sPreparing = false;
            }
        }, 500);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_btn:
                onApplyClicked();
                // Detached after the first apply so repeated taps send no further broadcasts.
                v.setOnClickListener(null);
                break;
            case R.id.cancel_btn:
                onCancelClicked();
                break;
            default:
                break;
        }
    }

    static boolean sPreparing = false;

    /**
     * User wish to trim cropped video.
     */
    private void onApplyClicked() {

        // If the source file is gone, show an error and leave as on cancel.
        if (!mTileResourceInfo.getSourceInfo().getSource().exists()) {
            DialogHelper.showAlertDialog((BaseActivity) getActivity(),
                    R.string.error, R.string.error, R.string.okay);
            onCancelClicked();
            return;
        }

        // Mark frame pattern loading active.
        LoadFramePattern.ACTIVE = true;
        // Restore parent tools state.
        showPreviousState(false);

        // Send the trimmed segment to the tile after a delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(mFragmentModel.aq().getContext())
                        .sendBroadcastSync(new Intent("com.renrovex.cinepic.edit_tile_video") {
                            {
                                putExtra("path", mTileResourceInfo.getSourceInfo().getSource().getPath());
                                putExtra("order", mTileResourceInfo.getId());
                                int timeOffset = getTrimTimeOffset(getTrimLeftBound(mScrollOffset));
                                putExtra("start", timeOffset);
                                // The segment is always 2000 ms long from the computed start.
                                putExtra("end", timeOffset + 2000);
                            }
                        });
            }
        }, 700);

        LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(
                new Intent("com.renrovex.cinepic.space") {
                    {
                        putExtra("pattern", CinepicApplication.sPattern);
                        putExtra("order", mTileResourceInfo.getId());
                    }
                });


    }

    /**
     * User was canceled trim process.
     */
    private void onCancelClicked() {
        showPreviousState(true);
    }

    /**
     * Display previous tools state.
     */
    private void showPreviousState(final boolean runVideo) {
        // Notify that the current edit pattern is switched back.
        LocalBroadcastManager.getInstance(mFragmentModel.aq().getContext()).sendBroadcastSync(new Intent(
                "com.renrovex.cinepic.broadcast.PATTERN_SWITCHED_ACTION") {
            {
                putExtra("pattern_tag", mStorage.getCurrentEditPattern());
                putExtra("run_video", runVideo);
            }
        });

        // Notify parent tools to return previous state.
        LocalBroadcastManager.getInstance(aq().getContext())
                .sendBroadcastSync(new Intent("com.renrovex.cinepic.broadcast.CURRENT_TOOL_SELECTION_ACTION") {
                    {
                        // Cast without a null check, unlike the one below, so this broadcast needs
                        // a ToolNavigationFragment parent.
                        final ToolNavigationFragment toolNavigationFragment =
                                (ToolNavigationFragment) getParentFragment();
                        putExtra("edit_current_tool", toolNavigationFragment.mPreviousSelection);
                    }
                });

        // Get reference to parent fragment.
        final ToolNavigationFragment toolNavigationFragment = (ToolNavigationFragment) getParentFragment();
        if (toolNavigationFragment != null) {
            // Setting the last selection before selectTool; the meaning of -333 lies in
            // ToolNavigationFragment.
            ToolNavigationFragment.sLastSelection = -333;
            toolNavigationFragment.changeNavigationState(true);
            toolNavigationFragment.selectTool("tile_tool_fragment");
        }
    }

    public void close() {
        onCancelClicked();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * True from onCreateView until 500 ms after onResume.
     */
    public static boolean isPreparing() {
        return sPreparing;
    }
}
