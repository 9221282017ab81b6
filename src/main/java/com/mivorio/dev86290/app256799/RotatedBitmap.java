/*
 * Pairs a bitmap with a rotation so that callers can size and draw it as turned. getWidth and
 * getHeight swap for quarter turns, and getRotateMatrix maps the bitmap into that turned box.
 */
package com.mivorio.dev86290.app256799;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap and the clockwise turn, in degrees, it is shown with.
 */
final class RotatedBitmap {
	final Bitmap bitmap;
	private final int rotation;

	RotatedBitmap(Bitmap bitmap, int rotation) {
		this.bitmap = bitmap;
		// Reduced modulo 360, so 450 becomes 90; a negative value keeps its sign, so -90 stays
		// -90.
		this.rotation = rotation % 360;
	}

	int getRotation() {
		return rotation;
	}

	/** Whether the turn swaps width and height. */
	private boolean isSideways() {
		// Odd quarter turns swap sides: 90, 270 and -90 do, while 0 and 180 do not.
		return (rotation / 90) % 2 != 0;
	}

	/** The width once turned. */
	int getWidth() {
		return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
	}

	/** The height once turned. */
	int getHeight() {
		return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
	}

	/**
	 * Turns the bitmap about its centre, leaving the turned image's corner at the origin.
	 */
	Matrix getRotateMatrix() {
		Matrix matrix = new Matrix();
		if (rotation != 0) {
			// For a 100x50 bitmap at 90, the centre moves to the origin and the turn gives x in
			// -25..25 and y in -50..50. Shifting by (25, 50) then lands it in the 50x100 box.
			matrix.postTranslate(-bitmap.getWidth() / 2F, -bitmap.getHeight() / 2F);
			matrix.postRotate(rotation);
			matrix.postTranslate(getWidth() / 2F, getHeight() / 2F);
		}
		return matrix;
	}
}
