/*
 * Holds one podcast's tracks, the index of the current one, and the shuffle, repeat and player
 * states, and moves through the tracks with next and previous. The same fields are filled three
 * ways: rebuilt from a Parcel in a fixed order, copied in by PlaylistFile, or set directly by
 * PlaylistExpander, which is why they are package-visible. Lookups by index return null or -1
 * instead of throwing.
 */
package com.mivorio.dev86290.app256799;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A podcast's tracks with the channel's details, the current track and the play modes. Built by
 * PlaylistExpander or read back from a PlaylistFile.
 */
public final class Playlist implements Parcelable {
	/**
	 * Must stay a public static field named CREATOR so Android can rebuild playlists from parcels.
	 */
	public static final Parcelable.Creator<Playlist> CREATOR = new PlaylistCreator();

	/**
	 * Shared by every playlist for shuffle picks.
	 */
	private static final Random random = new Random();

	String id = "";
	String title = "";
	String description = "";
	String image = "";
	String link = "";
	String category = "";
	String folder = "";
	String ownerClassName = "";
	String ownerTag = "";
	final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * -1 means no current track; setCurrentTrack keeps it either -1 or a valid index.
	 */
	int currentIndex = -1;
	PlaybackMode playbackMode = PlaybackMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	PlayerState playerState = PlayerState.Stopped;

	Playlist() {
	}

	/**
	 * The playlist as the file read it.
	 */
	Playlist(PlaylistFile file, Context context) {
		file.copyTo(this);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
	 * mirrored in the other; the item count comes first so the loop knows how many AudioItems
	 * follow.
	 */
	Playlist(Parcel in) {
		id = in.readString();
		title = in.readString();
		description = in.readString();
		image = in.readString();
		link = in.readString();
		category = in.readString();
		folder = in.readString();
		ownerClassName = in.readString();
		ownerTag = in.readString();
		int count = in.readInt();
		for (int i = 0; i < count; i++) items.add(new AudioItem(in));
		currentIndex = in.readInt();
		// Enums travel as their names, so renaming a constant breaks reading a parcel written
		// under the old name.
		playbackMode = PlaybackMode.valueOf(in.readString());
		repeatMode = RepeatMode.valueOf(in.readString());
		playerState = PlayerState.valueOf(in.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(title);
		out.writeString(description);
		out.writeString(image);
		out.writeString(link);
		out.writeString(category);
		out.writeString(folder);
		out.writeString(ownerClassName);
		out.writeString(ownerTag);
		out.writeInt(items.size());
		for (int i = 0; i < items.size(); i++) items.get(i).writeToParcel(out, flags);
		out.writeInt(currentIndex);
		out.writeString(playbackMode.name());
		out.writeString(repeatMode.name());
		out.writeString(playerState.name());
	}

	/**
	 * True when the podcast's track list holds a feed, whose episodes have to be fetched.
	 */
	public static boolean isExpandable(Context context) {
		String[] types = context.getResources().getStringArray(R.array.Podcast4795_track_types);
		for (int i = 0; i < types.length; i++) {
			if (TrackType.fromName(types[i]) == TrackType.FEED) return true;
		}
		return false;
	}

	/**
	 * Loads this class, and with it the parcel creator, before a playlist arrives from another
	 * component.
	 */
	public static void ensureLoaded() {
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * Asset folder that holds the items whose source is ASSET.
	 */
	public String getFolder() {
		return folder;
	}

	public String getOwnerClassName() {
		return ownerClassName;
	}

	public String getOwnerTag() {
		return ownerTag;
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/**
	 * Null when the index is not valid.
	 */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getUriAt(int index) {
		AudioItem item = getItem(index);
		return (item != null) ? item.getUrl() : null;
	}

	/**
	 * -1 when no track is current.
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public void setCurrentTrack(int index) {
		// An out-of-range index, such as 5 in a three-track list, clears the current track to -1
		// rather than being clamped.
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public boolean isCurrent(int index) {
		// The -1 check keeps isCurrent(-1) false even when nothing is current.
		return index != -1 && index == currentIndex;
	}

	/**
	 * Moves to the track that follows and returns its index, or -1 at the end of the list when
	 * nothing follows. A track that ends by itself repeats under ONE_TRACK; the list starts again
	 * under ALL_TRACKS.
	 */
	public int next(AdvanceMode mode) {
		if (items.isEmpty()) return -1;
		int index;
		// Any AdvanceMode other than AUTO skips this branch and moves on even under ONE_TRACK.
		if (mode == AdvanceMode.AUTO && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
			index = currentIndex;
		} else if (playbackMode == PlaybackMode.SHUFFLE && items.size() > 1) {
			// Picks among the other tracks: nextInt gives 0 to size-2, and values at or past the
			// current index shift up by one. With 5 tracks and current 2, draws 0, 1, 2, 3 become
			// 0, 1, 3, 4, so the current track is not picked again.
			index = random.nextInt(items.size() - 1);
			if (index >= currentIndex) index++;
		} else if (currentIndex + 1 < items.size()) {
			index = currentIndex + 1;
		} else if (repeatMode == RepeatMode.ALL_TRACKS) {
			index = 0;
		} else {
			// At the end of the list without ALL_TRACKS, currentIndex is left unchanged.
			return -1;
		}
		currentIndex = index;
		return index;
	}

	/**
	 * Moves to the track before and returns its index; before the first it goes to the last under
	 * ALL_TRACKS and stays on the first otherwise.
	 */
	public int previous() {
		if (items.isEmpty()) return -1;
		// With 4 tracks under ALL_TRACKS, index 0 goes to 3, and without it 0 stays 0; from -1 the
		// same rule picks the last or the first track.
		if (currentIndex > 0) {
			currentIndex--;
		} else if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = items.size() - 1;
		} else {
			currentIndex = 0;
		}
		return currentIndex;
	}

	public int indexOfItem(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSameAs(item)) return i;
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// Exact string match on the item URL; if a URL appears twice, the first match wins.
			if (items.get(i).getUrl().equals(uri)) return i;
		}
		return -1;
	}

	public boolean containsUrl(String url) {
		return indexOfUri(url) != -1;
	}

	/**
	 * Two playlists match when they are the same podcast's list.
	 */
	public boolean matches(Playlist other) {
		// Compares ids only; titles and items may differ.
		return other != null && id.equals(other.id);
	}

	public boolean hasSameItems(Playlist other) {
		// Order-sensitive: the same items in a different order do not match.
		if (other == null || other.items.size() != items.size()) return false;
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).isSameAs(other.items.get(i))) return false;
		}
		return true;
	}

	public boolean isSameInstance(Playlist other) {
		// Reference identity, unlike matches and hasSameItems.
		return this == other;
	}

	public PlaybackMode getPlaybackMode() {
		return playbackMode;
	}

	public void setPlaybackMode(PlaybackMode mode) {
		playbackMode = mode;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState state) {
		playerState = state;
	}
}
