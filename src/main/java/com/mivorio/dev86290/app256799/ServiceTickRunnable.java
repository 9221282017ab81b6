/*
 * Calls the service's tick each time it runs.
 */
package com.mivorio.dev86290.app256799;

final class ServiceTickRunnable implements Runnable {
	final AudioService service;
	
	ServiceTickRunnable(final AudioService service) {
		this.service = service;
	}
	
	@Override
    public final void run() {
		service.tick();
    }
}
