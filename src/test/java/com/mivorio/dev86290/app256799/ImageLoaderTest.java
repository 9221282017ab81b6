/*
 * Checks that concurrent requests for one address share a single HTTP fetch, and that a later
 * request is answered synchronously from the cache. A route on the host's web server counts its
 * hits and blocks on a latch, so every request is queued before any bytes arrive. Releasing the
 * latch lets the one fetch finish, and both the view callback and the recording callback must then
 * hold the same bitmap. A fresh ServiceHost is built before each test and shut down after it.
 */
package com.mivorio.dev86290.app256799;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The project's ImageLoader: a photo fetched once and handed to every request for it, the later
 * ones from its cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	static final String SLOW = "http://photos.example/flickr3298/slow.png";

	ServiceHost host;

	@Before
	public void setUp() throws Exception {
		host = new ServiceHost();
	}

	@After
	public void tearDown() {
		host.shutdown();
	}

	@Test
	public void fetchesOnceAndDeliversFromTheCache() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		final byte[] png = Files.readAllBytes(Paths.get("stubs/host/flickr3298/photo2.png"));
		final AtomicInteger fetches = new AtomicInteger();
		host.web.route("/flickr3298/slow.png", exchange -> {
			fetches.incrementAndGet();
			try {
				// The handler blocks here until the test counts down release, so all three
				// loadDrawable calls are made while the first fetch is still open. An interrupt
				// ends the exchange without sending any response.
				release.await();
			} catch (InterruptedException e) {
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(png);
			}
		});
		ImageLoader loader = ImageLoader.create();
		ImageView view = new ImageView(host.app);
		view.setTag(SLOW);
		final List<Drawable> delivered = new ArrayList<>();
		DrawableCallback record = new DrawableCallback() {
			@Override
			public void onDrawableLoaded(Drawable drawable) {
				delivered.add(drawable);
			}
		};

		// All three wait in the queue while the first fetch is held.
		assertNull(loader.loadDrawable(SLOW, new ImageViewCallback(view, SLOW)));
		assertNull(loader.loadDrawable(SLOW, record));
		// This address has no route, and its callback must never fire: the size checks of 1 below
		// count only the SLOW delivery.
		assertNull(loader.loadDrawable("http://photos.example/flickr3298/missing.png", record));
		release.countDown();
		// The await returns once both SLOW deliveries land. The sleep and pump then give any extra
		// or duplicate delivery time to arrive, so the count assertions can catch it.
		host.await(() -> view.getDrawable() != null && delivered.size() == 1);
		Thread.sleep(200);
		host.pump();

		assertEquals(1, delivered.size());
		assertEquals(1, fetches.get());
		assertEquals(64, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		// The tag set to SLOW before loading must be cleared once the image has been delivered to
		// the view.
		assertNull(view.getTag());
		assertSame(((BitmapDrawable) view.getDrawable()).getBitmap(), ((BitmapDrawable) delivered.get(0)).getBitmap());
		// A cache hit returns the drawable directly instead of null, with the very same Bitmap
		// object, and it neither calls record again nor triggers a second fetch.
		Drawable cached = loader.loadDrawable(SLOW, record);
		assertSame(((BitmapDrawable) view.getDrawable()).getBitmap(), ((BitmapDrawable) cached).getBitmap());
		assertTrue(delivered.size() == 1 && fetches.get() == 1);
	}
}
