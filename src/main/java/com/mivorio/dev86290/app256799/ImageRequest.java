/*
 * One queued load: the URL to fetch and the callback to receive its drawable.
 */
package com.mivorio.dev86290.app256799;

final class ImageRequest {
	public String url;
	public DrawableCallback callback;
	final ImageLoader loader;

	ImageRequest(ImageLoader loader) {
		this.loader = loader;
	}
}
