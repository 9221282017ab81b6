// Stand-in for the ad side (ad networks can't be used here): no ad is fetched or shown.
package com.mivorio.dev86290.app256799;

import android.view.View;

/** Told by a network that could not fill its container, so the next network may try. */
interface AdFallbackListener {
	void resetFallbacks();
	void loadNextFallback(View view);
}
