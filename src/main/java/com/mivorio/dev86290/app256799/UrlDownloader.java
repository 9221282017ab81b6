/*
 * Downloads one URL to a file: it checks the status and MIME type first, then copies the body in 8
 * KiB blocks, asking the listener before each read whether to stop and reporting each block
 * written.
 */
package com.mivorio.dev86290.app256799;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Fetches a URL into a file with HTTP GET.
 */
final class UrlDownloader {

	/**
	 * Refuses an answer whose MIME type is listed as unacceptable. A transfer that fails or that
	 * the listener stops leaves no file behind.
	 */
	static void download(String from, File to, String acceptHeader, Collection unacceptableMimeTypes,
			DownloadProgressListener listener) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
		try {
			if (acceptHeader != null) connection.setRequestProperty("Accept", acceptHeader);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " for " + from);
			String type = connection.getContentType();
			// Parameters are dropped, so "text/html; charset=utf-8" becomes "text/html"; a missing
			// header gives "".
			String mimeType = (type != null) ? type.split(";")[0].trim() : "";
			if (unacceptableMimeTypes != null && unacceptableMimeTypes.contains(mimeType))
				throw new IOException("Unacceptable MIME type: " + mimeType);

			// Is -1 when the server sends no length, and is passed unchanged to checkDone.
			long length = connection.getContentLength();
			boolean complete = false;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while (true) {
					if (listener.checkDone(length)) break;
					count = in.read(buffer);
					if (count == -1) {
						complete = true;
						break;
					}
					out.write(buffer, 0, count);
					listener.addBytes(count);
				}
			} finally {
				out.close();
				in.close();
				// Reached on a listener stop or a read or write exception, since complete is set
				// only at end of stream.
				if (!complete) to.delete();
			}
		} finally {
			connection.disconnect();
		}
	}
}
