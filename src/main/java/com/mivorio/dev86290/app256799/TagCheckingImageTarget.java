/*
 * Sets a loaded drawable on an ImageView only if the view's Integer tag still equals the tag given
 * at creation. A view reused for another icon therefore keeps its newer image. The view is held
 * softly, so a collected view drops the delivery.
 */
package com.mivorio.dev86290.app256799;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class TagCheckingImageTarget implements DrawableTarget {
	private final int tag;
	private final SoftReference viewRef;
	
	public TagCheckingImageTarget(ImageView imageView, int tag) {
		this.viewRef = new SoftReference(imageView);
		this.tag = tag;
	}

	@Override
	public final void onDrawableLoaded(Drawable drawable) {
		ImageView imageView = (ImageView) viewRef.get();
		if (imageView != null) {
			Object viewTag = imageView.getTag();
			if (viewTag != null && viewTag instanceof Integer) {
				Integer tagInt = (Integer) viewTag;
				if (tagInt.intValue() == tag) {
			        // Clearing the tag makes any later delivery for the same tag a no-op.
			        imageView.setTag(null);
					imageView.setImageDrawable(drawable);
				}
			}
		}
	}
}
