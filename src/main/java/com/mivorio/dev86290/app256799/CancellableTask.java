/*
 * A one-method contract for stopping background work of any type.
 */
package com.mivorio.dev86290.app256799;

/**
 * A background task that can be cancelled; AsyncTask's cancel fulfils it.
 */
interface CancellableTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
