/*
 * Tracks the span between the first two pointers: a second finger down starts scaling, each move
 * reports the span ratio and midpoint to the listener, and any finger lifted or a cancel ends it.
 */
package com.mivorio.dev86290.app256799;

import android.content.Context;
import android.view.MotionEvent;

/**
 * A ScaleDetector for Android before 2.2, which has no ScaleGestureDetector: it follows the
 * distance between the first two fingers.
 */
final class LegacyScaleDetector extends ScaleDetector {
	private float lastSpan = 0;
	private boolean scaling = false;

	LegacyScaleDetector(Context context) {
	}

	@Override
	boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index that pointer actions carry in the upper bits.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			lastSpan = span(event);
			// A span of 0 doesn't start scaling, so lastSpan is never 0 when divided by.
			scaling = lastSpan > 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float span = span(event);
			if (scaling && span > 0) {
				if (listener != null) {
					// Example: a span going from 100 to 120 reports a factor of 1.2.
					listener.onScale(span / lastSpan, (event.getX(0) + event.getX(1)) / 2F,
							(event.getY(0) + event.getY(1)) / 2F);
				}
				lastSpan = span;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scaling = false;
			break;
		}
		return scaling;
	}

	@Override
	boolean isScaling() {
		return scaling;
	}

	/** The distance between the first two fingers; 0 with fewer than two. */
	private static float span(MotionEvent event) {
		if (event.getPointerCount() < 2) return 0;
		float dx = event.getX(1) - event.getX(0);
		float dy = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
