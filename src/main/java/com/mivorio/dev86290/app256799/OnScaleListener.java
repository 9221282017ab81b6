package com.mivorio.dev86290.app256799;

/**
 * Told of each step of a pinch.
 */
interface OnScaleListener {
	/**
	 * scaleFactor is the change since the last step (above 1 when the fingers spread), about the
	 * point between the fingers. True when the step was used.
	 */
	boolean onScale(float scaleFactor, float focusX, float focusY);
}
