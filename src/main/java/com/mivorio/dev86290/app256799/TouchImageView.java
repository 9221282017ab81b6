/*
 * Displays an image through a matrix so that it can be fitted, zoomed and panned. onMeasure scales
 * the image to fit inside the view, centers it, and records the content size and offsets.
 * TouchListener and TouchImageScaleListener are both given this view and work on its
 * package-visible matrix, zoom and point fields. canScrollHorizontally reads the matrix to report
 * whether the zoomed image can still pan in a direction. onMeasure relies on the image size that
 * the setImage overrides record.
 */
package com.mivorio.dev86290.app256799;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    Matrix matrix = new Matrix();

    int mode = TouchListener.NONE;

    // Remember some things for zooming
    float maxZoom = 3f, minZoom = 1f, currentZoom = 1f;
    PointF last = new PointF();
    PointF start = new PointF();
    /**
     * Scratch array of 9 entries that Matrix.getValues fills, so the current translation can be
     * read without allocating.
     */
    float [] matrixValues;

    /**
     * These sizes and offsets are set in onMeasure from the measure specs and the recorded image
     * size; imageWidth and imageHeight stay 0 until an image with a bitmap is set.
     */
    float viewWidth, viewHeight, imageWidth, imageHeight, contentWidth, contentHeight;
    float offsetY, offsetX, maxTransX, maxTransY;
    Context context;
    ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attr) {
        super(context, attr);
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new TouchImageScaleListener(this));
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        // The MATRIX scale type makes the view draw with the image matrix, which every later fit,
        // zoom and pan relies on.
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new TouchListener(this));
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        matrix.getValues(matrixValues);
        // The size of the x translation serves as how far the image has been panned. Example:
        // content 400 px wide at zoom 2 gives 800; in a 400 px view with outX 200 and direction 1,
        // 199 > 0 and 599 < 800, so it returns true; with outX 0 it returns false.
        float outX = Math.abs(matrixValues[Matrix.MTRANS_X]);
        float zoomedWidth = Math.round(contentWidth * currentZoom);
        return !(zoomedWidth < viewWidth
                || outX - direction <= 0
                || outX + viewWidth - direction >= zoomedWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        //
        // Rescales image to fit the view
        //
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight); // Scale at which the whole image fits and gets centered
        // Example: a 500x1000 image in a 1080x1920 view gives min(2.16, 1.92) = 1.92, so it is
        // drawn at 960x1920.
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);

        // Reset the current zoom
        currentZoom = 1f;

        // Center the image
        offsetY = viewHeight - (scale * imageHeight);
        offsetX = viewWidth - (scale * imageWidth);
        // Half of the space left over on each axis centers the image; in the example offsetX is
        // (1080 - 960) / 2 = 60 and offsetY is 0.
        offsetY = offsetY / 2;
        offsetX = offsetX / 2;
        matrix.postTranslate(offsetX, offsetY);

        // This is the size of the actual bitmap within our view
        contentWidth = viewWidth - (offsetX * 2);
        // In the example contentWidth becomes 1080 - 120 = 960, the on-screen width of the bitmap
        // at zoom 1.
        contentHeight = viewHeight - (offsetY * 2);

        // The maximum translation distances
        maxTransX = ((viewWidth * currentZoom) - viewWidth) - (offsetX * 2) * currentZoom;
        maxTransY = ((viewHeight * currentZoom) - viewHeight) - (offsetY * 2) * currentZoom;

        setImageMatrix(matrix);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        // A null bitmap leaves the previously recorded dimensions in place.
        if ( bm != null ) {
            imageWidth = bm.getWidth();
            imageHeight = bm.getHeight();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Only a bitmap drawable that holds a bitmap updates the dimensions; any other drawable
        // keeps the last recorded size.
        if ( drawable instanceof BitmapDrawable ) {
            BitmapDrawable bd = (BitmapDrawable)drawable;
            if ( bd.getBitmap() != null ) {
                imageWidth = bd.getBitmap().getWidth();
                imageHeight = bd.getBitmap().getHeight();
            }
        }
    }

    @Override
    public void setImageResource(int resid) {
        setMaxZoom(.1f);
        super.setImageResource(resid);
        // Passing the loaded drawable back through setImageDrawable records its bitmap size for
        // onMeasure.
        this.setImageDrawable(this.getDrawable());
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

}
