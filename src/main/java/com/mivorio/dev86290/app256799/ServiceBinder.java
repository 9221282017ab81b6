/*
 * Returned from a service's onBind so that clients in the same process reach the service object
 * directly through getService.
 */
package com.mivorio.dev86290.app256799;

import android.app.Service;
import android.os.Binder;

/**
 * Binder that hands bound clients the service itself.
 */
public final class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
