/*
 * Receives focus changes from AudioFocusHelper; canDuck is true only for a transient duckable
 * loss.
 */
package com.mivorio.dev86290.app256799;

public interface AudioFocusCallback {
	public void onFocusGained();
	public void onFocusLost(boolean canDuck);
}
