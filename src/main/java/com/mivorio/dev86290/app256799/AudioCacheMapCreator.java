package com.mivorio.dev86290.app256799;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds an AudioCacheMap through its parcel constructor.
 */
final class AudioCacheMapCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel input) {
		return new AudioCacheMap(input);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AudioCacheMap[size];
	}

}
