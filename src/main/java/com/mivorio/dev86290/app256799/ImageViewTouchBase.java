/*
 * Draws the bitmap through baseMatrix, which fits the turned bitmap to the view, then suppMatrix,
 * which holds the user's zoom and pan. Every change ends in center(), which shifts suppMatrix to
 * keep the image in bounds and applies both. Zooms and flings run one at a time as runnables on
 * the view's handler, and a bitmap set before the first layout waits for onLayout.
 */
package com.mivorio.dev86290.app256799;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fits its bitmap to the view and zooms and pans it on top of that fit: scale 1
 * is the fit. An image larger than the view cannot be moved past its edges; a smaller one stays
 * centred.
 */
public class ImageViewTouchBase extends ImageView {
	static final long FRAME_MS = 16;
	static final float FLING_MS = 300F;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] values = new float[9];
	final Handler handler = new Handler();
	private RotatedBitmap rotatedBitmap = null;
	private PendingBitmap pending = null;
	/**
	 * The running zoom or fling, kept so it can be removed from the handler.
	 */
	private Runnable animation = null;
	private float maxZoom = 3F;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	/**
	 * Called after each zoom step with the scale reached.
	 */
	protected void onZoom(float scale) {
	}

	/**
	 * Shows the bitmap fitted to the view; reset also drops the zoom and pan. Before the view's
	 * first layout this waits for it.
	 */
	public void setBitmap(RotatedBitmap bitmap, boolean reset) {
		// A width of 0 means no layout yet; only the latest such call is kept.
		if (getWidth() <= 0) {
			pending = new PendingBitmap(this, bitmap, reset);
			return;
		}
		// A zoom or fling still running would otherwise act on the new bitmap.
		stopAnimation();
		rotatedBitmap = bitmap.bitmap != null ? bitmap : null;
		super.setImageBitmap(bitmap.bitmap);
		// Without reset the old zoom and pan are kept and only re-clamped to the new image by
		// fit().
		if (reset) {
			suppMatrix.reset();
		}
		fit();
	}

	/**
	 * Shows the bitmap turned clockwise by rotation degrees, as setBitmap does.
	 */
	public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
		setBitmap(new RotatedBitmap(bitmap, rotation), reset);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		PendingBitmap pendingBitmap = pending;
		pending = null;
		if (pendingBitmap != null) {
			pendingBitmap.run();
		} else if (changed) {
			fit();
		}
	}

	/**
	 * Scales the turned bitmap to fit inside the view, centred. The max zoom is 3, or more for a
	 * bitmap big enough to be seen at twice its pixel size.
	 */
	private void fit() {
		baseMatrix.reset();
		if (rotatedBitmap != null) {
			float width = rotatedBitmap.getWidth(), height = rotatedBitmap.getHeight();
			// Example: a 1000 x 500 turned bitmap in a 480 x 800 view gives scale min(0.48, 1.6) =
			// 0.48, a vertical offset of (800 - 240) / 2 = 280, and maxZoom max(3, 2 / 0.48) ≈
			// 4.17.
			float scale = Math.min(getWidth() / width, getHeight() / height);
			baseMatrix.set(rotatedBitmap.getRotateMatrix());
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((getWidth() - width * scale) / 2F, (getHeight() - height * scale) / 2F);
			maxZoom = Math.max(3F, 2F / scale);
		}
		center();
	}

	private Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/**
	 * Moves the image back to the view's edges or centre, and shows it.
	 */
	private void center() {
		if (rotatedBitmap != null) {
			// The bitmap's raw bounds pass through the full matrix, rotation included, giving
			// where it lands on screen.
			RectF rect = new RectF(0, 0, rotatedBitmap.bitmap.getWidth(), rotatedBitmap.bitmap.getHeight());
			getImageViewMatrix().mapRect(rect);
			suppMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * The move that makes start..end cover 0..size, or centres it there when it is shorter.
	 */
	private static float shift(float start, float end, float size) {
		// Example for size 480: start -50, end 400 is 450 long, so it moves by 15 + 50 = 65 to sit
		// at 15..465; start 20, end 1000 moves by -20; start -600, end 400 moves by 80.
		if (end - start < size) return (size - (end - start)) / 2F - start;
		if (start > 0) return -start;
		if (end < size) return size - end;
		return 0;
	}

	/** The zoom on top of the fit; 1 is the fit. */
	public float getScale() {
		suppMatrix.getValues(values);
		// Reads the x scale of suppMatrix, which equals the zoom because only scaling and moves
		// are ever applied to that matrix here.
		return values[Matrix.MSCALE_X];
	}

	public float getMaxZoom() {
		return maxZoom;
	}

	/**
	 * Zooms to scale at once, keeping the point (centerX, centerY) of the view in place as far as
	 * the edges allow.
	 */
	public void zoomTo(float scale, float centerX, float centerY) {
		// Example: at scale 2, zooming to 3 scales by 1.5 about the point; center() may then shift
		// it back from an edge.
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		center();
		onZoom(getScale());
	}

	/**
	 * Zooms to scale about the view's centre over durationMs.
	 */
	public void zoomTo(float scale, float durationMs) {
		zoomTo(scale, getWidth() / 2F, getHeight() / 2F, durationMs);
	}

	/**
	 * Zooms to scale about (centerX, centerY) over durationMs.
	 */
	public void zoomTo(float scale, float centerX, float centerY, float durationMs) {
		animate(new ZoomAnimation(this, getScale(), scale, centerX, centerY, durationMs));
	}

	/**
	 * Moves the image by (dx, dy) at once, within its edges.
	 */
	public void panBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		center();
	}

	/**
	 * Moves the image by (dx, dy) in a short slide that slows to a stop, within its edges.
	 */
	public void flingBy(float dx, float dy) {
		animate(new FlingAnimation(this, dx, dy));
	}

	/** Starts a zoom or slide in place of the one running. */
	private void animate(Runnable next) {
		stopAnimation();
		animation = next;
		handler.post(next);
	}

	private void stopAnimation() {
		if (animation != null) {
			handler.removeCallbacks(animation);
			animation = null;
		}
	}
}
