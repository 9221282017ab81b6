/*
 * Adapter for the playlist list view: each row is inflated once from playlist_row, reused, and
 * filled from the AudioItem at its position. Replacing the playlist or cache store through the
 * setters redraws the list, and positions double as item ids.
 */
package com.mivorio.dev86290.app256799;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;

/**
 * One row per playlist item: its title, its date, and its download or play state from the cache
 * store. The current track's row is marked.
 */
final class PlaylistAdapter extends BaseAdapter {
	private final Context context;
	private Playlist playlist;
	private CacheStore cacheStore;

	PlaylistAdapter(Context context, Playlist playlist, CacheStore cacheStore) {
		this.context = context;
		this.playlist = playlist;
		this.cacheStore = cacheStore;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	void setCacheStore(CacheStore cacheStore) {
		this.cacheStore = cacheStore;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist shows an empty list.
		return (playlist != null) ? playlist.size() : 0;
	}

	@Override
	public AudioItem getItem(int position) {
		return (playlist != null) ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null) row = LayoutInflater.from(context).inflate(R.layout.playlist_row, parent, false);
		AudioItem item = getItem(position);
		// Unparseable dates fall back to the raw date text; parsed ones are shown as an
		// abbreviated date.
		Date date = DateParser.parse(item.getDateText());
		((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.row_date)).setText((date != null)
				? DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL)
				: item.getDateText());
		// Without a cache store, every row shows the NONE status text.
		DownloadStatus status = (cacheStore != null) ? cacheStore.getState(item.getUrl()) : DownloadStatus.NONE;
		((TextView) row.findViewById(R.id.row_status)).setText(status.getDisplayText(context));
		// The background is set on every bind so a reused row does not keep an earlier row's
		// highlight.
		row.setBackgroundResource(playlist.isCurrent(position) ? R.color.current_row : android.R.color.transparent);
		return row;
	}
}
