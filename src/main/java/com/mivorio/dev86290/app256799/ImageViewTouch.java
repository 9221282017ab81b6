/*
 * An image view that turns touch events into pinch zoom and gestures and keeps the scale within
 * range. init builds a scale detector suited to the SDK level and a GestureDetector, each wired to
 * its own listener. onTouchEvent sends every event to the scale detector and passes events to the
 * gesture detector only when no pinch is running. When a finger lifts, it snaps the scale back
 * into range. constrainZoom steps the scale up by a third of the maximum and then returns it to 1.
 */
package com.mivorio.dev86290.app256799;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
    protected boolean touchMoved;
    ScaleDetector scaleDetector;
    protected GestureDetector gestureDetector;
    protected GestureListener gestureListener;
    protected ScaleListener scaleListener;
    protected float startScale;
    protected int zoomDirection;
    protected int touchSlop;
    protected float maxZoomStep;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void init() {
        super.init();
        touchSlop = ViewConfiguration.getTouchSlop();
        gestureListener = new GestureListener(this);
        scaleListener = new ScaleListener(this);
        
        Context context = getContext();
        @SuppressWarnings("deprecation")
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		if (sdkVersion < Build.VERSION_CODES.FROYO) {
        	scaleDetector = new LegacyScaleDetector(context);
        } else {
        	scaleDetector = new FroyoScaleDetector(context);
        }
		scaleDetector.listener = scaleListener;
		
        if (sdkVersion < Build.VERSION_CODES.FROYO) {
        	gestureDetector = new GestureDetector(getContext(), gestureListener);
        } else {
        	gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
        }
        
        startScale = 1.0f;
        zoomDirection = 1;
    }
    
    @Override
    protected final void onZoom(float oldScale) {
    	super.onZoom(oldScale);
    	
    	// Only zooms made outside a pinch update startScale, so it holds the scale from before the
    	// last such zoom.
    	if (!scaleDetector.isScaling()) {
    		startScale = oldScale;
    	}
    }

    @Override
    public final void setBitmap(RotatedBitmap bitmap, boolean resetSupp) {
        super.setBitmap(bitmap, resetSupp);
        
        // The step is a third of the maximum: a maximum of 6 gives steps of 2.
        maxZoomStep = getMaxZoom() / 3f;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	scaleDetector.onTouchEvent(event);
    	
    	// While a pinch runs the gesture detector gets no events, so scrolls and taps don't fire
    	// during it.
    	if (!scaleDetector.isScaling()) {
	        gestureDetector.onTouchEvent(event);
    	}
        
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
	    case MotionEvent.ACTION_POINTER_DOWN:
	    	touchMoved = false;
	    	break;
	    case MotionEvent.ACTION_UP:
	    case MotionEvent.ACTION_POINTER_UP:
	    	// ACTION_MASK strips the pointer index. On any lift, a scale below 1 zooms back to 1
	    	// and one above the maximum zooms back to the maximum.
	    	if (getScale() < 1.0f) {
	    		zoomTo(1.0f, 50f);
	    	}
	    
	    	if (getScale() > getMaxZoom()) {
	    		zoomTo(getMaxZoom(), 500f);
	    	}
        }
        
        return true;
    }

    /**
     * Called after a long press has gone to the view's long-click listener; nothing else listens
     * for it in this app.
     */
    static void notifyLongPress() {
    }

    /**
     * Zooming in, a target at least two steps above the old scale is cut to one step. Otherwise
     * the target is kept and the direction flips, and the next call returns 1 and flips back. With
     * step 2: 1 to 6 gives 3. Then 3 to 6 keeps 6, since 3+4 > 6, and flips. The call after that
     * gives 1.
     */
    protected final float constrainZoom(float oldScale, float newScale) {
	    if (zoomDirection == 1) {
	    	if (oldScale + maxZoomStep*2 <= newScale) {
	    		newScale = oldScale + maxZoomStep;
	    	} else {
	    		zoomDirection = -1;
	    	}
	    } else {
	    	zoomDirection = 1;
	    	newScale = 1;
	    }
	    return newScale;
    }    
}
