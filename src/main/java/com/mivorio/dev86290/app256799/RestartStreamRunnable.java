/*
 * Packs a service and a stream address into a Runnable, so a restart of that stream can be queued
 * and run later on whichever thread runs it.
 */
package com.mivorio.dev86290.app256799;

/**
 * Runs service.restartStream for the stored url later.
 */
final class RestartStreamRunnable implements Runnable {
	final AudioService service;
	final String url;
	
	RestartStreamRunnable(final AudioService service, final String url) {
		this.service = service;
		this.url = url;
	}
	
	@Override
    public final void run() {
		service.restartStream(url);
    }
}
