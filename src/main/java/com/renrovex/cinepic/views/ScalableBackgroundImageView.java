package com.renrovex.cinepic.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The pattern's background image. It starts centre-cropped; pinch scales it and a drag moves it,
 * but only while sGesturesEnabled is set (the background tool is open).
 */
public class ScalableBackgroundImageView extends ImageView {

    /**
     * Static, so one switch covers every instance at once.
     */
    public static boolean sGesturesEnabled = false;

    private final Matrix mMatrix = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    private float mLastX, mLastY;

    public ScalableBackgroundImageView(Context context) {
        this(context, null);
    }

    public ScalableBackgroundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalableBackgroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With MATRIX scale type the view draws through setImageMatrix; other scale types ignore
        // the matrix.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' focus, building on the current matrix, with no limit
                // on the zoom.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
        fitCenterCrop();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCenterCrop();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fitCenterCrop();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitCenterCrop();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenterCrop();
    }

    /**
     * A new image or size starts over: the image covers the view and is centred.
     */
    private void fitCenterCrop() {
        Drawable d = getDrawable();
        // The matrix is still null while the ImageView constructor sets an XML source.
        if (mMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0
                || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger ratio makes both sides cover the view. E.g. a 1000x500 image in a 500x500
        // view gets scale 1.0 and x shift -250.
        float scale = Math.max((float) getWidth() / d.getIntrinsicWidth(),
                (float) getHeight() / d.getIntrinsicHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
                (getHeight() - d.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // While disabled, or without an image, the plain ImageView touch handling runs.
        if (!sGesturesEnabled || getDrawable() == null) {
            return super.onTouchEvent(e);
        }
        mScaleDetector.onTouchEvent(e);
        // The drag follows the centre of the fingers still down, so adding or lifting a finger
        // does not make the image jump.
        int skip = e.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? e.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i != skip) {
                x += e.getX(i);
                y += e.getY(i);
                count++;
            }
        }
        // Keeps the division below from running with no pointers.
        if (count == 0) {
            return true;
        }
        x /= count;
        y /= count;
        // Only moves shift the image; down, up and pointer changes just reset the reference point,
        // so a new finger starts from the new centre.
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mMatrix.postTranslate(x - mLastX, y - mLastY);
            setImageMatrix(mMatrix);
        }
        mLastX = x;
        mLastY = y;
        return true;
    }
}
