// Stand-in for the ad side (ad networks can't be used here): no ad is fetched or shown.
package com.mivorio.dev86290.app256799;

import android.app.Activity;

/** Sets up the ad networks for a screen. */
final class AdManager {
	static void init(Activity activity) {
	}
}
