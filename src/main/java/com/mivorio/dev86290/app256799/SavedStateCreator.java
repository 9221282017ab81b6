/*
 * The Parcelable creator behind SlidingPanelSavedState.CREATOR: rebuilds a saved state from a
 * parcel and makes arrays of that type.
 */
package com.mivorio.dev86290.app256799;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads SlidingPanelSavedState back from a parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		return new SlidingPanelSavedState(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SlidingPanelSavedState[size];
	}
}
