/*
 * Carries a sliding panel's open flag through a saved-state parcel, on top of the view's own
 * state.
 */
package com.mivorio.dev86290.app256799;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

@SuppressWarnings("javadoc")
class SlidingPanelSavedState extends View.BaseSavedState {
	int open;

	SlidingPanelSavedState(Parcel in) {
		super(in);
		// The read order must match writeToParcel: superclass state first, then the open flag as
		// an int.
		open = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(open);
	}

	/**
	 * Parcelable needs this public static CREATOR field; without it, the saved state cannot be
	 * read back.
	 */
	public static final Parcelable.Creator CREATOR
	= new SavedStateCreator();
}
