/*
 * Gives AudioService its CacheStore: connecting unwraps the ServiceBinder into service.cache, and
 * disconnecting sets it back to null, so any code that reads cache must allow for null.
 */
package com.mivorio.dev86290.app256799;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioService's connection to the download cache: the service plays a track's file once the
 * cache says it is downloaded.
 */
final class AudioServiceCacheConnection implements ServiceConnection {
	final AudioService service;

	AudioServiceCacheConnection(final AudioService service) {
		this.service = service;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast fails unless the bound service returns a ServiceBinder whose getService is a
		// CacheStore.
		service.cache = (CacheStore) ((ServiceBinder) binder).getService();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		service.cache = null;
	}
}
