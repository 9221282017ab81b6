/*
 * Shows one podcast episode from a Playlist passed in the launching Intent, and lets the user
 * stream, download, play, pause, stop, rewind or delete it. The Playlist and trackIndex pick the
 * shown AudioItem, and its URL (getCurrentUrl) is the key for every AudioCacheService state and
 * stored position. onStart reads the playlist, loads the track, binds AudioService and
 * AudioCacheService and registers three broadcast receivers. onStop saves the cache, unbinds and
 * unregisters, and sets both service fields back to null, so every method checks them for null
 * first. The helper objects built with this (listeners, connections, receivers, ticker) use the
 * package-private fields and methods.
 */
package com.mivorio.dev86290.app256799;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

/**
 * Package-private fields and final methods are the surface that the helper objects created in the
 * field initializers read and call back into.
 */
public class Podcast4795_Episode extends SherlockActivity
{	
	boolean blinkVisible;

	/**
	 * Ids for the context menu built in onCreateContextMenu and dispatched in
	 * onContextItemSelected; they are separate from the R.id values used by the options menu.
	 */
	private static final int CTX_DOWNLOAD_AND_PLAY = 11;
	private static final int CTX_DOWNLOAD = 12;
	private static final int CTX_DOWNLOAD_CANCEL = 13;
	private static final int CTX_STREAM = 14;
	private static final int CTX_PLAY = 15;
	private static final int CTX_PAUSE = 16;
	private static final int CTX_STOP = 17;
	private static final int CTX_REWIND = 18;
	private static final int CTX_DELETE = 19;
	
	/**
	 * Position of this activity's class name in R.array.activity_classes, found in onCreate. It
	 * stays -1 when no entry matches, and the action bar title then falls back to the app name.
	 */
	int activityClassIndex = -1;
	/**
	 * Index in playlist of the shown episode, or -1 before any track loads. It is saved under
	 * "Track" for recreation, and it is compared with audioService.getCurrentIndex() to tell
	 * whether the shown episode is the one the service holds.
	 */
	int trackIndex = -1;
	
	// Convenience reference to current Playlist - this can be changed by Activity.onNewIntent() 
	Playlist playlist;

	/**
	 * Captured in onCreateOptionsMenu and null until the menu is inflated, so every visibility
	 * updater checks them first.
	 */
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of building the share text.
	 */
	private boolean shareEnabled = false;

	/**
	 * Reloaded from PodcastPreferences on every onStart. For a remote item that is not cached,
	 * STREAM plays straight from the URL, and any other mode queues a download with autoplay.
	 */
	PlayMode playMode = PlayMode.STREAM;

	/**
	 * The view fields below are looked up lazily. onStop clears statusText and seekBar, so they
	 * are found again after the next start.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	ProgressBar downloadProgress;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageView backgroundFrosting;
	SeekBar seekBar;

	/**
	 * Created on the thread that constructs the activity, so anything posted to it runs on that
	 * thread's looper.
	 */
	final Handler handler = new Handler(); 

	/**
	 * Each listener is created once and reused: updatePlayPauseButtons routes clicks on the
	 * buttons container to whichever one matches the visible button.
	 */
	private PlayClickListener playClickListener = new PlayClickListener(this);
	private PauseClickListener pauseClickListener = new PauseClickListener(this);

	/**
	 * audioServiceBinding is set when bindService is issued. This class only ever clears
	 * audioServiceBound, in onStop. Together the two flags stop onStart from binding a second time
	 * while a bind is pending or active. audioService holds the bound service and is null whenever
	 * it is not connected.
	 */
	private ServiceConnection audioServiceConnection = new EpisodeServiceConnection(this);
	boolean audioServiceBound;
	private boolean audioServiceBinding;
	AudioService audioService;

	/**
	 * Same binding scheme as the audio service, for the cache service that tracks download state
	 * and stored positions by URL.
	 */
	private ServiceConnection cacheServiceConnection = new EpisodeCacheServiceConnection(this);
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	AudioCacheService audioCacheService;

	/**
	 * Registered in onStart only while null, and unregistered and nulled in onStop, so each start
	 * registers each receiver once.
	 */
	private EpisodeAudioServiceReceiver audioServiceReceiver;
	private EpisodeFileDownloaderReceiver fileDownloaderReceiver;
	private EpisodeAudioCacheServiceReceiver audioCacheReceiver;

	// Ticker that blinks the current time text while paused
	private BlinkTicker blinkTicker = new BlinkTicker(new EpisodeVisibilityBlinker(this)); 
	
	/**
	 * Returns null when the layout has no seek bar. Callers test the result, then use the seekBar
	 * field directly, which this call has filled.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	/**
	 * The cache state wins unless it is NONE or the cache is unbound. For example, cache
	 * DOWNLOADED with override PLAYING gives DOWNLOADED, while an unbound cache with override
	 * STOPPED gives STOPPED.
	 */
	final DownloadStatus resolveStatus(String url, DownloadStatus overrideStatus) {
		// first see if AudioCacheService can resolve the state; otherwise use a default status
		DownloadStatus status = audioCacheService != null ? audioCacheService.getState(url) : DownloadStatus.NONE;

		if (status== DownloadStatus.NONE) {
			status = overrideStatus;
		}
		return status;
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Posted by updateSeekBar with a 1000 ms delay while the service is playing the shown track.
	 */
	Runnable seekBarProgressRunnable = new EpisodeProgressUpdater(this);
	
	/**
	 * Does nothing when playlist is null or the index has no item, and trackIndex changes only on
	 * success. It fills the text views, then status, stored position, duration and menu items, and
	 * finally sets the status line and blinking from the audio service's player state.
	 */
	void loadTrack(int trackIndex) {
		if (playlist != null) {

			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				this.trackIndex = trackIndex;

				String title = item.getTitle();
				String description = item.getDescription();
				String artist = item.getArtist();
				
				// An empty date leaves the date view hidden. A parseable date becomes a span
				// relative to now, abbreviated and at least minute-granular, and an unparseable
				// one is shown as raw text.
				String date = "";
				if (item.getDateText() != null && item.getDateText().length() > 0) {
					Date dt = DateParser.parse(item.getDateText());
					Date now = new Date();
					if (dt != null) {
						CharSequence str = DateUtils.getRelativeTimeSpanString(dt.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, 
								DateUtils.FORMAT_ABBREV_RELATIVE);
						date = str.toString();
					} else {
						date = item.getDateText();
					}
				}
				TextView titleView = (TextView) findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}

				TextView countText = (TextView) findViewById(R.id.track_text);
				if (this.trackIndex != -1 && playlist != null) {
					// trackIndex is zero-based, so index 2 in a 10-item playlist is formatted with
					// 3 and 10.
					String track = getString(R.string.x_of_y, this.trackIndex+1, this.playlist.size());
					if (countText != null) {
						countText.setText(track);
						countText.setVisibility(View.VISIBLE);
					}
				} else {
					if (countText != null) {
						countText.setVisibility(View.GONE);
					}
				}

				TextView dateView = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (dateView != null) {
						dateView.setText(date);
						dateView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateView != null) {
						dateView.setVisibility(View.GONE);
					}
				}
				TextView descriptionView = (TextView) findViewById(R.id.description_text);
				if (descriptionView != null) {
					if (description != null) {
						descriptionView.setText(description);
					} else {
						descriptionView.setText(getString(R.string.no_description));
					}
				}			

				// if there is an artist, show the artist text
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				// An empty artist hides the heading, divider line and text together; otherwise all
				// three are shown.
				if (artist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				updateStatusFor(item.getUrl());
				updateProgressFor(item.getUrl());
				// Durations are stored in seconds but the seek bar works in milliseconds: 90 s
				// gives max 90000. A zero or negative duration leaves the previous max and total
				// time in place.
				if (item.getDurationSeconds() > 0) {
					setTotalTimeText(TimeFormat.formatDuration(item.getDurationSeconds()));
					if (getSeekBar() != null) {
						seekBar.setMax(item.getDurationSeconds() * 1000);
					}
				}

				updateGotoCurrentItem();
				updateDownloadItems();

				// Only a bound service can report state. Paused starts the blinking time text and
				// every other state stops it. Preparing shows "buffering" only for a remote item
				// the cache has not loaded, because a cached copy needs no buffering.
				if (audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());
					PlayerState state = audioService.getPlayerState();
					if (state == PlayerState.Playing) {
						updateSeekBar();
						stopBlinking();
						updateStatusText(resolveStatus(getCurrentUrl(), DownloadStatus.PLAYING));
					} else if (state == PlayerState.Paused) {
						startBlinking();
						updateStatusText(DownloadStatus.PAUSED);
					} else if (state == PlayerState.Stopped) {
						resetProgress();
						stopBlinking();
						updateStatusText(resolveStatus(getCurrentUrl(), DownloadStatus.STOPPED));
					} else if (state == PlayerState.Preparing) {
						stopBlinking();
						
						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(this.trackIndex);
							if (currentItem != null && currentItem.isRemote() && 
									(audioCacheService == null || !audioCacheService.isLoaded(currentItem.getUrl())))
							{
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}

				// The category includes the title resolved from activityClassIndex, so each
				// podcast screen is counted separately.
				Analytics.trackEvent("Podcast (" + ActionBarHelper.getTitle(this, activityClassIndex) + ")","Show Track", title);
			}
		}
	}
	
	/**
	 * startService keeps the service running apart from this activity's binding. When already
	 * bound, the seek bar can refresh at once; otherwise the binding flag is set so onStart and
	 * onStop treat the bind as pending.
	 */
	void startAudioService(final Intent serviceIntent) {
		startService(serviceIntent);
		if (audioServiceBound) {
			// already bound, update progress
			updateSeekBar();
		} else {
			// not bound, bind and wait for onServiceConnected() to update progress
			audioServiceBinding = true;
			bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Skips an id already in the menu, so each entry appears at most once.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int labelId) {
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, labelId);
		}
	}

	/**
	 * AppLifecycle is told before the activity finishes; back always closes this screen.
	 */
	@Override
	public void onBackPressed() {
		AppLifecycle.onBackPressed(this);
		finish();
	}

	/**
	 * Download and delete use the bound cache service when present; otherwise they send the
	 * equivalent explicit intent to its package, which starts the service. Cancel has no intent
	 * fallback and does nothing while unbound. Known ids return true and unknown ones defer to
	 * super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case CTX_DOWNLOAD_AND_PLAY:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(), false, true);
			} else {
				Intent downloadIntent = new Intent("com.mivorio.dev86290.app256799.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
				downloadIntent.putExtra("com.mivorio.dev86290.app256799.extra.FROM_URI", getCurrentUrl());
				downloadIntent.putExtra("com.mivorio.dev86290.app256799.extra.AUTOPLAY", true);
				startService(downloadIntent);
			}
			Analytics.trackEvent("Podcast Episode","Play", "Podcast4795");
			break;
		case CTX_DOWNLOAD:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(), false, false);
			} else {
				Intent downloadIntent = new Intent("com.mivorio.dev86290.app256799.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
				downloadIntent.putExtra("com.mivorio.dev86290.app256799.extra.FROM_URI", getCurrentUrl());
				downloadIntent.putExtra("com.mivorio.dev86290.app256799.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			break;
		case CTX_STREAM:
			// Passes STREAM explicitly, so this entry streams even when the saved play mode would
			// download.
			startPlayback(PlayMode.STREAM);
			Analytics.trackEvent("Podcast Episode","Play", "Podcast4795");
			break;
		case CTX_PAUSE:
			if (isCurrentTrackActive()) {
				pausePlayback();
			}
			break;
		case CTX_STOP:
			// Acts only when the service holds a URL from this playlist. It marks the shown URL
			// STOPPED in the cache before sending STOP, so the status read later agrees with the
			// player.
			if (isServicePlayingPlaylist()) {
				if (audioCacheService != null) audioCacheService.putItem(getCurrentUrl(), DownloadStatus.STOPPED);
				Intent intent = new Intent("com.mivorio.dev86290.app256799.audio.action.STOP").setPackage(getPackageName());
				startService(intent);
			}
			break;
		// Seeks the service to 0 and clears the stored position of the playlist's current item,
		// which may differ from the shown one. The seek bar is reset only when the shown track is
		// the active one.
		case CTX_REWIND:
			if (isServicePlayingPlaylist()) {
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCacheService.putInt(currentItem.getUrl(), 0);
					}
				}
				if (getSeekBar() != null) {
					if (isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
			}
			break;
		case CTX_DELETE:
			if (audioCacheService != null) {
				audioCacheService.deleteAudio(getCurrentUrl());
			} else {
				Intent deleteIntent = new Intent("com.mivorio.dev86290.app256799.AudioCache.action.DELETE").setPackage(getPackageName());
				deleteIntent.putExtra("com.mivorio.dev86290.app256799.extra.FROM_URI", getCurrentUrl());
				startService(deleteIntent);
			}
			break;
		case CTX_DOWNLOAD_CANCEL:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			break;
		case CTX_PLAY:
			startPlayback(playMode);
			Analytics.trackEvent("Podcast Episode","Play", "Podcast4795");
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * The context menu is registered on the play button, the pause button and their container, so
	 * a long press on any of them opens the episode menu.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast4795);

		Analytics.init(this);

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// Array entries are class names relative to the package, so each is prefixed with the
		// package name and a dot before being compared with the fully qualified name; an entry
		// "Podcast4795" would match.
		if (activityClassIndex == -1) {
			String[] classNames = getResources().getStringArray(R.array.activity_classes);
			String fullPackageName = getPackageName() + ".";
			for (int i = 0, n = classNames.length; i<n; i++) {
				if ("com.mivorio.dev86290.app256799.Podcast4795".equals(fullPackageName + classNames[i])) {
					activityClassIndex = i;
					break;
				}
			}
		}

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setDisplayHomeAsUp(bar, true);
			if (activityClassIndex >= 0)
			{
				ActionBarHelper.setTitle(bar, ActionBarHelper.getTitle(this, activityClassIndex));
			} else {
				ActionBarHelper.setTitle(bar, getString(R.string.app_name));
			}
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {						
			frostingView.setBackgroundColor(0x7F333333);
		}

		// The playlist field is still unset here, because onStart reads it from the intent.
		// Restoring trackIndex is what lets onStart reload the same episode after recreation.
		// Bundle.getInt returns 0 when the key is missing.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = intent.getParcelableExtra("PLAYLIST");
				loadTrack(index);
			}
		}
		AppLifecycle.init(this, null);

		// While this screen is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);		
	}

	/**
	 * Entries are added only when both the cache service and the playlist are available; otherwise
	 * the menu has only its header. A remote item the cache has not loaded gets download, cancel,
	 * stream, pause and stop entries. Any other item gets play, pause and stop. Rewind needs seek
	 * bar progress above 0, and delete needs a loaded copy.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (audioCacheService != null && playlist != null) {
				AudioItem currentItem = playlist.getItem(trackIndex);
				if (currentItem != null && currentItem.isRemote() && !audioCacheService.isLoaded(getCurrentUrl())) {
					if (isDownloadable(getCurrentUrl())) {
						addMenuItem(menu, CTX_DOWNLOAD_AND_PLAY, R.string.podcast_context_menu_download_and_play);
						addMenuItem(menu, CTX_DOWNLOAD, R.string.podcast_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentUrl())) {
						addMenuItem(menu, CTX_DOWNLOAD_CANCEL, R.string.podcast_context_menu_cancel_download);
					}

					final String url = getCurrentUrl();
					
					// Stays false while the cache is unbound. Streaming is offered only when the
					// URL is not already streaming, downloading, downloaded, playing or paused.
					boolean canStream = false;
					if (audioCacheService != null) {
						DownloadStatus status = audioCacheService.getState(url);
						canStream = status != DownloadStatus.STREAMING &&
								status != DownloadStatus.DOWNLOADING &&
								status != DownloadStatus.DOWNLOADED &&
								status != DownloadStatus.PLAYING &&
								status != DownloadStatus.PAUSED;
					}

					if (canStream) {
						addMenuItem(menu, CTX_STREAM, R.string.podcast_context_menu_stream);
					}

					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, CTX_PAUSE, R.string.podcast_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, CTX_STOP, R.string.podcast_context_menu_stop);
					}
				} else {
					// Play appears when the shown track is not the active one or is not playing;
					// pause and stop need it to be active.
					if (audioService != null) {
						if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItem(menu, CTX_PLAY, R.string.podcast_context_menu_play);
						}
						if (isCurrentTrackActive() && audioService.isPlaying()) {
							addMenuItem(menu, CTX_PAUSE, R.string.podcast_context_menu_pause);
						}
						if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, CTX_STOP, R.string.podcast_context_menu_stop);
						}
					} else {
						if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItem(menu, CTX_PLAY, R.string.podcast_context_menu_play);
						}
					}
				}

				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, CTX_REWIND, R.string.podcast_context_menu_rewind);
				}
				if (audioCacheService.isLoaded(getCurrentUrl())) {
					addMenuItem(menu, CTX_DELETE, R.string.podcast_context_menu_delete);
				}
			}
		}
	}

	/**
	 * Dialog id 0 is built by DialogFactory and refreshed by DialogFactory.prepare in
	 * onPrepareDialog; other ids go to the base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}	
	
	/**
	 * Stores the four items that are later shown or hidden, then builds the share text once, when
	 * the menu is created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null){
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider(); 
				provider.setShareHistoryFileName("share_history.xml");

				// Format: the listening_to string, the title, optional parenthesised details and
				// the URL. With artist "A", album "B" and a parseable date it gives "… Title (A,
				// B, <date>) url". With only a date it gives "… Title (<date>) url". With no
				// playlist the activity title replaces the item. If the playlist has no item at
				// the index, the text stays empty.
				String text = "";

				String messageStart = getString(R.string.listening_to);
				String displayTitle = getTitle().toString();

				if (this.playlist != null)
				{
					AudioItem item = this.playlist.getItem(this.trackIndex);
					if (item != null)
					{
						text = messageStart + " " + item.getTitle();
						String artist = item.getArtist();
						String album = item.getAlbum();
						String dateText = item.getDateText();
						boolean haveArtist = artist != null && artist.length() > 0;
						boolean haveAlbum = album != null && album.length() > 0;
						boolean haveDate = dateText != null && dateText.length() > 0;
						if (haveArtist || haveAlbum || haveDate) {
							text += " (";							
							if (haveArtist) {
								text += artist;
								if (haveAlbum) {
									text += ", " + album;
								}
								if (haveDate) {
									Date date = DateParser.parse(dateText);
									if (date != null) {
										text += ", " + DateUtils.formatDateTime(this, 
												date.getTime(), 
												DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else {
								if (haveAlbum) {
									text += album;
									if (haveDate) {
										Date date = DateParser.parse(dateText);
										if (date != null) {
											text += ", " + DateUtils.formatDateTime(this, 
													date.getTime(), 
													DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								}
							}	
							if (haveDate && !haveArtist && !haveAlbum)
							{
								Date date = DateParser.parse(dateText);
								if (date != null) {
									text += DateUtils.formatDateTime(this, 
											date.getTime(), 
											DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							text += ")";
						}
						text += " ";
						text += item.getUrl();
					}
				} else {
					text = messageStart + " " + displayTitle;
				}
				final Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
				provider.setShareIntent(shareIntent);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// ActionBarHelper adds its own shared items; their selections reach the default branch of
		// onOptionsItemSelected.
		ActionBarHelper.addMenuItems(inflater, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (backgroundFrosting != null) {						
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}

	/**
	 * setIntent makes later getIntent calls, including those in onStart, see the new extras. The
	 * old playlist is kept when the new intent carries none, and the view reloads only when an
	 * index is given.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			Playlist pl = intent.getParcelableExtra("PLAYLIST");
			if (pl != null) {
				playlist = pl;
			}

			// Call loadTrack() which will update any TextViews with current information from the playlist.  
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				loadTrack(index);
			} 
		}
	}

	/**
	 * Download, cancel, delete, rewind and stop behave like the matching context menu entries.
	 * Unknown ids go to ActionBarHelper first and then to super if it does not handle them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();
		Intent intent;

		switch (itemId) {
		case R.id.preferences:
			intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			break;
		case R.id.download:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(), false, false);
			} else {
				Intent downloadIntent = new Intent("com.mivorio.dev86290.app256799.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
				downloadIntent.putExtra("com.mivorio.dev86290.app256799.extra.FROM_URI", getCurrentUrl());
				downloadIntent.putExtra("com.mivorio.dev86290.app256799.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			break;
		case R.id.cancel_download:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			break;
		// Jumps the view to the playlist's own current index; a toast explains when there is no
		// current track or no playlist.
		case R.id.goto_current_track:
			if (playlist != null) {
				int newDetailsIndex = playlist.getCurrentIndex();
				if (newDetailsIndex != -1) {
					loadTrack(newDetailsIndex);
				} else {
					Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rewind:
			if (isServicePlayingPlaylist()) {
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem currentAudioItem = playlist.getCurrentItem();
					if (currentAudioItem != null) {
						audioCacheService.putInt(currentAudioItem.getUrl(), 0);
					}
				}
				if (getSeekBar() != null) {
					if (isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
			}
			break;
		case R.id.stop:
			if (isServicePlayingPlaylist()) {
				if (audioCacheService != null) audioCacheService.putItem(getCurrentUrl(), DownloadStatus.STOPPED);
				intent = new Intent("com.mivorio.dev86290.app256799.audio.action.STOP").setPackage(getPackageName());
				startService(intent);
			}
			break;
		case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService.deleteAudio(getCurrentUrl());
			} else {
				Intent deleteIntent = new Intent("com.mivorio.dev86290.app256799.AudioCache.action.DELETE").setPackage(getPackageName());
				deleteIntent.putExtra("com.mivorio.dev86290.app256799.extra.FROM_URI", getCurrentUrl());
				startService(deleteIntent);
			}
			break;
		default: 
			result = ActionBarHelper.handleMenuItem(this, item);
			if (!result) {
				result = super.onOptionsItemSelected(item);
			}
			break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();

		AppLifecycle.pause();
		AppLifecycle.suspend();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if(id == 0)
			DialogFactory.prepare(dialog);
	}
	
	/**
	 * Goto-current is visible only when the service's URL belongs to this playlist and the
	 * playlist's current index differs from the shown one. Download and cancel need a remote item
	 * the cache has not loaded; delete needs a remote item it has loaded. All three are hidden
	 * while the cache or playlist is missing.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean containsUrl = playlist.containsUrl(audioService.getCurrentUrl());
				int currentIndex = playlist.getCurrentIndex();
				gotoCurrentTrackItem.setVisible(containsUrl && currentIndex != -1 && currentIndex != trackIndex);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		if (audioCacheService != null && playlist != null) {
			final String url = getCurrentUrl();
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean visible = currentItem != null && currentItem.isRemote() && !audioCacheService.isLoaded(url);
			if (downloadItem != null) {
				downloadItem.setVisible(visible && isDownloadable(url));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(visible && isQueuedOrDownloading(url));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(currentItem != null && currentItem.isRemote() && audioCacheService.isLoaded(getCurrentUrl()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Handled in onCreate() instead
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLifecycle.resume(this);
	}

	/**
	 * Written under the same "Track" key that onCreate reads.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("Track", trackIndex);

	}

	/**
	 * Order matters: the playlist and track load first, so the UI shows the episode before the
	 * services connect. The play mode is then refreshed, services are bound unless bound or
	 * pending, and receivers are registered. Tracks come from the saved trackIndex when set,
	 * otherwise from the intent's TRACK_INDEX.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AppLifecycle.start();

		if (this.playlist == null) {
			Intent intent = getIntent();
			this.playlist = intent.getParcelableExtra("PLAYLIST");
		}
		if (this.playlist != null) {
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						loadTrack(index);
					}
				}
			}
		}

		playMode = PodcastPreferences.getPlayMode(this);

		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			// The START action with the player-type extra is what the audio service is bound with;
			// the same player type is sent with every PLAY intent.
			Intent intent = new Intent("com.mivorio.dev86290.app256799.audio.action.START").setPackage(getPackageName());
			intent.putExtra("com.mivorio.dev86290.app256799.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev86290.app256799.AudioCache.action.START").setPackage(getPackageName());
			bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		IntentFilter filter;
		// Each filter adds CATEGORY_DEFAULT, matching the category the broadcasts are expected to
		// carry.
		if (audioServiceReceiver == null) {
			filter = new IntentFilter("com.mivorio.dev86290.app256799.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev86290.app256799.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev86290.app256799.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev86290.app256799.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev86290.app256799.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new EpisodeAudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (fileDownloaderReceiver == null) {
			filter = new IntentFilter("com.mivorio.dev86290.app256799.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev86290.app256799.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev86290.app256799.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app256799.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new EpisodeFileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}
		if (audioCacheReceiver == null) {
			filter = new IntentFilter("com.mivorio.dev86290.app256799.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new EpisodeAudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}

		// This only has an effect once audioService is set, because updateSeekBar returns early
		// while it is null.
		updateSeekBar();

		Analytics.trackScreen(this, "Podcast Episode");
	} // end onStart

	/**
	 * The cache is saved first, while audioCacheService may still be bound; after the unbind below
	 * the field is null. A pending bind counts as bound, so it is cancelled too. Receivers are
	 * removed, and statusText and seekBar are dropped so they are looked up again on the next
	 * start.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (audioCacheService != null) {
			audioCacheService.saveCache("Podcast4795_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev86290.app256799.AudioCache.action.SAVE_CACHE").setPackage(getPackageName());
			intent.putExtra("com.mivorio.dev86290.app256799.extra.FILENAME", "Podcast4795_cache.dat");
			startService(intent);
		}

		if (audioServiceBound || audioServiceBinding) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}
		if (cacheServiceBound || cacheServiceBinding) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCacheService = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		statusText = null;
		seekBar = null;

		AppLifecycle.stop();
		Analytics.stop(this);
	} // end onStop

	// Shows the status text; stopped and ready show nothing
	void updateStatusText(DownloadStatus status) {
		// Looked up again after onStop clears the field.
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status != DownloadStatus.STOPPED && status != DownloadStatus.READY) {
				statusText.setText(status.getDisplayText(this));
			} else {
				statusText.setText("");
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible. The container's click listener follows it, so
	 * tapping the button area toggles playback.
	 */
	void updatePlayPauseButtons(boolean showPause) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(showPause ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False while the cache is unbound. Otherwise it is false only for QUEUED, DOWNLOADING,
	 * DOWNLOADED and PLAYING; states such as NONE, STOPPED, PAUSED or STREAMING allow a download.
	 */
	private boolean isDownloadable(String url) {
		boolean isDownloadable = false;
		if (audioCacheService != null) {
			DownloadStatus status = audioCacheService.getState(url);
			isDownloadable = (status!= DownloadStatus.QUEUED && 
					status != DownloadStatus.DOWNLOADING && 
					status != DownloadStatus.DOWNLOADED &&
					status != DownloadStatus.PLAYING);
		}
		return isDownloadable;
	}

	/**
	 * True when the service's current URL is anywhere in this playlist, whichever index it is at
	 * and whether or not it is playing.
	 */
	private boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null && playlist.containsUrl(audioService.getCurrentUrl());
	}

	/**
	 * True only for QUEUED or DOWNLOADING, and false while the cache is unbound.
	 */
	private boolean isQueuedOrDownloading(String url) {
		boolean result = false;
		if (audioCacheService != null) {
			DownloadStatus status = audioCacheService.getState(url);
			result = (status == DownloadStatus.QUEUED ||
					status == DownloadStatus.DOWNLOADING);
		}
		return result;
	}

	/**
	 * Narrower than isServicePlayingPlaylist: the service's index must also equal the shown
	 * trackIndex.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null && playlist.containsUrl(audioService.getCurrentUrl()) &&
				audioService.getCurrentIndex() == trackIndex;
	}

	/**
	 * Null or empty never matches, so the "" that getCurrentUrl returns when no track is loaded
	 * cannot count as current.
	 */
	final boolean isCurrentTrack(String url) {
		return url != null && url.length() > 0 && url.equals(getCurrentUrl());
	}

	/**
	 * Uses the same test as isCurrentTrackActive. It records PAUSED in the cache before sending
	 * PAUSE, so the status text read back matches.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null) {
			boolean containsUrl = playlist.containsUrl(audioService.getCurrentUrl());
			boolean onShownIndex = audioService.getCurrentIndex() == trackIndex;
			if (containsUrl && onShownIndex) {
				if (audioCacheService != null) {
					audioCacheService.putItem(getCurrentUrl(), DownloadStatus.PAUSED);
				}
				Intent intent = new Intent("com.mivorio.dev86290.app256799.audio.action.PAUSE").setPackage(getPackageName());
				startService(intent);
			}
		}		
	}

	final void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	/**
	 * Requires a valid trackIndex. A bound service first gets the playlist, then a stop and reset.
	 * Local or empty items always send PLAY. Remote items that are not private need the cache: a
	 * loaded copy plays, STREAM mode streams, and any other mode downloads with autoplay. Private
	 * remote items do nothing. Every PLAY carries the seek bar position, which is also stored
	 * under the URL.
	 */
	final void startPlayback(PlayMode playMode) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.stop();
				audioService.reset(true);
			}
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null)
			{
				if (audioItem.isLocal() || audioItem.isEmpty()) {
					// Always can play "local" or empty tracks
					Intent intent = new Intent("com.mivorio.dev86290.app256799.audio.action.PLAY").setPackage(getPackageName());
					intent.putExtra("com.mivorio.dev86290.app256799.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev86290.app256799.extra.PLAYER_TYPE", 2);
					int progress = getSeekPosition();
					intent.putExtra("com.mivorio.dev86290.app256799.extra.SEEK_TO", progress);
					if (audioCacheService != null) {
						audioCacheService.putInt(audioItem.getUrl(), progress);
						audioCacheService.putItem(audioItem.getUrl(), DownloadStatus.PLAYING);
					}
					updateStatusText(DownloadStatus.PLAYING);
					startAudioService(intent);
				} else if (!audioItem.isPrivate() && audioItem.isRemote()) {
					// Remote URL; check if downloaded or cached
					if (audioCacheService != null) {
						if (audioCacheService.isLoaded(audioItem.getUrl())) {
							// We have a cached copy.  Play the cached track.
							Intent intent = new Intent("com.mivorio.dev86290.app256799.audio.action.PLAY").setPackage(getPackageName());
							intent.putExtra("com.mivorio.dev86290.app256799.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev86290.app256799.extra.PLAYER_TYPE", 2);
							int progress = getSeekPosition();
							intent.putExtra("com.mivorio.dev86290.app256799.extra.SEEK_TO", progress);
							audioCacheService.putInt(audioItem.getUrl(), progress);
							// When the service is already streaming this URL, the status stays
							// STREAMING even though a cached copy exists.
							if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUrl()) && audioService.isStreaming()) {
								updateStatusText(DownloadStatus.STREAMING);								
								audioCacheService.putItem(audioItem.getUrl(), DownloadStatus.STREAMING);
							} else {
								updateStatusText(DownloadStatus.PLAYING);
								audioCacheService.putItem(audioItem.getUrl(), DownloadStatus.PLAYING);
							}					
							startAudioService(intent);

						} else {
							if (playMode == PlayMode.STREAM) {
								// Stream it, don't download
								Intent intent = new Intent("com.mivorio.dev86290.app256799.audio.action.PLAY").setPackage(getPackageName());
								intent.putExtra("com.mivorio.dev86290.app256799.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev86290.app256799.extra.PLAYER_TYPE", 2);
								int progress = getSeekPosition();
								intent.putExtra("com.mivorio.dev86290.app256799.extra.SEEK_TO", progress);
								audioCacheService.putInt(audioItem.getUrl(), progress);
								// The reverse case: the service reports a cached source for this
								// URL, so the status is PLAYING instead of STREAMING.
								if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUrl()) && audioService.isCached()) {
									updateStatusText(DownloadStatus.PLAYING);								
									audioCacheService.putItem(audioItem.getUrl(), DownloadStatus.PLAYING);
								} else {
									updateStatusText(DownloadStatus.STREAMING);
									audioCacheService.putItem(audioItem.getUrl(), DownloadStatus.STREAMING);
								}					
								startAudioService(intent);
							} else {
								// A URL that is already queued, downloading, downloaded or playing
								// is left alone. The position is stored before download starts,
								// and failures are reported as toasts.
								if (isDownloadable(audioItem.getUrl())) {
									String url = audioItem.getUrl();
									if (url != null && url.length() > 0) {
										if (FileUtils.isStorageMounted()) {
											audioCacheService.putInt(audioItem.getUrl(), getSeekPosition());
											if (!audioCacheService.download(url, false, true)){
												Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
											}
										} else {
											Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						}
					} else {
						Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Seek bar progress is in milliseconds, since the max is set from durations in ms; 0 when
	 * there is no seek bar.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	/**
	 * Leaves the status text unchanged while the cache is unbound.
	 */
	final void updateStatusFor(String url) {
		if (audioCacheService != null) {
			updateStatusText(audioCacheService.getState(url));
		}
	}

	/**
	 * Returns "" rather than null when there is no playlist or no item at trackIndex.
	 */
	final String getCurrentUrl() {
		return playlist != null && playlist.getItem(trackIndex) != null ? playlist.getItem(trackIndex).getUrl() : "";
	}

	/**
	 * Only positive stored positions are applied; 0 or an unbound cache leaves the bar as it is.
	 */
	final void updateProgressFor(String url) {
		if (audioCacheService != null) {
			int position = audioCacheService.getInt(url);
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				setCurrentTimeText(TimeFormat.formatTime(position));
			}
		}
	}

	/**
	 * Changes visibility and calls invalidateOptionsMenu only when the result differs, so repeated
	 * calls do not rebuild the menu.
	 */
	final void updateGotoCurrentItem() {
		if (gotoCurrentTrackItem != null) {
			boolean isShown = gotoCurrentTrackItem.isVisible();
			boolean shouldShow = audioService != null && 
					trackIndex != -1 && 
					isServicePlayingPlaylist() && 
					(playlist != null && playlist.getCurrentIndex() != trackIndex);
			if (isShown != shouldShow) {
				gotoCurrentTrackItem.setVisible(shouldShow);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(String timeString) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(timeString);
		}
	}

	/**
	 * Collects all changes and invalidates the menu once at the end. Here cancel is shown only
	 * while the state is DOWNLOADING.
	 */
	final void updateDownloadItems() {
		boolean requiresUpdate = false;
		if (audioCacheService != null && playlist != null) {
			final String url = getCurrentUrl();
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean visible = currentItem != null && currentItem.isRemote() && !audioCacheService.isLoaded(url);
			if (downloadItem != null) {
				boolean downloadVisible = visible && isDownloadable(url);
				if (downloadItem.isVisible() != downloadVisible) {
					downloadItem.setVisible(downloadVisible);
					requiresUpdate = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean cancelVisible = visible && (audioCacheService != null && audioCacheService.getState(url) == DownloadStatus.DOWNLOADING);
				if (cancelDownloadItem.isVisible() != cancelVisible) {
					cancelDownloadItem.setVisible(cancelVisible);
					requiresUpdate = true;
				}
			}
			if (deleteItem != null) {
				boolean deleteVisible = currentItem != null && currentItem.isRemote() && audioCacheService.isLoaded(getCurrentUrl());
				if (deleteItem.isVisible() != deleteVisible) {
					deleteItem.setVisible(deleteVisible);
					requiresUpdate = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				requiresUpdate = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				requiresUpdate = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				requiresUpdate = true;
			}
		}
		if (requiresUpdate) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTimeText(String timeString) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(timeString);
		}
	}

	/**
	 * Finds the seek bar itself if needed, then zeroes the bar and the time text.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	// Sync the SeekBar and UI text views with the current playback and/or buffer position
	final void updateSeekBar() {
		// Always finds the bar again, unlike getSeekBar. Live values from the service are used
		// only when it is prepared on the shown track; otherwise the bar shows the position the
		// cache stored for this URL, or 0.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean containsUrl = playlist != null && playlist.containsUrl(audioService.getCurrentUrl());
			boolean onShownIndex = audioService.getCurrentIndex() == trackIndex;
			boolean isCurrentTrack = containsUrl && onShownIndex;
			if (audioService.isPrepared() && isCurrentTrack)
			{
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormat.formatTime(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}

				// Also update total time
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTimeText(TimeFormat.formatTime(duration));					
				} else {
					setTotalTimeText("0:00");
				}
			
				// Reposts the progress runnable for one second later; it is not posted while
				// paused or stopped.
				if (audioService.isPlaying()) {
					// update every second
					seekBar.postDelayed(seekBarProgressRunnable, 1000);
				}
			} else {
				// check cache service
				AudioItem audioItem = (playlist != null) ? playlist.getItem(trackIndex) : null;
				if (audioCacheService != null && audioItem != null) {
					int progress = audioCacheService.getInt(audioItem.getUrl());
					if (progress > 0) {
						seekBar.setProgress(progress);
						setCurrentTimeText(TimeFormat.formatTime(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			// A new listener is attached on each call, replacing the previous one.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener(this));

			// Don't show the PAUSE button if the current track is not active
			updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
		}
	}

	/**
	 * The running flag keeps repeated calls from stacking delayed posts of the blink task.
	 */
	final void startBlinking() {
		if (blinkTicker != null && !blinkTicker.running) {
			blinkTicker.handler.postDelayed(blinkTicker.task, blinkTicker.intervalMs);
			blinkTicker.running = true;
		}
	}

	/**
	 * Acts only once currentTimeText has been found. It removes the pending blink and forces the
	 * text visible, so it is not left hidden mid-blink.
	 */
	final void stopBlinking() {
		if (blinkTicker != null && currentTimeText != null) {
			blinkTicker.handler.removeCallbacks(blinkTicker.task);
			blinkTicker.running = false;
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

}
