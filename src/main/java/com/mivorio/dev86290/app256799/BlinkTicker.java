/*
 * Holds a repeating 500 ms task; the handler is bound to the looper of the thread that builds the
 * ticker, and running controls each repost.
 */
package com.mivorio.dev86290.app256799;

import android.os.Handler;

/**
 * Runs a runnable every intervalMs on the main thread while running is set; the owner posts task
 * to start it and removes it to stop.
 */
final class BlinkTicker {
	final Handler handler = new Handler();
	final long intervalMs = 500L;
	boolean running;
	final Runnable task;

	BlinkTicker(final Runnable runnable) {
		task = new BlinkTickRunnable(this, runnable);
	}
}
