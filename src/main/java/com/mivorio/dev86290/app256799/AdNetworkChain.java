/*
 * Holds static references to seven ad network objects, shared by every instance, and acts as an
 * AdFallbackListener for them. pauseNetworks, resumeNetworks and destroyNetworks each walk the
 * same seven fields in the same order and null-check each one. loadNextFallback advances a static
 * cursor and scans from it for a network. A network it finds is marked as a fallback, wired back
 * to this chain and shown in a container found under the given view. resetFallbacks moves the
 * cursor back to the start.
 */
package com.mivorio.dev86290.app256799;

import android.view.View;

public final class AdNetworkChain implements AdFallbackListener {
	private static PrimaryAdNetwork primaryNetwork;
	private static SecondaryAdNetwork secondaryNetwork;
	private static TertiaryAdNetwork tertiaryNetwork;
	private static LeadBoltAdNetwork leadBoltNetwork;
	private static FallbackAdNetwork fallbackAdNetwork;
	private static BackupAdNetwork backupNetwork;
	private static ReserveAdNetwork reserveNetwork;
	
	private static final boolean leadBoltEnabled = false;
	private static final boolean loggingEnabled = false;
	
	/**
	 * Evaluates to 7 whichever way the flag is set, since max(0, 7) and max(1, 7) are both 7; it
	 * is the last cursor value loadNextFallback scans.
	 */
	private static final int maxFallbackIndex = Math.max(leadBoltEnabled ? 1 : 0, 7);
	/**
	 * Cursor shared by all instances: resetFallbacks sets it to 0 and each loadNextFallback call
	 * with a non-null view adds one.
	 */
	private static int fallbackIndex = 0;
	
	private static int stateOne = -1;
	private static int stateTwo = -1;
	private static int stateThree = -1;
	private static int stateFour = 0;
	private static int stateFive = -1;
	private static int stateSix = -1;
	private static int stateSeven = -1;
	private static int stateEight = -1;
	private static int stateNine = -1;
	private static int stateTen = -1;
	private static int stateEleven = -1;
	private static int stateTwelve = -1;
	private static int stateThirteen = -1;
	private static int stateFourteen = -1;
	
	private static boolean stateFlag = false;
	
	// Each configured network is looked up; nothing further is done with it.
	static void pauseNetworks() {
		if (primaryNetwork != null) {
			PrimaryAdNetwork network = primaryNetwork;
		}
		if (secondaryNetwork != null) {
			SecondaryAdNetwork network = secondaryNetwork;
		}
		if (tertiaryNetwork != null) {
			TertiaryAdNetwork network = tertiaryNetwork;
		}
		if (leadBoltNetwork != null) {
			LeadBoltAdNetwork network = leadBoltNetwork;
		}
		if (fallbackAdNetwork != null) {
			FallbackAdNetwork network = fallbackAdNetwork;
		}
		if (backupNetwork != null) {
			BackupAdNetwork network = backupNetwork;
		}
		if (reserveNetwork != null) {
			ReserveAdNetwork network = reserveNetwork;
		}
	}
	
	/**
	 * Walks the same seven fields in the same order as pauseNetworks, skipping any still null.
	 */
	static void resumeNetworks() {
		if (primaryNetwork != null) {
			PrimaryAdNetwork network = primaryNetwork;
		}
		if (secondaryNetwork != null) {
			SecondaryAdNetwork network = secondaryNetwork;
		}
		if (tertiaryNetwork != null) {
			TertiaryAdNetwork network = tertiaryNetwork;
		}
		if (leadBoltNetwork != null) {
			LeadBoltAdNetwork network = leadBoltNetwork;
		}
		if (fallbackAdNetwork != null) {
			FallbackAdNetwork network = fallbackAdNetwork;
		}
		if (backupNetwork != null) {
			BackupAdNetwork network = backupNetwork;
		}
		if (reserveNetwork != null) {
			ReserveAdNetwork network = reserveNetwork;
		}
	}
	
	static void destroyNetworks() {
		if (primaryNetwork != null) {
			PrimaryAdNetwork network = primaryNetwork;
		}
		if (secondaryNetwork != null) {
			SecondaryAdNetwork network = secondaryNetwork;
		}
		if (tertiaryNetwork != null) {
			TertiaryAdNetwork network = tertiaryNetwork;
		}
		if (leadBoltNetwork != null) {
			LeadBoltAdNetwork network = leadBoltNetwork;
		}
		if (fallbackAdNetwork != null) {
			FallbackAdNetwork network = fallbackAdNetwork;
		}
		if (backupNetwork != null) {
			BackupAdNetwork network = backupNetwork;
		}
		if (reserveNetwork != null) {
			ReserveAdNetwork network = reserveNetwork;
		}
	}

	@Override
	public final void resetFallbacks() {
		fallbackIndex = 0;
	}

	@Override
	public final void loadNextFallback(View view) {
		// A null view ends the call without touching the cursor, so calls with null do not advance
		// to later networks.
		if (view != null) {
			AdNetwork fallbackNetwork = null;
			// The cursor advances before the scan, so the first call after a reset scans from 1,
			// and a second call scans from 2.
			int i = fallbackIndex + 1;
			fallbackIndex = i;
			for (; i <= maxFallbackIndex; i++) {
				if (leadBoltEnabled && i == -1) {
					// Built on first use and kept in the static field, so later calls reuse the
					// same object.
					if (leadBoltNetwork == null) {
						leadBoltNetwork = new LeadBoltAdNetwork();
					}
					fallbackNetwork = leadBoltNetwork;
					break;
				}
			}

			// Listener and fallback flag are set before showAd, so the network already points back
			// to this chain when it starts showing.
			if (fallbackNetwork != null) {
				fallbackNetwork.fallbackListener = this;
				fallbackNetwork.isFallback = true;
			}

			if (fallbackNetwork != null) {
				// The container is looked up under the given view by the network's own id. If none
				// is found, no ad is shown and the cursor stays advanced.
				View container = AdViews.findContainer(view, fallbackNetwork.getContainerId());
				if (container != null) {
					fallbackNetwork.showAd(container);
				}
			}
		}
	}

}
