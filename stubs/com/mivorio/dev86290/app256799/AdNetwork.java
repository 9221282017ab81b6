// Stand-in for the ad side (ad networks can't be used here): no ad is fetched or shown.
package com.mivorio.dev86290.app256799;

import android.view.View;

/** One ad network: where its ads go and who hears when it has none. */
class AdNetwork {
	AdFallbackListener fallbackListener;
	boolean isFallback;

	/** The id of the view that holds this network's ads; 0 for none. */
	int getContainerId() {
		return 0;
	}

	/** Shows nothing: there is no ad. */
	void showAd(View container) {
	}
}
