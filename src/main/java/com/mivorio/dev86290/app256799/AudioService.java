/*
 * Runs as both a started and a bound service. PLAY, PAUSE, STOP, NEXT and PREV intents arrive
 * through onStartCommand, and bound screens call its public methods through ServiceBinder. Each
 * track gets a fresh AudioPlayer, and the state moves from Stopped to Preparing to Playing or
 * Paused, with the playlist's current index and state kept in step. While cache is null every
 * track plays from its url. While playing, a Handler posts the position once a second;
 * releasePlayer cancels that tick, any delayed stream start and the three loader tasks together.
 */
package com.mivorio.dev86290.app256799;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of a playlist with MediaPlayer: the downloaded file when the cache holds one,
 * else the URL. A live stream's playlist (.pls/.m3u) is first resolved to the stream's address,
 * and its now-playing title is polled from the stream's ICY metadata. Every change is broadcast
 * for the screens: STATE_CHANGED, POSITION_CHANGED, TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED and
 * ERROR.
 */
public class AudioService extends Service
implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusCallback
{
	/** Wait before a resolved stream is started. */
	static final long START_DELAY_CONNECTED = 100L;
	static final long START_DELAY_DISCONNECTED = 5000L;
	/** Wait before a stream's now-playing title is read again. */
	static final long RETRY_DELAY_CONNECTED = 15000L;
	static final long RETRY_DELAY_DISCONNECTED = 30000L;
	/** Wait after a stream's title could not be read. */
	static final long FAILURE_RETRY_DELAY_CONNECTED = 10000L;
	static final long FAILURE_RETRY_DELAY_DISCONNECTED = 30000L;
	/** Failed reads of a stream's title in a row before it is no longer read. */
	static final int MAX_ATTEMPTS_CONNECTED = 5;
	static final int MAX_ATTEMPTS_DISCONNECTED = 2;

	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "playback";

	/**
	 * Changed in this class only through setPlayerState, which also updates the playlist and
	 * broadcasts STATE_CHANGED.
	 */
	PlayerState playerState = PlayerState.Stopped;
	AudioPlayer player;
	FocusState focusState = FocusState.NoFocusNoDuck;
	AudioFocusHelper audioFocusHelper;
	/** The track playing; for a live stream, with the stream's address and now-playing title. */
	AudioItem currentItem;
	/** The live stream's track as the playlist has it, with the playlist file's address. */
	AudioItem playlistSource;
	int attemptCount;

	private Playlist playlist;
	CacheStore cache;
	private String nowPlayingText = "";
	private String statusText = "";
	private boolean userInitiated;
	/**
	 * True when the track plays from its downloaded file; startStream sets it false. It decides
	 * whether isStreaming or isCached answers true.
	 */
	private boolean cachedFile;
	/**
	 * A position in ms held until the player can seek. playItem and seekTo set it, onPrepared
	 * applies and clears it, and getPosition reports it while unprepared.
	 */
	private int pendingSeek;
	private StreamMetadataTask playlistLoader;
	private IcyMetadataTask streamInfoLoader;
	private UrlMetadataTask metadataLoader;
	private final Handler handler = new Handler();
	private final Runnable ticker = new ServiceTickRunnable(this);
	private final ServiceConnection cacheConnection = new AudioServiceCacheConnection(this);

	@Override
	public void onCreate() {
		super.onCreate();
		audioFocusHelper = new AudioFocusHelper(this, this);
		Intent intent = new Intent("com.mivorio.dev86290.app256799.AudioCache.action.START");
		intent.setPackage(getPackageName());
		// BIND_AUTO_CREATE creates the cache service when it is not running; the binding lasts
		// until onDestroy unbinds it.
		bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		stopPlayback();
		unbindService(cacheConnection);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets a new binder wrapping this service.
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = (intent != null) ? intent.getAction() : null;
		if (getPlayAction().equals(action)) onPlay(intent);
		else if (getPauseAction().equals(action)) pausePlayback();
		else if (getStopAction().equals(action)) stopPlayback();
		else if (getNextAction().equals(action)) skipPlayback();
		else if (getPrevAction().equals(action)) rewindPlayback();
		// START_NOT_STICKY keeps the system from restarting the service with a null intent after a
		// kill; the null check above still covers a direct call.
		return START_NOT_STICKY;
	}

	public String getPlayAction() {
		return "com.mivorio.dev86290.app256799.audio.action.PLAY";
	}

	public String getPauseAction() {
		return "com.mivorio.dev86290.app256799.audio.action.PAUSE";
	}

	public String getStopAction() {
		return "com.mivorio.dev86290.app256799.audio.action.STOP";
	}

	public String getNextAction() {
		return "com.mivorio.dev86290.app256799.audio.action.NEXT";
	}

	public String getPrevAction() {
		return "com.mivorio.dev86290.app256799.audio.action.PREV";
	}

	public String getSkipAction() {
		// Skip and rewind reuse the NEXT and PREV action strings, so such intents reach
		// skipPlayback and rewindPlayback.
		return getNextAction();
	}

	public String getRewindAction() {
		return getPrevAction();
	}

	/** The player type of the STATE_CHANGED broadcast: 2 for this player. */
	int getServiceType() {
		return 2;
	}

	/** 2: the service plays a playlist that an episode screen may take over. */
	int getServiceMode() {
		return 2;
	}

	/* Playlist */

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Marks the playlist's track that is playing as current and gives it the player's state.
	 */
	public void refreshPlaylist() {
		if (playlist == null) return;
		if (currentItem != null && playerState != PlayerState.Stopped) {
			// playlistSource is set only for stream tracks and holds the entry as the playlist has
			// it, so it is preferred when looking up the index.
			int index = playlist.indexOfItem((playlistSource != null) ? playlistSource : currentItem);
			// An item the playlist does not contain leaves its current track unchanged.
			if (index != -1) playlist.setCurrentTrack(index);
		}
		playlist.setPlayerState(playerState);
	}

	/**
	 * refreshPlaylist, then tells the screens the state again.
	 */
	public void refresh() {
		refreshPlaylist();
		broadcastCurrentItem();
	}

	/**
	 * The next play is the user's choice: a track that fails then is reported, where one reached
	 * by moving on is skipped.
	 */
	public void setUserInitiated(boolean userInitiated) {
		this.userInitiated = userInitiated;
	}

	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null) playlist.setRepeatMode(mode);
	}

	public void setPlaybackMode(PlaybackMode mode) {
		if (playlist != null) playlist.setPlaybackMode(mode);
	}

	public PlaybackMode getPlaybackMode() {
		return (playlist != null) ? playlist.getPlaybackMode() : PlaybackMode.SEQUENTIAL;
	}

	/* State */

	public PlayerState getPlayerState() {
		return playerState;
	}

	void setPlayerState(PlayerState state) {
		playerState = state;
		if (playlist != null) playlist.setPlayerState(state);
		broadcastCurrentItem();
	}

	public boolean isPlaying() {
		return playerState == PlayerState.Playing;
	}

	public boolean isPaused() {
		return playerState == PlayerState.Paused;
	}

	public boolean isPrepared() {
		return player != null && player.isPrepared();
	}

	/** Playing, or about to, from the network rather than from a downloaded file. */
	public boolean isStreaming() {
		return player != null && playerState != PlayerState.Stopped && !cachedFile;
	}

	/** Playing, or about to, from a downloaded file. */
	public boolean isCached() {
		return player != null && playerState != PlayerState.Stopped && cachedFile;
	}

	/** The position in ms. */
	public int getPosition() {
		// Before preparation the pending seek is reported, so screens show where playback will
		// start.
		return isPrepared() ? player.getPosition() : pendingSeek;
	}

	/** The duration in ms; 0 before the player is prepared and for a live stream. */
	public int getDuration() {
		return (player != null) ? player.getDuration() : 0;
	}

	public void seekTo(int ms) {
		// A seek on an unprepared or live player is held in pendingSeek. onPrepared applies it
		// when seeking works and otherwise drops it, which is what happens for a live stream.
		if (player != null && player.supports(PlayerCommand.SEEK_TO)) {
			player.seekTo(ms);
		} else {
			pendingSeek = ms;
		}
	}

	public AudioItem getCurrentItem() {
		return (currentItem != null) ? currentItem : AudioItem.empty();
	}

	public String getCurrentUrl() {
		return getCurrentItem().getUrl();
	}

	String getCurrentTitle() {
		return getCurrentItem().getTitle();
	}

	public int getCurrentIndex() {
		return (playlist != null) ? playlist.getCurrentIndex() : -1;
	}

	public String getNowPlayingText() {
		return nowPlayingText;
	}

	/** The text of the playing notification. */
	void setStatusText(String text) {
		statusText = text;
		if (playerState == PlayerState.Playing) showNotification(text);
	}

	public void stop() {
		stopPlayback();
	}

	/**
	 * Releases the player and forgets the track; with clearCurrent the playlist forgets its
	 * current track too.
	 */
	public void reset(boolean clearCurrent) {
		releasePlayer();
		currentItem = null;
		playlistSource = null;
		pendingSeek = 0;
		if (clearCurrent && playlist != null) playlist.setCurrentTrack(-1);
	}

	/* Commands */

	/**
	 * Plays the playlist's track at TRACK_INDEX (the current one when absent) from SEEK_TO. The
	 * track already playing or paused just goes on.
	 */
	void onPlay(Intent intent) {
		if (playlist == null) {
			broadcastError(getString(R.string.error_no_playlist));
			return;
		}
		int index = intent.getIntExtra("com.mivorio.dev86290.app256799.extra.TRACK_INDEX", playlist.getCurrentIndex());
		AudioItem item = playlist.getItem(index);
		if (item == null) {
			broadcastError(getString(R.string.error_no_current_track));
			return;
		}
		boolean seek = intent.hasExtra("com.mivorio.dev86290.app256799.extra.SEEK_TO");
		int position = intent.getIntExtra("com.mivorio.dev86290.app256799.extra.SEEK_TO", 0);
		// The track counts as already loaded only when the player is prepared and not stopped, the
		// index is the current one, and url and name match. For example, PLAY for the paused
		// current track resumes at its position and seeks only when SEEK_TO is given; anything
		// else goes to playIndex and starts over.
		if (isPrepared() && playerState != PlayerState.Stopped && index == playlist.getCurrentIndex()
				&& item.isSameAs((playlistSource != null) ? playlistSource : currentItem)) {
			if (seek) seekTo(position);
			// Read before setPlayerState overwrites it, so only a resume from Paused restores the
			// status notification through onResume.
			boolean resumed = playerState == PlayerState.Paused;
			setPlayerState(PlayerState.Playing);
			onPlaybackStarted();
			if (resumed) onResume();
			return;
		}
		playIndex(index, position);
	}

	/**
	 * Plays the address in extra.URL as a track of its own.
	 */
	void playUrl(Intent intent) {
		String url = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.URL");
		if (url == null || url.length() == 0) return;
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.url = url;
		// The name is what follows the last '/': ".../show/ep1.mp3" gives "ep1.mp3". A URL with no
		// '/' gives index 0, so the whole URL becomes the name.
		builder.name = url.substring(url.lastIndexOf('/') + 1);
		playItem(builder.build(), 0);
	}

	void pausePlayback() {
		// Does nothing unless playing with a prepared player; a pause during Preparing is ignored,
		// and the track still starts once it is ready.
		if (playerState != PlayerState.Playing || !isPrepared()) return;
		player.mediaPlayer.pause();
		// The position ticks stop here, and onPlaybackStarted posts them again on resume.
		handler.removeCallbacks(ticker);
		setPlayerState(PlayerState.Paused);
		onPause();
	}

	void stopPlayback() {
		pendingSeek = 0;
		releasePlayer();
		// Already stopped means no second STATE_CHANGED, but the notification is cancelled either
		// way.
		if (playerState != PlayerState.Stopped) setPlayerState(PlayerState.Stopped);
		onRelease();
	}

	/** Moves on to the next track. */
	void skipPlayback() {
		if (playlist == null) return;
		int index = playlist.next(AdvanceMode.MANUAL);
		// The playlist picks the next track for a user skip; -1 means none, and playback stops.
		if (index == -1) stopPlayback();
		else playIndex(index, 0);
	}

	/** Goes back to the track before. */
	void rewindPlayback() {
		if (playlist == null) return;
		int index = playlist.previous();
		// When previous gives -1, nothing changes and the current track keeps playing.
		if (index != -1) playIndex(index, 0);
	}

	private void playIndex(int index, int position) {
		// The index is set and TRACK_CHANGED is sent before any player exists, so screens follow
		// the change even when preparation later fails.
		playlist.setCurrentTrack(index);
		Intent intent = new Intent("com.mivorio.dev86290.app256799.broadcast.TRACK_CHANGED");
		intent.putExtra("com.mivorio.dev86290.app256799.extra.TRACK_INDEX", index);
		send(intent);
		playItem(playlist.getItem(index), position);
	}

	private void playItem(AudioItem item, int position) {
		// Every track starts from a released player, so the old MediaPlayer, the pending ticks and
		// the running loaders are gone first.
		releasePlayer();
		currentItem = item;
		playlistSource = null;
		attemptCount = 0;
		pendingSeek = position;
		// The now-playing text starts as the track's title and is broadcast at once.
		updateNowPlaying(buildNowPlaying());
		// A stream's url is handed to StreamMetadataTask and the state shows Preparing meanwhile;
		// this branch creates no player.
		if (item.getType().isStream()) {
			playlistSource = item;
			setPlayerState(PlayerState.Preparing);
			playlistLoader = new StreamMetadataTask(new PlaylistLoaderListener(this));
			playlistLoader.execute(item.getUrl());
			return;
		}
		String source = item.getUrl();
		String path = (cache != null) ? cache.getString(item.getUrl()) : "";
		// The downloaded file is used only when the cache marks the url as loaded and the file
		// still exists; a file deleted from the podcasts folder falls back to the url.
		cachedFile = cache != null && cache.isLoaded(item.getUrl()) && new File(path).exists();
		if (cachedFile) source = path;
		else if (item.isAsset() && playlist != null) source = "file:///android_asset/" + playlist.getFolder() + "/" + item.getUrl();
		// A remote track with no title gets one looked up from its url in the background while it
		// prepares.
		if (item.getTitle().length() == 0 && item.isRemote()) {
			metadataLoader = new UrlMetadataTask(new MetadataLoaderListener(this));
			metadataLoader.execute(item.getUrl());
		}
		prepare(source, false);
	}

	private void prepare(String source, boolean live) {
		// Also releases for callers such as startStream that reach prepare without going through
		// playItem.
		releasePlayer();
		player = new AudioPlayer(this);
		setPlayerState(PlayerState.Preparing);
		try {
			player.prepare(source, live);
		} catch (IOException e) {
			e.printStackTrace();
			// A source MediaPlayer rejects goes through onError like a playback error, so the same
			// skip-or-report rule applies.
			onError(player.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (RuntimeException e) {
			e.printStackTrace();
			onError(player.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void releasePlayer() {
		// Removing every callback and message also drops the ticker and any delayed stream start
		// or restart.
		handler.removeCallbacksAndMessages(null);
		if (playlistLoader != null) playlistLoader.cancel(true);
		if (streamInfoLoader != null) streamInfoLoader.cancel(true);
		if (metadataLoader != null) metadataLoader.cancel(true);
		playlistLoader = null;
		streamInfoLoader = null;
		metadataLoader = null;
		if (player != null) player.release();
		player = null;
	}

	/* Player events */

	@Override
	public void onPrepared(MediaPlayer mp) {
		// A start at 0 needs no seek; a live player cannot seek, so its position is dropped.
		if (pendingSeek > 0 && player.supports(PlayerCommand.SEEK_TO)) player.seekTo(pendingSeek);
		pendingSeek = 0;
		// The user's choice is used up once a track starts, so a track reached later by moving on
		// is skipped on failure.
		userInitiated = false;
		setPlayerState(PlayerState.Playing);
		setStatusText(getString(R.string.listening_to) + " " + getCurrentTitle());
		onPlaybackStarted();
	}

	/** Starts the prepared player and the position ticks. */
	void onPlaybackStarted() {
		requestAudioFocus();
		// Playback starts whether or not focus is granted; requestAudioFocus only records a
		// granted request.
		player.mediaPlayer.start();
		handler.removeCallbacks(ticker);
		// Removing before posting keeps a single tick chain, even when playback is started twice.
		handler.post(ticker);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		onComplete();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// skip is true when the failing track was reached without the user choosing it and the
		// current index is still valid; then playback goes on to the next track instead of ending.
		boolean skip = !userInitiated && playlist != null && playlist.isValidIndex(playlist.getCurrentIndex());
		broadcastError(getString(R.string.error_could_not_play, getCurrentTitle()));
		stopPlayback();
		if (skip) skipPlayback();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	/** The track ended: the playlist moves on as its modes say, or playback stops at its end. */
	protected void onComplete() {
		int index = (playlist != null) ? playlist.next(AdvanceMode.AUTO) : -1;
		if (index == -1) stopPlayback();
		else playIndex(index, 0);
	}

	/** The player is gone: so is the notification. */
	protected void onRelease() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	protected void onPause() {
		// The notification shows the pause time and is not ongoing, because playerState is already
		// Paused here.
		showNotificationWithTime(getString(R.string.status_paused) + ": " + getCurrentTitle(), System.currentTimeMillis());
	}

	protected void onResume() {
		// This restores the status text set in onPrepared.
		showNotification(statusText);
	}

	/** Posts the position while playing, once a second. */
	void tick() {
		if (playerState != PlayerState.Playing) return;
		broadcastPosition();
		// Reposts itself every 1000 ms and stops on its own once the state is no longer Playing.
		handler.postDelayed(ticker, 1000);
	}

	/* Audio focus */

	void requestAudioFocus() {
		// Asks only when focus is not already held; a refused request leaves focusState as it was.
		if (focusState != FocusState.Focused && audioFocusHelper != null
				&& audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
			focusState = FocusState.Focused;
		}
	}

	@Override
	public void onFocusGained() {
		focusState = FocusState.Focused;
		if (isPrepared()) player.mediaPlayer.setVolume(1.0f, 1.0f);
	}

	/** A loss that allows ducking lowers the volume; any other pauses. */
	@Override
	public void onFocusLost(boolean canDuck) {
		focusState = canDuck ? FocusState.NoFocusCanDuck : FocusState.NoFocusNoDuck;
		if (canDuck) {
			// Ducking drops the volume to 10 percent, and onFocusGained brings it back to full.
			if (isPrepared()) player.mediaPlayer.setVolume(0.1f, 0.1f);
		} else {
			pausePlayback();
		}
	}

	/* Notification */

	protected void showNotification(String text) {
		showNotificationWithTime(text, 0);
	}

	protected void showNotificationWithTime(String text, long when) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android 8.0 and later need a channel; creating it again with the same id does not reset
		// it, so this runs on every call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(android.R.drawable.ic_media_play).setContentTitle(getString(R.string.app_name))
				.setContentText(text).setOngoing(playerState == PlayerState.Playing);
		// A time is shown only when one is passed, as onPause does.
		if (when > 0) builder.setWhen(when).setShowWhen(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	/* Live streams */

	void clearPlaylistLoader() {
		playlistLoader = null;
	}

	void startStreamDelayed(String url, long delay) {
		handler.postDelayed(new StartStreamRunnable(this, url), delay);
	}

	/**
	 * Plays the stream at url and starts reading its now-playing title.
	 */
	void startStream(String url) {
		cachedFile = false;
		// live is true, so the player never seeks and reports a duration of 0 for the stream.
		prepare(url, true);
		readStreamInfo(url);
	}

	void restartStreamDelayed(String url, long delay) {
		handler.postDelayed(new RestartStreamRunnable(this, url), delay);
	}

	/**
	 * Starts over from url: the playlist file's address is resolved again, a stream's title is
	 * read again.
	 */
	void restartStream(String url) {
		// A restart that fires after playback stopped, or after moving to a track that is not a
		// stream, does nothing.
		if (playlistSource == null || playerState == PlayerState.Stopped) return;
		if (url.equals(playlistSource.getUrl())) {
			playlistLoader = new StreamMetadataTask(new PlaylistLoaderListener(this));
			playlistLoader.execute(url);
		} else {
			readStreamInfo(url);
		}
	}

	private void readStreamInfo(String url) {
		streamInfoLoader = new IcyMetadataTask(new StreamInfoListener(this), 10000L);
		streamInfoLoader.execute(new String[] { url });
	}

	void clearStreamInfoLoader() {
		streamInfoLoader = null;
	}

	void resetRetryCount() {
		attemptCount = 0;
	}

	/** The title read, the notification follows it. */
	void onStreamInfoHandled() {
		// Only while playing, so a paused notification keeps its pause text.
		if (playerState == PlayerState.Playing) showNotification(nowPlayingText);
	}

	void onMetadataHandled() {
		metadataLoader = null;
	}

	/** The text that says what plays: the track's title, for a stream the song on air. */
	String buildNowPlaying() {
		return getCurrentTitle();
	}

	void updateNowPlaying(String text) {
		nowPlayingText = text;
		Intent intent = new Intent("com.mivorio.dev86290.app256799.broadcast.NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra("com.mivorio.dev86290.app256799.extra.NOW_PLAYING_TEXT", text);
		send(intent);
	}

	/* Broadcasts */

	/** STATE_CHANGED with the state, this player's type and the track playing. */
	void broadcastCurrentItem() {
		Intent intent = new Intent("com.mivorio.dev86290.app256799.broadcast.STATE_CHANGED");
		intent.putExtra("com.mivorio.dev86290.app256799.extra.STATE", playerState.name());
		intent.putExtra("com.mivorio.dev86290.app256799.extra.PLAYER_TYPE", getServiceType());
		// getCurrentItem gives AudioItem.empty() instead of null, so this extra is always set.
		intent.putExtra("com.mivorio.dev86290.app256799.extra.CURRENT_ITEM", getCurrentItem());
		send(intent);
	}

	private void broadcastPosition() {
		Intent intent = new Intent("com.mivorio.dev86290.app256799.broadcast.POSITION_CHANGED");
		intent.putExtra("com.mivorio.dev86290.app256799.extra.FILE", getCurrentUrl());
		intent.putExtra("com.mivorio.dev86290.app256799.extra.SEEK_POSITION", getPosition());
		send(intent);
	}

	private void broadcastError(String message) {
		Intent intent = new Intent("com.mivorio.dev86290.app256799.broadcast.ERROR");
		intent.putExtra("com.mivorio.dev86290.app256799.extra.ERROR_MESSAGE", message);
		send(intent);
	}

	private void send(Intent intent) {
		// Limited to this app's package and given the default category, so only the app's own
		// receivers get these broadcasts.
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
}
