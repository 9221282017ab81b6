/*
 * Gesture handler for ImageViewTouch: taps go to the view's click and long-click handling, a
 * double tap zooms toward the view's zoom limit around the tap point, and one-finger scrolls and
 * flings pan the image while no pinch is in progress. It shares startScale with ScaleListener and
 * reads touchMoved, which that listener sets during a pinch.
 */
package com.mivorio.dev86290.app256799;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final ImageViewTouch view;

    GestureListener(ImageViewTouch view) {
        super();
        this.view = view;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        // super runs only when performClick returns false.
        return view.performClick() || super.onSingleTapConfirmed(event);
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        float scale = view.getScale();
        float targetScale = view.constrainZoom(scale, view.getMaxZoom());
        // The target from constrainZoom is kept between 0.9 and getMaxZoom, and stored as
        // startScale so that a later pinch starts from it.
        float newScale = Math.min(view.getMaxZoom(), Math.max(targetScale, 0.9F));
        view.startScale = newScale;
        view.zoomTo(newScale, event.getX(), event.getY(), 200F);
        view.invalidate();
        return super.onDoubleTap(event);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean handled = false;
        if (e1 != null && e2 != null && e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1) {
        	// Panning is skipped at scale 1.0 and while a pinch is under way; the negated
        	// distances make the image follow the finger.
        	if (!view.scaleDetector.isScaling() && view.getScale() != 1.0F) {
                view.panBy(-distanceX, -distanceY);
                view.invalidate();
                handled = super.onScroll(e1, e2, distanceX, distanceY);
        	}
        }
        return handled;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean handled = false;
        if (e1 != null && e2 != null && e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1 && !view.scaleDetector.isScaling()) {
            // Fling velocity is cut to a third before it reaches the view.
            view.flingBy(velocityX / 3F, velocityY / 3F);
            view.invalidate();
            handled = super.onFling(e1, e2, velocityX, velocityY);
        }
        return handled;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        super.onLongPress(event);
        // A pinch sets touchMoved, which suppresses the long press.
        if (!view.touchMoved) {
            view.performLongClick();
            ImageViewTouch.notifyLongPress();
        }
    }
}
