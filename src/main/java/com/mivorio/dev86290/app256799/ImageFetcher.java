/*
 * Downloads a whole image body into memory and decodes it, turning fetch errors into null.
 */
package com.mivorio.dev86290.app256799;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Fetches images with HTTP GET.
 */
final class ImageFetcher {

	/**
	 * The decoded image at url; null when it cannot be fetched or is not an image.
	 */
	static Bitmap fetchBitmap(String url) {
		try {
			byte[] bytes = FileUtils.fetch(url);
			// decodeByteArray itself returns null for bytes it cannot decode.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
