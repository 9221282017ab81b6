/*
 * Pinch handler for ImageViewTouch: each event multiplies startScale by the factor, clamps the
 * result to 0.9 through getMaxZoom, zooms about the focus and stores it as the new startScale, so
 * factors compound: 1.0 followed by 1.1 twice gives 1.21.
 */
package com.mivorio.dev86290.app256799;

final class ScaleListener
    implements OnScaleListener
{
	final ImageViewTouch view;

    ScaleListener(ImageViewTouch view)
    {
    	this.view = view;
    }

    @Override
    public final boolean onScale(float scaleFactor, float focusX, float focusY)
    {
        // Marks the touch as moved so that GestureListener skips the long press.
        view.touchMoved = true;
        float scale = view.startScale * scaleFactor;
        float clampedScale = Math.min(view.getMaxZoom(), Math.max(scale, 0.9F));
        view.zoomTo(clampedScale, focusX, focusY);
        view.startScale = Math.min(view.getMaxZoom(), Math.max(clampedScale, 0.9F));
        view.zoomDirection = 1;
        view.invalidate();
        return true;
    }
}
