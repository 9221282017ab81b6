package com.mivorio.dev86290.app256799;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds an AudioItem through its parcel constructor.
 */
final class AudioItemCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel input) {
		return new AudioItem(input);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AudioItem[size];
	}

}
