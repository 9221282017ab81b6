/*
 * Each run calls the wrapped runnable once, then reposts itself on the ticker's handler after
 * intervalMs for as long as running is true.
 */
package com.mivorio.dev86290.app256799;

/**
 * One tick of a BlinkTicker: runs its runnable, then posts itself again while the ticker runs.
 */
final class BlinkTickRunnable implements Runnable {
	final BlinkTicker ticker;
	final Runnable runnable;

	BlinkTickRunnable(final BlinkTicker ticker, final Runnable runnable) {
		this.ticker = ticker;
		this.runnable = runnable;
	}

	@Override
	public final void run() {
		runnable.run();
		// Clearing running lets at most one pending tick run before the chain stops.
		if (ticker.running) ticker.handler.postDelayed(this, ticker.intervalMs);
	}
}
