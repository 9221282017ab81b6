package com.mivorio.dev86290.app256799;

/**
 * One tick of a ProgressTicker: runs its runnable, then posts itself again while the ticker runs.
 */
final class ProgressTickRunnable implements Runnable {
	final ProgressTicker ticker;
	final Runnable runnable;

	ProgressTickRunnable(final ProgressTicker ticker, final Runnable runnable) {
		this.ticker = ticker;
		this.runnable = runnable;
	}

	@Override
	public final void run() {
		runnable.run();
		if (ticker.running) ticker.handler.postDelayed(this, ticker.intervalMs);
	}
}
