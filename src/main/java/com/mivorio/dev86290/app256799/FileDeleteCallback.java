/*
 * Receives true only when every file given to FileDeleteTask is gone.
 */
package com.mivorio.dev86290.app256799;

/**
 * Told whether FileDeleteTask deleted its file.
 */
interface FileDeleteCallback {
	void onDeleteResult(boolean result);
}
