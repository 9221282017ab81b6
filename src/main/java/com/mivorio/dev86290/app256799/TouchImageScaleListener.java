/*
 * Works on TouchImageView's fields directly. Each pinch step updates currentZoom and the
 * translation limits and scales the shared matrix about the focus point. It then lets
 * TouchListener.keepInBounds correct the position before redrawing.
 */
package com.mivorio.dev86290.app256799;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom for TouchImageView: scales about the fingers, keeping the zoom within minZoom and
 * maxZoom and the image within its bounds.
 */
final class TouchImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final TouchImageView view;

	TouchImageScaleListener(TouchImageView view) {
		this.view = view;
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		// ZOOM stops TouchListener from treating finger moves as drags during the pinch.
		view.mode = TouchListener.ZOOM;
		return true;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		float zoom = Math.max(view.minZoom, Math.min(view.maxZoom, view.currentZoom * detector.getScaleFactor()));
		// The step factor is the clamped zoom over the old zoom, so the matrix scale keeps
		// matching currentZoom: at zoom 2, a 1.5 pinch with maxZoom 2.5 gives zoom 2.5 and factor
		// 1.25.
		float factor = zoom / view.currentZoom;
		view.currentZoom = zoom;
		// As in onMeasure: how far the zoomed content reaches past the view.
		view.maxTransX = ((view.viewWidth * zoom) - view.viewWidth) - (view.offsetX * 2) * zoom;
		view.maxTransY = ((view.viewHeight * zoom) - view.viewHeight) - (view.offsetY * 2) * zoom;
		view.matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		TouchListener.keepInBounds(view);
		view.setImageMatrix(view.matrix);
		view.invalidate();
		// Returning true makes the detector measure the next factor from this step.
		return true;
	}
}
