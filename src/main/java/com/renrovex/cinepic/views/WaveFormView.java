/*
 * Loads peak data for an audio file on a worker thread and posts it back to the main thread, where
 * duration, step and peaks are set together; until then mPeaks is null, and drawing and touch do
 * nothing. mOffsetMs is the audio time at the left edge. Drags and setStartDrawPosition both move
 * it, always through clampOffset. The marker from setPlayedTime is drawn relative to that offset,
 * and a drag hides it until the next setPlayedTime.
 */
package com.renrovex.cinepic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrovex.cinepic.R;
import com.renrovex.cinepic.utils.M4AHelper;

import java.io.File;

/**
 * Horizontally scrollable waveform of an audio file, drawn from its "&lt;name&gt;_wf" data (made
 * when missing). A 15-second window sits at the left edge and covers three quarters of the width;
 * dragging moves the audio under it.
 */
public class WaveFormView extends View {
    /**
     * Audio time the window spans; together with getWindowWidth it fixes the scale, e.g. a 600 px
     * window gives 0.04 px per ms.
     */
    public static final int WINDOW_MS = 15 * 1000;

    public interface IPlaybackArea {
        void onAreaMeasured(int width);

        void onStartOffsetChanged(int newOffset);

        void onScrollFinished();

        void onTouchDetected();

        void onError();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Paint mPaint = new Paint();
    private IPlaybackArea mListener;
    private File mFile;
    /**
     * Element 0 is the duration in ms, element 1 the ms per peak, and every later element a peak
     * scaled against 255.
     */
    private int[] mPeaks;
    private int mDurationMs;
    /**
     * Starts at 1 and is kept at least 1, because onDraw divides by it.
     */
    private int mStepMs = 1;
    private int mOffsetMs;
    /**
     * -1 hides the played marker: onDraw draws it only when mPlayedMs is at least mOffsetMs, which
     * is never negative.
     */
    private int mPlayedMs = -1;
    private boolean mMuted;
    private boolean mAreaReported;
    private float mLastX;
    private boolean mDragged;

    public WaveFormView(Context context) {
        super(context);
    }

    public WaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaveFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlaybackAreaListener(IPlaybackArea listener) {
        mListener = listener;
    }

    /** Loads the waveform off the main thread; an unreadable file reports onError. */
    public void setAudioFile(final File file) {
        // The old peaks and the area report are dropped at once, so the old waveform stops drawing
        // and the new file reports its width again.
        mFile = file;
        mPeaks = null;
        mAreaReported = false;
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] data = null;
                try {
                    if (file.isFile()) {
                        File waveform = M4AHelper.getWaveformFile(file);
                        if (!waveform.isFile()) M4AHelper.buildWaveform(context, file, waveform);
                        data = M4AHelper.readWaveform(waveform);
                    }
                } catch (Exception e) {
                    // A failed build or read deletes the waveform file, so the next load rebuilds
                    // it rather than reading the same file again.
                    M4AHelper.getWaveformFile(file).delete();
                }
                final int[] result = data;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reference check: if setAudioFile was called again meanwhile, this older
                        // result is dropped.
                        if (file != mFile) return;
                        if (result == null) {
                            if (mListener != null) mListener.onError();
                            return;
                        }
                        mDurationMs = result[0];
                        mStepMs = Math.max(1, result[1]);
                        mPeaks = result;
                        mOffsetMs = clampOffset(mOffsetMs);
                        reportArea();
                        invalidate();
                    }
                });
            }
        }).start();
    }

    public int getWindowWidth() {
        // Integer math, e.g. a width of 801 px gives 600.
        return getWidth() * 3 / 4;
    }

    private float pxPerMs() {
        return getWindowWidth() / (float) WINDOW_MS;
    }

    private int clampOffset(int offsetMs) {
        // For a 40000 ms file the range is 0 to 25000; a file shorter than the window gives an
        // upper bound below 0, so its offset is always 0.
        return Math.max(0, Math.min(offsetMs, mDurationMs - WINDOW_MS));
    }

    private void reportArea() {
        // Needs loaded peaks, a laid-out width and a listener, so it is tried both after loading
        // and on a size change, whichever comes last.
        if (!mAreaReported && mPeaks != null && getWidth() > 0 && mListener != null) {
            mAreaReported = true;
            mListener.onAreaMeasured(getWindowWidth());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reportArea();
    }

    public void setStartDrawPosition(int startMs) {
        mOffsetMs = clampOffset(startMs);
        invalidate();
    }

    public void setPlayedTime(int currentMs) {
        mPlayedMs = currentMs;
        invalidate();
    }

    public void mute() {
        mMuted = true;
        invalidate();
    }

    public void unMute() {
        mMuted = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before loading leaves the gesture to the parent.
        if (mPeaks == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mDragged = false;
                if (mListener != null) mListener.onTouchDetected();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging left moves forward in the audio: at 0.04 px per ms, a 40 px move to the
                // left adds 1000 ms before clamping.
                int offset = clampOffset(mOffsetMs + Math.round((mLastX - event.getX()) / pxPerMs()));
                mLastX = event.getX();
                if (offset != mOffsetMs) {
                    mOffsetMs = offset;
                    mDragged = true;
                    mPlayedMs = -1;
                    if (mListener != null) mListener.onStartOffsetChanged(offset);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onScrollFinished only follows a drag that really changed the offset; a tap ends
                // without it.
                if (mDragged && mListener != null) mListener.onScrollFinished();
                mDragged = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPeaks == null) return;
        int height = getHeight(), windowWidth = getWindowWidth();
        float pxPerMs = pxPerMs();
        int count = mPeaks.length - 2;
        int active = ContextCompat.getColor(getContext(), mMuted ? R.color.waveform_muted : R.color.waveform_active);
        int inactive = ContextCompat.getColor(getContext(), R.color.waveform_inactive);
        for (int x = 0; x < getWidth(); x++) {
            // Maps pixel x to a peak index: at 0.04 px per ms, 50 ms per peak and offset 0, x =
            // 100 is 2500 ms, which is index 50, read at mPeaks[52].
            int index = (int) ((mOffsetMs + x / pxPerMs) / mStepMs);
            if (index >= count) break;
            float bar = Math.max(1f, mPeaks[index + 2] * height / 255f);
            mPaint.setColor(x < windowWidth ? active : inactive);
            canvas.drawLine(x, (height - bar) / 2, x, (height + bar) / 2, mPaint);
        }
        if (mPlayedMs >= mOffsetMs) {
            // E.g. a played time of 6000 ms with an offset of 5000 ms at 0.04 px per ms puts the
            // marker at x = 40.
            float x = (mPlayedMs - mOffsetMs) * pxPerMs;
            mPaint.setColor(ContextCompat.getColor(getContext(), R.color.waveform_played));
            canvas.drawRect(x - 1, 0, x + 1, height, mPaint);
        }
    }
}
