// Stand-in for the ad side (ad networks can't be used here): no ad is fetched or shown.
package com.mivorio.dev86290.app256799;

import android.view.View;

/** Finds a network's ad container in a screen. */
final class AdViews {
	static View findContainer(View root, int id) {
		return (id != 0) ? root.findViewById(id) : null;
	}
}
