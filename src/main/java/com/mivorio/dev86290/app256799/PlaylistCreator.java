/*
 * Gives Android the Playlist parcel constructor and a typed array; Playlist.CREATOR holds an
 * instance.
 */
package com.mivorio.dev86290.app256799;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds a Playlist through its parcel constructor.
 */
final class PlaylistCreator implements Parcelable.Creator<Playlist> {

	@Override
	public final Playlist createFromParcel(Parcel input) {
		return new Playlist(input);
	}

	@Override
	public final Playlist[] newArray(int size) {
		return new Playlist[size];
	}

}
