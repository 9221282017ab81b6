// Stand-in for a Google Analytics class (the service can't be used here); the app keeps analytics off, and nothing is ever sent.
package com.google.analytics.tracking.android;

import android.content.Context;

/** Reports an uncaught exception, then hands it to the handler that was there before. */
public class s implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler previous;

	public s(bn tracker, v dispatcher, Thread.UncaughtExceptionHandler previous, Context context) {
		this.previous = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		if (previous != null) previous.uncaughtException(thread, throwable);
	}
}
