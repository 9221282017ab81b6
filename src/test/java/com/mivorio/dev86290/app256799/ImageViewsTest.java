/*
 * Drives the two zoomable image views with synthetic MotionEvents and reads back the translation
 * and scale of each view's image matrix. sized lays a view out at 400x300, and touch builds one-
 * or two-pointer events on a clock that advances 20 ms per event. doubleTap, drag and pinch
 * compose these events into gestures and then idle the main looper so that any posted or animated
 * change settles. assertPlaced compares the result against expected numbers within 0.01. Fitting a
 * 200x100 bitmap into 400x300 takes min(400/200, 300/100) = 2, which gives a 400x200 image with
 * (300 - 200) / 2 = 50 px left above it.
 */
package com.mivorio.dev86290.app256799;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The photo views' gestures: ImageViewTouch's double-tap zoom and pan, TouchImageView's pinch and
 * drag. Both views are 400x300 with a 200x100 bitmap, which fits at twice its size, 50 px from the
 * top.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewsTest {
	/**
	 * Event times start at the current uptime, and touch adds 20 ms per event. The gesture helpers
	 * resync to uptime after idling the looper for 400 ms, so later events never carry times
	 * behind the looper clock.
	 */
	private long time = SystemClock.uptimeMillis();

	private static <T extends View> T sized(T view) {
		// EXACTLY specs force a 400x300 measurement whatever the drawable, matching the bounds
		// passed to layout below.
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 300);
		return view;
	}

	/** One finger (x, y) or two, touching at once. */
	private MotionEvent touch(int action, float... xy) {
		// Each x, y pair is one pointer, and a trailing odd value is ignored. Pointer ids are the
		// indices 0 and 1, which matches the pointer index 1 that pinch shifts into its
		// POINTER_DOWN and POINTER_UP actions.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		time += 20;
		// Down time and event time are equal, with zero meta and button state, precision 1, and
		// zero device, edge flags, source and flags.
		return MotionEvent.obtain(time, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Translation x, y and scale of the view's image matrix. */
	private static float[] placed(ImageView view) {
		float[] m = new float[9];
		view.getImageMatrix().getValues(m);
		// Only MSCALE_X is read, so these checks assume the views always scale x and y alike.
		return new float[] { m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y], m[Matrix.MSCALE_X] };
	}

	private static void assertPlaced(ImageView view, float x, float y, float scale) {
		float[] p = placed(view);
		assertEquals(x, p[0], 0.01);
		assertEquals(y, p[1], 0.01);
		assertEquals(scale, p[2], 0.01);
	}

	private void doubleTap(ImageViewTouch view, float x, float y) {
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
		// The taps are 20 ms each. The gap from the first up to the second down is 60 + 20 = 80
		// ms, short enough for the pair to count as a double tap.
		time += 60;
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
		// Idling 400 ms of looper time lets the zoom that the double tap triggers run to
		// completion before the matrix is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		time = SystemClock.uptimeMillis();
	}

	private void drag(View view, float dx, float dy) {
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 150));
		// Four equal moves, then an up at the full offset. For dx = 600 the finger passes x = 350,
		// 500, 650 and 800.
		for (int i = 1; i <= 4; i++) view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200 + dx * i / 4, 150 + dy * i / 4));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200 + dx, 150 + dy));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		time = SystemClock.uptimeMillis();
	}

	@Test
	public void doubleTapZoomsInStepsAndPanningStopsAtTheEdges() {
		ImageViewTouch view = sized(new ImageViewTouch(RuntimeEnvironment.getApplication(), null));
		view.setImageBitmapReset(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 0, true);
		assertPlaced(view, 0, 50, 2);
		// getMaxZoom is relative to the fitted size, so full zoom is 2 × 3 = 6 times the bitmap.
		assertEquals(3F, view.getMaxZoom(), 0);

		doubleTap(view, 100, 150);
		assertEquals(2F, view.getScale(), 0.01);
		// The tapped point stays under the finger. Screen (100, 150) is bitmap (50, 50) at scale
		// 2; at scale 4 that point sits at (200, 200), and -100 + 200 = 100, -50 + 200 = 150.
		assertPlaced(view, -100, -50, 4);

		drag(view, 600, 600);
		// The 800x400 image cannot be pulled past its top-left corner, so a +600 drag clamps the
		// translation at 0, 0.
		assertPlaced(view, 0, 0, 4);
		drag(view, -900, -900);
		// The opposite clamp: 400 - 800 = -400 horizontally and 300 - 400 = -100 vertically.
		assertPlaced(view, -400, -100, 4);

		// Double tap steps the zoom from 2 to the maximum of 3, and one more tap at the maximum
		// returns to the fitted placement.
		doubleTap(view, 200, 150);
		assertEquals(3F, view.getScale(), 0.01);
		doubleTap(view, 200, 150);
		assertPlaced(view, 0, 50, 2);
	}

	private void pinch(View view, float fromSpan, float toSpan) {
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200 - fromSpan / 2, 150));
		// The second finger goes down as pointer index 1, placed fromSpan apart on the line y =
		// 150, symmetric about x = 200.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				200 - fromSpan / 2, 150, 200 + fromSpan / 2, 150));
		for (int i = 1; i <= 4; i++) {
			// The span is interpolated in four steps. For 200 → 2000 it is 650, 1100, 1550 and
			// 2000.
			float span = fromSpan + (toSpan - fromSpan) * i / 4;
			view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200 - span / 2, 150, 200 + span / 2, 150));
		}
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				200 - toSpan / 2, 150, 200 + toSpan / 2, 150));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200 - toSpan / 2, 150));
	}

	@Test
	public void pinchZoomStaysWithinItsBoundsAndDragWithinTheImage() {
		// The bitmap is set before sized is called, so the first measure and layout already have a
		// drawable to fit.
		TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication(), null);
		view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		sized(view);
		assertPlaced(view, 0, 50, 2);

		pinch(view, 200, 2000);
		// The finger span grows tenfold, but currentZoom stops at 3, which is a matrix scale of 2
		// × 3 = 6.
		assertEquals(3F, view.currentZoom, 0);
		// The pinch focus (200, 150) is bitmap (100, 50), and it stays put: 100 × 6 - 400 = 200
		// and 50 × 6 - 150 = 150.
		assertPlaced(view, -400, -150, 6);

		drag(view, 1000, 1000);
		// As with ImageViewTouch, dragging the 1200x600 image toward the bottom-right clamps it at
		// the top-left corner.
		assertPlaced(view, 0, 0, 6);

		// A span ratio of 0.2 would go below 1, so currentZoom clamps at 1 and the placement
		// returns to the fitted one.
		pinch(view, 1000, 200);
		assertEquals(1F, view.currentZoom, 0);
		assertPlaced(view, 0, 50, 2);
		drag(view, 100, 100);
		// At the fitted size the image fills the width, and its 200 px height is less than 300, so
		// a drag leaves it exactly where it was.
		assertPlaced(view, 0, 50, 2);
	}
}
