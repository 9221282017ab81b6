/*
 * Holds the gesture state on TouchImageView (mode and the last and start points) and shares its
 * matrix with TouchImageScaleListener. Every event ends by pushing the matrix to the view and
 * redrawing.
 */
package com.mivorio.dev86290.app256799;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling for TouchImageView: pinches go to its scale detector, one finger drags the image
 * within its bounds, and a tap clicks the view.
 */
final class TouchListener implements View.OnTouchListener {
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	final TouchImageView view;

	TouchListener(TouchImageView view) {
		this.view = view;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Fed first, so a second finger switches the mode to ZOOM before the move handling below
		// checks it.
		view.scaleDetector.onTouchEvent(event);
		float x = event.getX(), y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			view.last.set(x, y);
			view.start.set(x, y);
			view.mode = DRAG;
			break;
		case MotionEvent.ACTION_MOVE:
			if (view.mode == DRAG) {
				// Moves by the change since the last event and then clamps, so a drag past an edge
				// stops there.
				view.matrix.postTranslate(x - view.last.x, y - view.last.y);
				keepInBounds(view);
				view.last.set(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			view.mode = NONE;
			// Less than 3 pixels from the down point on both axes counts as a tap.
			if (Math.abs(x - view.start.x) < 3 && Math.abs(y - view.start.y) < 3) {
				view.performClick();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends the pinch, and dragging does not resume until a new
			// ACTION_DOWN.
			view.mode = NONE;
			break;
		}
		view.setImageMatrix(view.matrix);
		view.invalidate();
		return true;
	}

	/**
	 * Moves the image back so that a zoomed image wider (or taller) than the view covers it, from
	 * -maxTrans to 0, and a narrower one is centred.
	 */
	static void keepInBounds(TouchImageView view) {
		view.matrix.getValues(view.matrixValues);
		view.matrix.postTranslate(
				bound(view.matrixValues[Matrix.MTRANS_X], view.maxTransX, view.viewWidth, view.contentWidth * view.currentZoom),
				bound(view.matrixValues[Matrix.MTRANS_Y], view.maxTransY, view.viewHeight, view.contentHeight * view.currentZoom));
	}

	private static float bound(float position, float maxTrans, float viewSize, float contentSize) {
		// Content no larger than the view is centred: with view 100, content 80 and position 5,
		// the move is 5, to 10.
		if (maxTrans <= 0) return (viewSize - contentSize) / 2F - position;
		// Otherwise the position is clamped to -maxTrans..0: with maxTrans 60, position 20 moves
		// by -20 and position -70 moves by 10.
		return Math.max(-maxTrans, Math.min(0F, position)) - position;
	}
}
