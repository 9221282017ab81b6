/*
 * Shows one podcast's episodes in a list and lets the user play, download, stream, rewind, delete,
 * share or inspect each one from taps, a long-press context menu and an options menu. Playback and
 * caching are done by AudioService and AudioCacheService, bound in onStart through two
 * ServiceConnections and unbound in onStop, while four broadcast receivers are registered and
 * unregistered in the same pair of callbacks. An expandable playlist is loaded, expanded and saved
 * by sending intents to Podcast4795_PlaylistManager; any other playlist is built in place. The
 * refresh indicator is kept in step with the menu through showRefreshProgress and
 * hideRefreshProgress. Track info is fetched by a background task started from onPrepareDialog,
 * and its values outlive recreation through onSaveInstanceState and onCreate. Package-private
 * fields and the static helpers at the end are shared with the listeners, receivers and
 * connections that take this activity as an argument.
 */
package com.mivorio.dev86290.app256799;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Implements the click listener so that onClick can route the player buttons and the shuffle and
 * repeat indicators by view id.
 */
public class Podcast4795 extends SherlockListActivity implements View.OnClickListener {

	// Dialog ids
	private static final int COMMON_DIALOG = 0;
	/**
	 * onPrepareDialog fills this dialog from the trackInfo fields, but only while showingTrackInfo
	 * is true.
	 */
	static final int TRACK_INFO_DIALOG = 2;
	/**
	 * Showing this dialog is what starts the metadata task: onPrepareDialog reads
	 * pendingTrackInfoItem and picks a stream, asset or URL task for it.
	 */
	static final int TRACK_INFO_PROGRESS_DIALOG = 3;

	// Context menu groups
	private static final int RINGTONE_MENU_GROUP = 1;
	/**
	 * The group id selects the action in onContextItemSelected and the item id carries the list
	 * position, so each group value must stay distinct.
	 */
	private static final int NOTIFICATION_MENU_GROUP = 2;
	private static final int ALARM_MENU_GROUP = 3;
	private static final int AUDIO_SHARE_MENU_GROUP = 4;
	private static final int AUDIO_TRACK_INFO_MENU_GROUP = 6;
	private static final int AUDIO_DOWNLOAD_MENU_GROUP = 11;
	private static final int AUDIO_DOWNLOAD_ONLY_MENU_GROUP = 12;
	private static final int AUDIO_CANCEL_DOWNLOAD_MENU_GROUP = 13;
	private static final int AUDIO_STREAM_MENU_GROUP = 14;
	private static final int AUDIO_PLAY_MENU_GROUP = 15;
	private static final int AUDIO_PAUSE_MENU_GROUP = 16;
	private static final int AUDIO_STOP_MENU_GROUP = 17;
	private static final int AUDIO_REWIND_MENU_GROUP = 18;
	private static final int AUDIO_DELETE_MENU_GROUP = 19;

	/**
	 * Decides whether onCreateOptionsMenu keeps the Refresh item. It is set for expandable
	 * playlists and saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when a progress indicator is requested before the Refresh menu item exists;
	 * onCreateOptionsMenu shows the indicator once the item has been inflated.
	 */
	private boolean refreshInProgress;
	/**
	 * The running metadata task for the track info dialog. It is cancelled in onDestroy and
	 * cleared by clearTrackInfoTask.
	 */
	CancellableTask trackInfoTask;
	/**
	 * Gates onPrepareDialog: the track info views are filled only while this is true.
	 */
	boolean showingTrackInfo;
	/**
	 * The values shown in the track info dialog. A null or empty value hides its heading, its line
	 * and its text view.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Saved from the dialog's scroll view in onSaveInstanceState so that the description reopens
	 * at the same spot.
	 */
	int trackInfoScrollY;

	/**
	 * The item whose info is being fetched. It is saved under GettingTrackInfo, so a recreated
	 * activity can tell that a fetch was under way.
	 */
	AudioItem pendingTrackInfoItem;
	
	/**
	 * -1 means the index has not been looked up yet; onCreate resolves it once.
	 */
	int screenIndex = -1;
	/**
	 * Read from PodcastPreferences on every onStart, so a change made in the preferences screen
	 * takes effect when the user returns.
	 */
	private PlayMode playMode = PlayMode.STREAM;
	boolean loadingPlaylist = false;
    /**
     * Chooses between loading through the playlist manager and building the playlist in place, and
     * decides whether onStop saves it.
     */
    private boolean playlistExpandable;
	private boolean retainingConfig;
	private int listOffset;  // Added to list positions to get playlist indices.
	
	 // Receivers
	CacheRefreshTask cacheRefreshTask;
	/**
	 * Each receiver is non-null only while registered: onStart creates and registers it when null,
	 * and onStop unregisters it and sets it back to null.
	 */
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	 // Services
	boolean cacheServiceBound;  // Must be set to false in onStop() when the cache service is unbound.
	/**
	 * Set before bindService so a repeated onStart does not bind twice; onStop unbinds when either
	 * this flag or cacheServiceBound is set.
	 */
	private boolean cacheServiceBinding;
    /**
     * Null until the connection delivers the service and after onDestroy, so every use checks it
     * first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;  
    /**
     * The connecting flag covers the gap between bindService and the connection callback; together
     * with the connected flag it stops a second bind.
     */
    private boolean audioServiceConnecting = false;
    boolean audioServiceConnected = false;
    
    // UI
    Playlist playlist;
    CacheStore cacheStore;
    private ImageView backgroundImageView;
	private View trackInfoView;
	private TextView trackTitleView;
	TextView timeCurrentView;
	SeekBar seekBar;
	boolean blinkVisible;
	/**
	 * Static, so the chosen mode outlives this instance and is shared by every instance of this
	 * screen.
	 */
	private static RepeatMode repeatMode = RepeatMode.OFF;
	private static PlaybackMode playbackMode = PlaybackMode.SEQUENTIAL;
	/**
	 * Created once and reused, so repeated repeat-mode taps replace the text instead of stacking
	 * toasts.
	 */
	private Toast statusToast = null;
	/**
	 * The last status text, saved across recreation and put back into the title view in onCreate.
	 */
	private String statusText;
	/**
	 * Captured in onRestoreInstanceState and applied in onResume, after the list has its adapter,
	 * then cleared so it is applied once.
	 */
	private Parcelable savedListState;
	/**
	 * Null when the menu has not been built yet or has no Refresh item; the progress methods check
	 * it before changing the action view.
	 */
	private MenuItem refreshMenuItem;
    /**
     * Created when the activity is constructed, so the runnables posted from onPrepareDialog run
     * later on the main thread, after the dialog callback returns.
     */
    private final Handler uiHandler = new Handler();

    // Menu state
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
	/**
	 * Adds Share to the context menu and lets its handler act; shareMenuEnabled separately decides
	 * whether the options menu keeps its share provider.
	 */
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	
	/**
	 * refreshControls starts this ticker while playback is paused and stops it otherwise.
	 */
	private BlinkTicker blinkTicker = new BlinkTicker(new VisibilityBlinker(this));
	/**
	 * Posted on the seek bar while playing; refreshControls removes it before every repost, so
	 * only one update chain runs.
	 */
	Runnable progressUpdater = new ProgressUpdater(Podcast4795.this);

	/**
	 * Bound in bindAudioService, onStart and playTrackAt, and unbound in onStop.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before getListView and findViewById are called below.
		setContentView(R.layout.audio_list);
		
		Analytics.init(this);
       
		// The index is looked up only when unset, so a value already assigned is kept.
		if (screenIndex == -1) screenIndex = ActionBarHelper.findScreenIndex(Podcast4795.this);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setHomeEnabled(ab, false);
			ActionBarHelper.showScreenTitle(ab, screenIndex);
		}
        
        ListView list = getListView();
        
        // Long-pressing a row builds the menu in onCreateContextMenu.
        registerForContextMenu(list);
        
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) frostingView.setBackgroundColor(0x7F333333);

		// True when track info was on screen or being fetched before recreation; it forces a max
		// age of 0 on the playlist load below.
		boolean restoredTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// A non-null item under GettingTrackInfo means a fetch was under way and should be
			// resumed.
			if ((pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo")) != null) restoredTrackInfo = true;
			if (showingTrackInfo) restoredTrackInfo = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The restored status text is put back into the title view straight away.
			if (statusText != null) setTrackTitle(statusText);
			// Saved under a different key than the field name: StartProgressWhenActionReady holds
			// refreshInProgress.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Start creating/loading the playlist...
		if (!Podcast4795_PlaylistManager.isLoading(this)) {
			// An expandable playlist is loaded from its saved file.
			playlistExpandable = Playlist.isExpandable(Podcast4795.this);
			// On this path the playlist field is left null here, and the list is not populated in
			// onCreate.
			if (playlistExpandable) {
				// An expandable playlist can be refreshed, so the options menu keeps its Refresh
				// item.
				needRefreshAction = true;

				// Create the intent to load the playlist; use a max age of 24 hours.
			    long maxAge = DateUtils.DAY_IN_MILLIS;  // 24 hours 
			    if (showingTrackInfo || restoredTrackInfo) maxAge = 0;  // Restoring track info uses a max age of 0.
				// An explicit intent to the manager class; it names the saved JSON file and how
				// old that file may be.
				Intent i = new Intent("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.action.LOAD", null, this, Podcast4795_PlaylistManager.class);
			    i.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.FILENAME", "Podcast4795_playlist.json");
			    i.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(i);

			// Otherwise, build the playlist directly.
			} else {
				// Built in place and attached to this activity, with manual expansion, the current
				// playback mode and repeat off.
				playlist = new PlaylistExpander(this)
				.setSourcePath("Podcast4795/podcast_playlist_256799_86290_4795")
				.attach(this)
				.setExpandMode(ExpandMode.MANUAL)
				.setPlaybackMode(playbackMode())
				.setRepeatMode(RepeatMode.OFF)
				.setEpisodeActivity("com.mivorio.dev86290.app256799.Podcast4795_Episode")
				.build();

				 // Update the list view.
				populateList(list);
			}

		// Otherwise, set the correct progress indicator.
		} else {
			// A load is already running. On a fresh start expandability is recomputed; after
			// recreation the restored values are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(Podcast4795.this);
				needRefreshAction = playlistExpandable;
			}

			// The options menu does not exist yet, so this call only sets refreshInProgress, and
			// onCreateOptionsMenu shows the spinner later.
			if (Podcast4795_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The lifecycle helper gets the content layout along with the activity.
		AppLifecycle.init(this, (LinearLayout)findViewById(R.id.contentLayout));
		AdManager.init(Podcast4795.this);
    }
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Converts the adapter position to a playlist index; the offset is added back for every
		// menu action.
		int trackIndex = info.position + listOffset;

		// The menu is only shown for a valid playlist item.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			// The item can be null even for a valid index; the header then falls back to a generic
			// title.
			AudioItem item = playlist.getItem(trackIndex);

			if (item != null ) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Without the cache service no playback, download or delete entries are built, and
			// only Share can be offered.
			if (audioCacheService != null) {
				// See if the item can be downloaded, is not local and is not in the cache.
				if (item != null && item.isDownloadable() && !item.isLocal() && !audioCacheService.isLoaded(item.getUrl())) {
					// Offer downloads only if not queued, downloading, downloaded or playing.
					String uri = item.getUrl();
					boolean showDownload = false;
					if (audioCacheService != null) {
						DownloadStatus status = audioCacheService.getState(uri);
						// Download is offered unless the URL is queued, downloading, downloaded or
						// playing. For example, with the state at STREAMING, showDownload is true,
						// but the check below drops Download-and-play, so only plain Download is
						// added.
						showDownload = (status != DownloadStatus.QUEUED &&
								status != DownloadStatus.DOWNLOADING &&
								status != DownloadStatus.DOWNLOADED &&
								status != DownloadStatus.PLAYING);
					}
					
					if (showDownload) {
						// The state is read again here; a URL that is streaming gets Download but
						// not Download-and-play.
						if (audioCacheService.getState(item.getUrl()) != DownloadStatus.STREAMING) {
							menu.add(AUDIO_DOWNLOAD_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_download_and_play);
						}
						menu.add(AUDIO_DOWNLOAD_ONLY_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_download);
					}
					
					// Display "Cancel Download" only if downloading.
					boolean showCancelDownload = false;
					if (audioCacheService != null) {
						// Cancel is offered only for the DOWNLOADING state.
						showCancelDownload = audioCacheService.getState(uri) == DownloadStatus.DOWNLOADING;
					}
					
					if (showCancelDownload) {
						menu.add(AUDIO_CANCEL_DOWNLOAD_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_cancel_download);
					}
					
					// Display "Stream" only if not streaming, downloading, downloaded or playing.
					boolean showStream = false;
					if (audioCacheService != null) {
						DownloadStatus status = audioCacheService.getState(uri);
						// Stream is offered unless the item is already streaming, downloading,
						// downloaded or playing; a queued item can still be streamed.
						showStream = (status != DownloadStatus.STREAMING &&
								status != DownloadStatus.DOWNLOADING &&
								status != DownloadStatus.DOWNLOADED &&
								status != DownloadStatus.PLAYING);
					}
					
					if (showStream) {
						menu.add(AUDIO_STREAM_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_stream);
					}
					
					// Display "Pause" only if this is the current item and it is playing.
					boolean isCurrent = audioService != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(trackIndex);
					// The item counts as current only when the service holds a matching playlist
					// and this index is that playlist's current track.
					if (isCurrent && audioService.isPlaying()) {
						menu.add(AUDIO_PAUSE_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_pause);
					}
					
					// Stop and rewind the current item; otherwise rewind if it has a saved position.
					if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
						// Stop is offered when the current item is playing or paused. Rewind is
						// added only when the service position is past 0.
						menu.add(AUDIO_STOP_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) menu.add(AUDIO_REWIND_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_rewind);
					} else {
						// For any other item, a saved position above 0 in the cache service means
						// there is something to rewind.
						if (audioCacheService.getInt(item.getUrl()) > 0) {
							menu.add(AUDIO_REWIND_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_rewind);
						}
					}
				} else {
					// The item is local, not downloadable, already cached or null. Play and the
					// other controls here use the playlist's own player state.
					boolean isCurrent = (audioService != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(trackIndex));
					PlayerState playerState = playlist.getPlayerState();
					// Play is offered unless this is the current item and it is already playing.
					if (!isCurrent || playerState != PlayerState.Playing) {
						menu.add(AUDIO_PLAY_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_play);
					}
				
					if (isCurrent) {
						// Pause also covers Preparing, so a track that is still buffering can be
						// paused.
						if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
							menu.add(AUDIO_PAUSE_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_pause);
						}
						// Stop is offered for any current-track state other than Stopped.
						if (playerState != PlayerState.Stopped) {
							menu.add(AUDIO_STOP_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_stop);
						}
						
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(AUDIO_REWIND_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_rewind);
						}
					} else {
						if (audioCacheService.getInt(item.getUrl()) > 0) {
							menu.add(AUDIO_REWIND_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_rewind);
						}
					}
					
					// Delete is offered only when the cache service reports the URL as loaded.
					if (item != null && audioCacheService.isLoaded(item.getUrl())) {
						menu.add(AUDIO_DELETE_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_delete);
					}
				}
			}
			
			// Share is added for every valid index, whether or not the cache service is bound.
			if (shareEnabled) {
				menu.add(AUDIO_SHARE_MENU_GROUP, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean used = false;
    	
    	// The item id is the list position given when the entry was added in onCreateContextMenu.
    	int id = item.getItemId();
    	if (id != -1) {  // Items without an id are passed on to super.
    		// The offset is added back so the id indexes the playlist and not the list.
    		int trackIndex = id + listOffset;
        	switch(item.getGroupId()) {
    		case RINGTONE_MENU_GROUP:
    			// These three groups act only when their flag is set.
    			if (ringtoneEnabled) {
    				setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
    			}
    			
    			break;
    		case NOTIFICATION_MENU_GROUP:
    			if (notificationEnabled) {
    				setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
    			}
    			
    			break;
    		case ALARM_MENU_GROUP:
    			if (alarmEnabled) {
    				setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
    			}
    			
    			break;
    		case AUDIO_SHARE_MENU_GROUP:
    	    	if (shareEnabled) {
    	    		Intent i = null;
    	    		
    	    		if (playlist != null) {
    	    			AudioItem audioItem = playlist.getItem(trackIndex);
    	    			if (audioItem != null) {
    	    				// An empty description, from an item with neither title nor URL, falls
    	    				// back to "listening to" plus the screen title.
    	    				String trackString = describeTrack(audioItem);
    	    				
    	    				if (trackString.length() == 0) {
        	    				String appName = ActionBarHelper.getTitle(this, screenIndex);
    	    					trackString = getString(R.string.listening_to) + " " + appName;
    	    				}
    	    				 
    	    	    		i = new Intent(android.content.Intent.ACTION_SEND);
    	    	    		i.setType("text/plain");
    	    	    		i.putExtra(Intent.EXTRA_TEXT, trackString);
    	    	    	} else {
    	    				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    	    			}
    	    		} else {
    	    			Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
    	    		}
    	    		
    	    		// No intent is built when the playlist or the item is missing; a toast
    	    		// explains why instead.
    	    		if (i != null) startActivity(i);
    	    	}
    	    	
    			break;
    		case AUDIO_TRACK_INFO_MENU_GROUP:
    			if (playlist != null) {
    				AudioItem audioItem = playlist.getItem(trackIndex);
    				if (audioItem != null) {
    					// Set before showDialog, because onPrepareDialog reads it to start the
    					// metadata task.
    					pendingTrackInfoItem = audioItem;
    		        	showDialog(TRACK_INFO_PROGRESS_DIALOG);
    				}
    			}

    			break;
    		case AUDIO_DOWNLOAD_MENU_GROUP:
    			if (playlist != null) {
    				AudioItem audioItem = playlist.getItem(trackIndex);
    				// Streams are never downloaded; only downloadable non-stream items are passed
    				// on.
    				if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isStream()) {
    					// The bound service is called directly; without it the same request goes
    					// out as a DOWNLOAD intent with AUTOPLAY true.
    					if (audioCacheService != null) {
    						audioCacheService.download(audioItem.getUrl(), false, true);
    					} else {
    						Intent i = new Intent("com.mivorio.dev86290.app256799.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
    						i.putExtra("com.mivorio.dev86290.app256799.extra.FROM_URI", audioItem.getUrl());
    						i.putExtra("com.mivorio.dev86290.app256799.extra.AUTOPLAY", true);
    						startService(i);
    					}

    					// Download-and-play is counted as a play event; plain download below is
    					// not.
    					Analytics.trackEvent("Podcast", "Play", "Podcast4795");
    				}
    			}
    			
    			break;	
    		case AUDIO_DOWNLOAD_ONLY_MENU_GROUP:
    			if (playlist != null) {
    				AudioItem audioItem = playlist.getItem(trackIndex);
    				if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isStream()) {
    					if (audioCacheService != null) {
    						// The same request with autoplay false on both the direct path and the
    						// intent path.
    						audioCacheService.download(audioItem.getUrl(), false, false);
    					} else {
    						Intent i = new Intent("com.mivorio.dev86290.app256799.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
    						i.putExtra("com.mivorio.dev86290.app256799.extra.FROM_URI", audioItem.getUrl());
    						i.putExtra("com.mivorio.dev86290.app256799.extra.AUTOPLAY", false);
    						startService(i);
    					}
    				}
    			}
    			
    			break;	
    		case AUDIO_CANCEL_DOWNLOAD_MENU_GROUP:
				// Cancelling needs the bound service; there is no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUrl());
					}
				}
				
    			break;
    		case AUDIO_STREAM_MENU_GROUP:
	        	// Stream and Play share playTrackAt; the cache service decides whether the URL is
	        	// streamed or read from cache.
	        	playTrackAt(trackIndex);
				
				Analytics.trackEvent("Podcast", "Play", "Podcast4795");

				break;
			case AUDIO_PLAY_MENU_GROUP:
				playTrackAt(trackIndex);
				
				Analytics.trackEvent("Podcast", "Play", "Podcast4795");
				
				break;
    		case AUDIO_PAUSE_MENU_GROUP:
    			if (audioService != null && playlist != null) {
    				// Pause acts only on the service's current track of a matching playlist; any
    				// other index is ignored.
    				if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(trackIndex)) {
    					// The service is refreshed and marked user-initiated before the pause
    					// intent is sent.
    					audioService.refresh();
    					audioService.setUserInitiated(true);
    			        Intent i = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
    					startService(i);
    				}
    			}

    			break;
    		case AUDIO_STOP_MENU_GROUP:
    			if (audioService != null && playlist != null) {
    				if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(trackIndex)) {
    					audioService.refresh();
    					audioService.setUserInitiated(true);
    			        Intent i = new Intent(audioService.getStopAction()).setPackage(getPackageName());
    					startService(i);
    				}
    			}
    			
    			break;
    		case AUDIO_REWIND_MENU_GROUP:
	        	// For example, rewinding the playing track seeks the service to 0 and stores 0 as
	        	// its saved position; rewinding a different track only stores 0, and only when the
	        	// cache service is bound.
	        	boolean rewindResult = false;
	        	if (audioService != null && playlist != null) {
	        		if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(trackIndex)) {
	        			audioService.refresh();
	        			audioService.setUserInitiated(true);
	        			audioService.seekTo(0);
	        			// Clearing the saved position as well keeps a later playTrackAt from
	        			// seeking back to the old spot.
	        			if (audioCacheService != null) audioCacheService.putInt(playlist.getUriAt(trackIndex), 0);
	        			rewindResult = true;
	        		} else {
	        			// Items not handled by the service still get their saved position reset.
	        			if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getUriAt(trackIndex), 0);
	        				rewindResult = true;
	        			}
	        		}
	        	
	        		// The list is redrawn so that rows showing the saved position update.
	        		if (rewindResult) {
	    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    				if (adapter != null) adapter.notifyDataSetChanged();
	    			}
	        	}
	        	
	        	break;
    		case AUDIO_DELETE_MENU_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteAudio(audioItem.getUrl());
						} else {
							Intent i = new Intent("com.mivorio.dev86290.app256799.AudioCache.action.DELETE").setPackage(getPackageName());
							i.putExtra("com.mivorio.dev86290.app256799.extra.FROM_URI", audioItem.getUrl());
							startService(i);
						}
					}
				}
				
    			break;
    		 default:
    			 // Unknown groups return super's result directly; every handled group reports the
    			 // item as used.
    			 return super.onContextItemSelected(item);
    		 }
        	used = true;
        } else {
        	used = super.onContextItemSelected(item);
        }
        
        return used;
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
		
		AppLifecycle.start();

        ActionBarHelper.showScreenTitle(getSupportActionBar(), screenIndex);
        
        // Refreshed on every start so changes from the preferences screen apply.
        playMode = PodcastPreferences.getPlayMode(this);
		
		// Bind the audio service.
		bindAudioService();
	
		// Bind the audio cache service.
		if (!cacheServiceBound && !cacheServiceBinding) {
			// The flag is set before bindService, so a quick second start does not bind again.
			cacheServiceBinding = true;
			bindService(new Intent("com.mivorio.dev86290.app256799.AudioCache.action.START").setPackage(getPackageName()), audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		
        // Listen for audio cache broadcasts.
        if (audioCacheServiceReceiver == null) {
	        // Covers every cache broadcast this screen reacts to: downloaded, status change,
	        // already cached, deleted, loaded, cancelled and error.
	        IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app256799.AudioCache.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.STATUS_CHANGE");
	        filter.addAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.ALREADY_IN_CACHE");
	        filter.addAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.DELETED");
	        filter.addAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.LOADED");
	        filter.addAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioCacheServiceReceiver = new AudioCacheServiceReceiver(this);
	        if (audioCacheServiceReceiver != null) registerReceiver(audioCacheServiceReceiver, filter);
        }

		// Listen for audio service broadcasts.
		if (audioServiceReceiver == null) {
	        // Player broadcasts for state, now-playing text, position, track change and error.
	        IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app256799.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev86290.app256799.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev86290.app256799.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev86290.app256799.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev86290.app256799.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null) {
	        // Results of SetRingtoneService, which setAsRingtone starts.
	        IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app256799.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.mivorio.dev86290.app256799.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) registerReceiver(setRingtoneReceiver, filter);
		}
		
		if (playlistManagerReceiver == null) {
	        // Load, save, expand and error results from the playlist manager this screen sends
	        // intents to.
	        IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) registerReceiver(playlistManagerReceiver, filter);
		}

 		// Paired with Analytics.endSession in onStop.
 		Analytics.startSession(this, "Podcast");
	}
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	retainingConfig = true;
    	
    	return super.onRetainNonConfigurationInstance();
    }
    
	@Override
	public void onBackPressed() {
		AppLifecycle.onBackPressed(this);
		super.onBackPressed();
	}
	   
    final void bindAudioService() {
		// Both flags are checked so a bind that is still pending is not repeated.
		if (!audioServiceConnected && !audioServiceConnecting) {
			audioServiceConnecting = true;
			Intent i = new Intent("com.mivorio.dev86290.app256799.audio.action.START").setPackage(getPackageName());
			i.putExtra("com.mivorio.dev86290.app256799.extra.PLAYER_TYPE", 2);

			// BIND_AUTO_CREATE starts the service if it is not running; the connection object
			// receives it.
			bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Stores the text first, so onSaveInstanceState can save it even when the view is missing.
	 */
	void setTrackTitle(String title) {
		// Keep the text so it can be saved with the instance state.
		statusText = title;

    	// The view is looked up lazily and cached; playTrackAt and onStop clear the cache so it is
    	// found again.
    	if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
    	if (trackTitleView != null) {
    		trackTitleView.setText(title);
    	}
	}
	
	private void setAsRingtone(int trackIndex, int type) {
		// Setting a ringtone needs mounted external storage; otherwise a toast names the ringtone
		// type that could not be set.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Let the service set the ringtone.
			if (playlist != null) {
				// An invalid index yields null, which is reported as a failure to get the item.
				AudioItem audioItem = (playlist.isValidIndex(trackIndex)) ? playlist.getItem(trackIndex) : null;
				if (audioItem != null) {
					// Live streams cannot become ringtones; the toast names the requested type.
					if (audioItem.getType().isStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else {
						// Sends the item, the playlist folder and the ringtone type; the outcome
						// comes back through the broadcasts that setRingtoneReceiver listens for.
						Intent i = new Intent(Podcast4795.this, SetRingtoneService.class);
						i.putExtra("com.mivorio.dev86290.app256799.SetRingtoneService.AUDIO_ITEM", audioItem);
						i.putExtra("com.mivorio.dev86290.app256799.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						i.putExtra("com.mivorio.dev86290.app256799.SetRingtoneService.RINGTONE_TYPE", type);
						startService(i);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Updates the static mode, the service and the playlist together, so whichever one is asked
	 * next agrees.
	 */
	private void setPlaybackMode(PlaybackMode mode) {
		playbackMode = mode;
		if (audioService != null) audioService.setPlaybackMode(mode);
		if (playlist != null) playlist.setPlaybackMode(mode);
	}

	/**
	 * Applies the mode to the static field, the service and the playlist, then saves it and
	 * optionally shows a toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		repeatMode = mode;
		if (audioService != null) audioService.setRepeatMode(mode);
		if (playlist != null) playlist.setRepeatMode(mode); 
        
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev86290.app256799.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
        	if (ed != null) {
        		// Stored under REPEAT_MODE by enum name.
        		ed.putString("REPEAT_MODE", mode.name());
        		// commit writes synchronously before the method continues.
        		ed.commit();
        	}
		}
		
		// The menu handlers pass null, so only the indicator taps in onClick show a toast.
		if (toastMessage != null && toastMessage.length() > 0) {
	    	if (this.statusToast == null) statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    	if (this.statusToast != null) {
	    		statusToast.setText(toastMessage);
	    		statusToast.show();
	    	}
	    }
	}

	boolean isCachedFileAvailable(String uri) {
		// True only when the cache service is bound, the URI is non-empty and the path it stores
		// for that URI points to an existing file.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getString(uri)).exists();
	}
			
	private void playTrackAt(int index) {
		// The playlist's current track is moved even when the service is not available.
		if (playlist != null) playlist.setCurrentTrack(index);
	
		// The adapter item is used to look up the saved position and to require a non-null item
		// before playing.
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
    	if (audioItem != null &&  audioService != null) {
    		// The service is given this playlist, refreshed and marked user-initiated before the
    		// play intent is sent.
    		audioService.setPlaylist(playlist);
    		audioService.refresh();
    		audioService.setUserInitiated(true);
    		
	        Intent i = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
	        i.putExtra("com.mivorio.dev86290.app256799.extra.TRACK_INDEX", index);
	        if (audioCacheService != null) {
	        	 // A saved position of 0 or more is sent as SEEK_TO; a negative value leaves the
	        	 // extra out.
	        	 int position = audioCacheService.getInt(audioItem.getUrl());
	        	 if (position >= 0) {
	        		 i.putExtra("com.mivorio.dev86290.app256799.extra.SEEK_TO", position);
	        	 }
	        }
			startService(i);
	        
	    	// The title view is looked up again when next needed.
			trackTitleView = null;

			// When the service is not connected yet, the same play intent is used to bind it.
			if (!audioServiceConnected) {
				audioServiceConnecting = true;
				bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	// Hands the given playlist to the audio service, keeping the service's current track.
	void attachPlaylistToService(Playlist playlist) {
		// Nothing happens unless both the service and the given playlist are present.
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Called before the service playlist is compared with this one.
				Playlist.ensureLoaded();
				// When the service already holds this very instance, the index reconciliation is
				// skipped.
				if (!servicePlaylist.isSameInstance(this.playlist)) {
					// A service playlist with different content is left alone: the method returns
					// before setPlaylist, so the service keeps its own playlist.
					if (!servicePlaylist.matches(playlist)) {
						return;
					}
					// For example, when the service's current index is 3 but item 3 is not the
					// service's current item, the index is found again in the given playlist,
					// first by item and then by URL; if both searches give -1, no current track is
					// set.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.matches(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							trackIndex = playlist.indexOfItem(audioItem);
							if (trackIndex == -1) trackIndex = playlist.indexOfUri(audioItem.getUrl());
						} else {
							trackIndex = -1;
						}
					}
					if (playlist.isValidIndex(trackIndex)) {
						playlist.setCurrentTrack(trackIndex);
					}
				}
				// The service's player state is copied into the playlist whenever the service had
				// a playlist.
				playlist.setPlayerState(audioService.getPlayerState());
			}
			// The given playlist is handed over even when the service had none.
			audioService.setPlaylist(playlist);
			audioService.refresh();
		}
	}

	/**
	 * Only the three RingtoneManager types have labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeLabel(int type) {
		String label = null;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				label = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				label = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				label = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return label;
	}

	
	/**
	 * Asks the playlist manager to expand a newly built playlist definition and save it
	 * afterwards, showing the refresh spinner meanwhile.
	 */
	final void expandPlaylist() {
 		// Expand the playlist in the playlist manager service.
		Intent i = new Intent("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.action.EXPAND", null, this, Podcast4795_PlaylistManager.class);
		// Built like the in-place playlist in onCreate but without attach, since it is sent to the
		// manager service.
		Playlist newPlaylist = new PlaylistExpander(this)
		.setSourcePath("Podcast4795/podcast_playlist_256799_86290_4795")
		.setExpandMode(ExpandMode.MANUAL)
		.setPlaybackMode(playbackMode())
		.setRepeatMode(RepeatMode.OFF)
		.setEpisodeActivity("com.mivorio.dev86290.app256799.Podcast4795_Episode")
		.build();
		
		if (newPlaylist != null) {
			// The resource ids give the manager the track files, titles, descriptions and types
			// for expanding.
			i.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.PLAYLIST", newPlaylist);
			i.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4795_track_files);
			i.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4795_track_titles);
			i.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4795_track_descriptions);
			i.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4795_track_types);
			i.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.FILENAME", "Podcast4795_playlist.json");
			// The expanded result is written to the same JSON file that onCreate loads from.
			i.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			
			// Show the refresh progress indicator.
			showRefreshProgress();
		} else {
			// When the build fails, the list is shown again from the current playlist.
			Toast.makeText(Podcast4795.this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();

	        populateList(getListView());
		}
	}

	final PlaybackMode playbackMode() {
		// The static field starts as SEQUENTIAL; when it is null, the mode comes from the
		// playlist, then from the service, and otherwise defaults to SEQUENTIAL.
		PlaybackMode mode = playbackMode;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaybackMode();
			} else if (audioService != null) {
				mode = audioService.getPlaybackMode();
			} else {
				mode = PlaybackMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	@Override
	public void onClick(View view)  {
		if (view != null) {
			int id = view.getId();
	        if (id == R.id.play) {
	        	// Play sends this playlist to the service and starts at its current index, or at 0
	        	// when there is no playlist.
	        	if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

		       		Intent i = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
		       		i.putExtra("com.mivorio.dev86290.app256799.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
		       		i.putExtra("com.mivorio.dev86290.app256799.extra.PLAYER_TYPE", 2);
		       		startService(i);

			        Analytics.trackEvent("Podcast", "Play", "Podcast4795");
	         	}
	        } else if (id == R.id.pause) {
	         	if (audioService != null) {
	       			Intent i = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
	       			startService(i);
	        	}
	        } else if (id == R.id.stop) {
	        	if (audioService != null) {
	       			Intent i = new Intent(audioService.getStopAction()).setPackage(getPackageName());
	       			startService(i);
	         	}
	        } else if (id == R.id.prev) {
	         	// When the service holds this playlist, Prev goes through the service; otherwise
	         	// only the local cursor moves and the list redraws.
	         	if (isPlaylistPlaying()) {
	       			Intent i = new Intent(audioService.getPrevAction()).setPackage(getPackageName());
	       			startService(i);
	         	} else if (playlist != null) {
					playlist.previous();

					final BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
	          	} else {
	          		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	          	}
	        } else if (id == R.id.next) {
	         	// Next follows the same split as Prev, using a manual advance on the local
	         	// playlist.
	         	if (isPlaylistPlaying()) {
	       			Intent i = new Intent(audioService.getNextAction()).setPackage(getPackageName());
	       			startService(i);
	         	} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					
					final BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
	          	} else {
	          		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	          	}
	        } else if (id == R.id.indicator_shuffle_box) {
	        	// Toggles between SEQUENTIAL and SHUFFLE; any other mode also becomes SEQUENTIAL.
	        	PlaybackMode mode = (playbackMode() == PlaybackMode.SEQUENTIAL) ? PlaybackMode.SHUFFLE : PlaybackMode.SEQUENTIAL;
	        	setPlaybackMode(mode);
	        } else if (id == R.id.indicator_repeat_box) {
	        	// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, showing a short
	        	// toast at each step.
	        	switch (getRepeatMode()) {
	    			case OFF:
	    				setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
	    				break;
	    			case ONE_TRACK:
	    				setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
	    				break;
	    			case ALL_TRACKS:
	    				setRepeatMode(RepeatMode.OFF, "Repeat is off.");
	    				break;
	    			default:
	    				break;
	    		}
	        }
		}
	}
	
	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// Tapping a row opens the episode screen for that index with this playlist; CLEAR_TOP
		// reuses an episode screen already in the back stack.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			Intent i = new Intent(this, Podcast4795_Episode.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("TRACK_INDEX", trackIndex);
			i.putExtra("PLAYLIST", playlist);
			startActivity(i);
        }
		
		super.onListItemClick(l, v, position, id);
	}
	
	void populateList(ListView list) {
        if (list != null) {
			if (getListAdapter() == null) {
	        	// The adapter is created once. Later calls only swap in the playlist, and the
	        	// cache store when the service is bound.
	        	setListAdapter(new PlaylistAdapter(Podcast4795.this, playlist, audioCacheService));
	    	} else {
	    		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
	        	if (adapter != null) {
	        		adapter.setPlaylist(playlist);
					if (audioCacheService != null) adapter.setCacheStore(audioCacheService);
	        	}
	    	}

	        // Restore the saved list position.
	        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        if (prefs != null) {
	            // Restores the first visible row and its pixel offset written by saveListPosition;
	            // both default to 0.
	            int index = prefs.getInt("listIndex", 0);
		        int top = prefs.getInt("listTop", 0);  // ListView's setSelectionFromTop
			    getListView().setSelectionFromTop(index, top);
		    }
		}
	}
	
	private Intent createShareIntent() {
		String trackString = "";
		// While streaming, the share text is built from the now-playing text, skipped when it is
		// the no-track text, followed by the item URL.
		if (audioService != null && audioService.isStreaming()) {
			String streamTitle = audioService.getNowPlayingText();
			if (streamTitle != null && streamTitle.length() > 0 && !streamTitle.equals(getString(R.string.no_track))) {
				trackString = getString(R.string.listening_to) + " " + streamTitle;
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				// A space is added only when text already precedes the URL.
				trackString = trackString.length() > 0 ? trackString + " " : trackString;
				trackString += item.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
		
			trackString = describeTrack(item);
		}

		// With nothing to describe, the text falls back to "listening to" plus the screen title.
		if (trackString.length() == 0) {
			String appName = ActionBarHelper.getTitle(this, screenIndex);
			trackString = getString(R.string.listening_to) + " " + appName;
		}
		
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, trackString);
		
		return i;
	}
	
    /**
     * Builds the share text from the title with an optional parenthesised album, artist and date,
     * ending with the URL. For example, title T with artist A and a date gives "listening to T (A,
     * date) url"; with no title it gives "listening to url", and with neither it gives "".
     */
    private String describeTrack(AudioItem item) {
		String trackString = "";
		if (item != null) {
			String listeningTo = getString(R.string.listening_to);
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				trackString = listeningTo + " " + title;
				
				String album = item.getAlbum();
				String artist = item.getArtist();
				String date = item.getDateText();
				
				boolean albumFound = album != null && album.length() > 0;
				boolean artistFound = artist != null && artist.length() > 0;
				boolean dateFound = date != null && date.length() > 0;
				
				if (albumFound || artistFound || dateFound) {
					trackString += " (";
					if (albumFound) {
						trackString += album;
						if (artistFound) trackString += ", " + artist;
						if (dateFound) {
							// The date text is parsed and formatted as an abbreviated date; this
							// formatting is repeated in all three branches.
							trackString += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 
								DateUtils.FORMAT_SHOW_DATE | 
								DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (artistFound) {
						trackString += artist;
						if (dateFound) {
							trackString += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 
								DateUtils.FORMAT_SHOW_DATE | 
								DateUtils.FORMAT_ABBREV_ALL);
						}
					}  else if (dateFound) {
						trackString += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 
							DateUtils.FORMAT_SHOW_DATE | 
							DateUtils.FORMAT_ABBREV_ALL);
					}
					trackString += ")";
				}

				// The item's URI follows the description.
				trackString = (trackString.length() > 0 ? trackString + " " : trackString) + item.getUrl();
			} else {
				// With no title, the URL alone is used, and only when it is non-empty.
				String url = item.getUrl();
				if (url != null && url.length() > 0) {
					trackString = listeningTo + " " + item.getUrl();
				}
			}
		}

		return trackString;
    }
	
    @Override
    protected Dialog onCreateDialog(int id) {
    	// The managed-dialog mechanism calls this once per id; onPrepareDialog runs before every
    	// showing.
    	Dialog dialog = null;
    	
    	switch(id) {
    		case COMMON_DIALOG:
    			dialog = DialogFactory.create(this);
    			break;
    		case TRACK_INFO_DIALOG:
		    	LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child
				// views.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
		        .setTitle(R.string.track_info_dialog_title)
		        .setView(trackInfoView)
		        .setPositiveButton(R.string.ok, new DialogClickListener(Podcast4795.this))
		        .setOnCancelListener(new CancelResetListener(Podcast4795.this));
		        dialog = dialogBuilder.create();
	            break;
		    case TRACK_INFO_PROGRESS_DIALOG:
	            dialog = new ProgressDialog(this);
	            ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
	            ((ProgressDialog)dialog).setIndeterminate(true);
	            ((ProgressDialog)dialog).setOnCancelListener(new CancelLoadingListener(Podcast4795.this));
		    	break;
    		 default:
    			 dialog = super.onCreateDialog(id);
    	}
    	
    	return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	
		if (id == TRACK_INFO_DIALOG) {
    		// The views are filled only once the info has arrived; before that the dialog is left
    		// as it is.
    		if (showingTrackInfo && trackInfoView != null) {
    	        TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
    	        if (titleTextView != null) {
    	        	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
    	        		titleTextView.setText(trackInfoTitle);
    				} else {
    					titleTextView.setText(getString(R.string.no_title));
    				}
    	        }
    	        
    	        View artistHeadingTextView = trackInfoView.findViewById(R.id.artist_heading);
    	        View artistLineView = trackInfoView.findViewById(R.id.artist_line);
    	        TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
    	        // Each optional field follows the same rule: a non-empty value shows its heading,
    	        // line and text; an empty or null value hides all three.
    	        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
    	        	if (artistHeadingTextView != null) artistHeadingTextView.setVisibility(View.VISIBLE);
    	        	if (artistLineView != null) artistLineView.setVisibility(View.VISIBLE);
    	        	if (artistTextView != null) {
	    	        	artistTextView.setText(trackInfoArtist);
	    	        	artistTextView.setVisibility(View.VISIBLE);
    	        	}
    	        } else {
    	        	if (artistHeadingTextView != null) artistHeadingTextView.setVisibility(View.GONE);
    	        	if (artistLineView != null) artistLineView.setVisibility(View.GONE);
    	        	if (artistTextView != null) artistTextView.setVisibility(View.GONE);
    	        }
    	        
    	        View albumHeadingTextView = trackInfoView.findViewById(R.id.album_heading);
    	        View albumLineView = trackInfoView.findViewById(R.id.album_line);
    	        TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
    	        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
    	        	if (albumHeadingTextView != null) albumHeadingTextView.setVisibility(View.VISIBLE);
    	        	if (albumLineView != null) albumLineView.setVisibility(View.VISIBLE);
    	        	if (albumTextView != null) {
	    	        	albumTextView.setText(trackInfoAlbum);
	    	        	albumTextView.setVisibility(View.VISIBLE);
    	        	}
    	        } else {
    	        	if (albumHeadingTextView != null) albumHeadingTextView.setVisibility(View.GONE);
    	        	if (albumLineView != null) albumLineView.setVisibility(View.GONE);
    	        	if (albumTextView != null) albumTextView.setVisibility(View.GONE);
    	        }

    	        View yearHeadingTextView = trackInfoView.findViewById(R.id.year_heading);
    	        View yearLineView = trackInfoView.findViewById(R.id.year_line);
    	        TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
    	        if (trackInfoYear != null && trackInfoYear.length() > 0) {
    	        	if (yearHeadingTextView != null) yearHeadingTextView.setVisibility(View.VISIBLE);
    	        	if (yearLineView != null) yearLineView.setVisibility(View.VISIBLE);
    	        	if (yearTextView != null) {
	    	        	yearTextView.setText(trackInfoYear);
	    	        	yearTextView.setVisibility(View.VISIBLE);
    	        	}
    	        } else {
    	        	if (yearHeadingTextView != null) yearHeadingTextView.setVisibility(View.GONE);
    	        	if (yearLineView != null) yearLineView.setVisibility(View.GONE);
    	        	if (yearTextView != null) yearTextView.setVisibility(View.GONE);
    	        }

    	        View shoutcastHeadingTextView = trackInfoView.findViewById(R.id.shoutcast_heading);
    	        View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
    	        TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
    	        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
    	        	if (shoutcastHeadingTextView != null) shoutcastHeadingTextView.setVisibility(View.VISIBLE);
    	        	if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.VISIBLE);
    	        	if (shoutcastTextView != null) {
	    	        	shoutcastTextView.setText(trackInfoShoutcast);
	    	        	shoutcastTextView.setVisibility(View.VISIBLE);
    	        	}
    	        } else {
    	        	if (shoutcastHeadingTextView != null) shoutcastHeadingTextView.setVisibility(View.GONE);
    	        	if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.GONE);
    	        	if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
    	        }

    	        View descriptionHeadingTextView = trackInfoView.findViewById(R.id.description_heading);
    	        View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
    	        TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
    	        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
    	        	if (descriptionHeadingTextView != null) descriptionHeadingTextView.setVisibility(View.VISIBLE);
    	        	if (descriptionLineView != null) descriptionLineView.setVisibility(View.VISIBLE);
    	        	if (descriptionTextView != null) {
	    	        	descriptionTextView.setText(trackInfoDescription);
	    	        	descriptionTextView.setVisibility(View.VISIBLE);
	    	        	
	    	        	// Scroll to the saved position.
	    	        	ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	    	            if (scroll != null) {
	    	            	// Posted so the scroll runs after the view has been laid out.
	    	            	scroll.post(new ScrollToRunnable(this, scroll));
	    	            }
    	        	}
    	        } else {
    	        	if (descriptionHeadingTextView != null) descriptionHeadingTextView.setVisibility(View.GONE);
    	        	if (descriptionLineView != null) descriptionLineView.setVisibility(View.GONE);
    	        	if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
    	        }
    		}
    	
		} else if (id == TRACK_INFO_PROGRESS_DIALOG) {
    		// Read from the field that the context menu handler or onCreate set before the dialog
    		// was shown.
    		AudioItem item = pendingTrackInfoItem;

    		if (item != null) {
    			// Remote stream or local file?
    			if (item.getType().isStream()) {
    				// Streams are queried by URL for stream metadata.
    				StreamMetadataTask audioTask = new StreamMetadataTask(new TrackInfoListener(Podcast4795.this, item));
    				trackInfoTask = audioTask;
    				audioTask.execute(item.getUrl());
    			} else {
    				MetadataCallback callback = new MetadataCallback(Podcast4795.this, item);
    				// Assets are opened from the playlist folder.
    				if (item.isAsset()) {
    					MetadataTask audioTask = new MetadataTask(callback);
    					trackInfoTask = audioTask;

    					// openFd can throw an IOException; the catch clears the task and the
    					// pending item and posts an error message.
    					try {
	    					String name = item.getUrl();
	    					String folder = playlist.getFolder();
	    					// A non-empty folder is prefixed, so folder "f" and URL "a.mp3" open
	    					// the asset "f/a.mp3".
	    					if (folder != null && !"".equals(folder)) {
	    						name = folder + "/" + name;
	    					}
	    					audioTask.execute(getAssets().openFd(name));

	    				} catch (IOException e) {
	    					e.printStackTrace();
	    					trackInfoTask = null;
	    					pendingTrackInfoItem = null;
	    			   		if (uiHandler != null) {
	    			   			uiHandler.post(new ErrorInfoRunnable(Podcast4795.this, item));
	    			        }
	    				}
    				} else {
    					// Non-asset files are read by URL.
    					UrlMetadataTask audioTask = new UrlMetadataTask(callback);
    					trackInfoTask = audioTask;
    					audioTask.execute(item.getUrl());
    				}
    			}
    		} else {
    			if (uiHandler != null) {
    				// With no pending item, a toast is posted and the error is logged, so the
    				// dialog does not wait silently.
    				uiHandler.post(new ToastRunnable(Podcast4795.this));
    			}

    	 		Analytics.logEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
    		}
    	} else if (id == COMMON_DIALOG) {
    		// The common dialog is prepared by the same factory that created it.
    		DialogFactory.prepare(dialog);
    	}
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		// Share stays in the action bar only when shareMenuEnabled is set; its provider gets a
		// history file and the current share intent.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();

		        // Set file with share history to the provider and set the share intent.
		        shareProvider.setShareHistoryFileName("share_history.xml");
		        // The intent is built now, so it reflects the track at the time the menu is
		        // created.
		        shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);
		// Keep the Refresh option only if it is needed.
		if (needRefreshAction) {
			// The item is kept so later refreshes can swap its action view; a spinner requested
			// earlier is shown now.
			refreshMenuItem = menu.findItem(R.id.refresh);
   			if (refreshInProgress) showRefreshProgress();
		} else {
			refreshMenuItem = null;
			// Without a refresh action the field is cleared, so the progress methods leave the
			// menu alone.
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {	
		MenuItem gotoCurrentTrackMenuItem = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentTrackMenuItem != null) {
			if (playlist != null && audioService != null) {
				boolean isCurrent = playlist.matches(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				// Go-to-current is visible only when the service holds a matching playlist that
				// has a current index.
				gotoCurrentTrackMenuItem.setVisible(isCurrent && currentIndex != -1);
			} else {
				gotoCurrentTrackMenuItem.setVisible(false);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean used = false;
		
    	switch (item.getItemId()) { 
	    	case R.id.stop:
	        	if (audioService != null) {
	        		Intent in = new Intent(audioService.getStopAction()).setPackage(getPackageName());
	        		startService(in);
	        	}
	        	
	        	used = true;
	        	break;
	    	case R.id.preferences:
	        	Intent in = new Intent(this, PodcastPreferences.class);
	        	startActivity(in);
	        	used = true;
	        	break;
	    	case R.id.refresh:
	    		// The scroll position is saved first, so the list can return to it when
	    		// repopulated.
	    		saveListPosition();
	    		expandPlaylist();
	
	    		Analytics.trackEvent("Podcast", "Refresh", "Podcast4795");
	    		Analytics.logEvent("Podcast", "Refresh", null);
	    		
	    		used = true;
	    		break;
	    	case R.id.share:
	    		startActivity(createShareIntent());
	    		used = true;
	    		break;
	    	case R.id.shuffle_mode_on:
	        	setPlaybackMode(PlaybackMode.SHUFFLE);
	        	used = true;
	     		break;
	    	case R.id.shuffle_mode_off:
	        	setPlaybackMode(PlaybackMode.SEQUENTIAL);
	        	used = true;
	     		break;
	    	case R.id.repeat_mode_off:
	    		// Repeat choices need a playlist; otherwise the item goes on to the helper and to
	    		// super.
	    		if (playlist != null) {
	    			setRepeatMode(RepeatMode.OFF, null);
	    			used = true;
	    		}
	     		break;
	    	case R.id.repeat_mode_single:
	    		if (playlist != null) {
	    			setRepeatMode(RepeatMode.ONE_TRACK, null);
	    			used = true;
	    		}
	    		break;
	    	case R.id.repeat_mode_all:
	    		if (playlist != null) {
	    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    			used = true;
	    		}
	    		break;
	    	case R.id.goto_current_track:
	    		if (playlist != null && audioService != null) {
	    			boolean isCurrent = playlist.matches(audioService.getPlaylist());
	    			int currentIndex = playlist.getCurrentIndex();
	    			// The episode screen opens only for a current track of the playlist the
	    			// service is playing; otherwise a toast says none is available.
	    			if (isCurrent && currentIndex != -1) {
	    				Intent episodeIntent = new Intent(this, Podcast4795_Episode.class);
	    				episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    				episodeIntent.putExtra("TRACK_INDEX", currentIndex);
	    				episodeIntent.putExtra("PLAYLIST", playlist);
	    				startActivity(episodeIntent);
	    			} else {
	    		       	Toast.makeText(Podcast4795.this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
	    			}
	    		} else {
	    	       	Toast.makeText(Podcast4795.this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
	    		}
	    		
	    		used = true;
	    		break;
	    	}

    	// Unhandled items go to the action bar helper first and then to super.
    	if (!used) used = (ActionBarHelper.handleMenuItem(Podcast4795.this, item) || super.onOptionsItemSelected(item));
    	return used;
	}
    
    @Override
    protected void onPause() {
    	super.onPause();

		// Saved on every pause, so populateList can restore the scroll position later.
		saveListPosition();

    	AppLifecycle.pause();
    	AppLifecycle.suspend();

    	retainingConfig = false;
    } 
    
	@Override
	protected void onResume() {
		super.onResume();

		// Restore the list view state saved in onSaveInstanceState.
		if (savedListState != null) {
			// Applied once and cleared, so a later resume does not scroll the list back.
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		AppLifecycle.resume(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, when the list can take it.
		savedListState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
    
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		// Record state of list view.
		savedListState = getListView().onSaveInstanceState();
		// The list state is also kept in the field, so onResume after this call applies it.
		outState.putParcelable("listState", savedListState);

		// Record state of track info
		if (pendingTrackInfoItem != null) outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// The scroll offset is read from the live view only while the dialog is showing; otherwise
    	// the last stored value is saved.
    	if (showingTrackInfo && trackInfoView != null) {
	        View scrollView = trackInfoView.findViewById(R.id.scrollview);
	        if (scrollView != null) {
	        	trackInfoScrollY = scrollView.getScrollY();
	        	outState.putInt("TrackInfoScrollY", trackInfoScrollY);
	        }
    	}
    	outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		// Save refresh progress, refresh action visibility, playlist expandability and status text.
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		// These flags let onCreate rebuild the refresh state and menu without checking the manager
		// again.
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}
	
	private void showRefreshProgress() {
    	// With the Refresh item present the spinner is shown at once and the pending flag cleared;
    	// without it the flag is set for onCreateOptionsMenu to act on.
    	if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		refreshInProgress = false;
    	} else {
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress() {
		// Clears both the spinner and the pending flag, so a later menu build does not show it
		// again.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		refreshInProgress = false;
	}
	    
    final boolean isPlaylistPlaying() {
    	boolean result = false;
    	// True when the service holds a playlist matching this one, whatever the player state.
    	if (audioService != null && playlist != null) result = playlist.matches(audioService.getPlaylist());
    	
    	return result;
    }

	private void saveListPosition() {
		// Stores the first visible position and its child's top offset; an empty list stores 0 for
		// both.
		int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor editor=prefs.edit();
        	if (editor != null) {
        		editor.putInt("listIndex", index);
        		editor.putInt("listTop", top);  // ListView's setSelectionFromTop
        		// The player state and current index are saved along with the scroll position when
        		// a playlist exists.
        		if (playlist != null) {
        			editor.putString("playerState", playlist.getPlayerState().name());
        			editor.putInt("currentTrack", playlist.getCurrentIndex());
        		}
        		editor.commit();
        	}
        }
	}

    /**
     * Sends the playlist to the manager to be written to the same JSON file that onCreate loads.
     */
    final void savePlaylist() {
    	Intent i = new Intent("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.action.SAVE", null, this, Podcast4795_PlaylistManager.class);
	    i.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.FILENAME", "Podcast4795_playlist.json");
	    i.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.PLAYLIST", playlist);
		startService(i);
    }

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on every stop unless a save is already running.
		if (playlistExpandable && !Podcast4795_PlaylistManager.isSaving(Podcast4795.this)) savePlaylist();
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		
		// Both flags are reset after unbinding, so the next onStart binds again.
		if (audioServiceConnected || audioServiceConnecting) {
			unbindService(audioServiceConnection);
			audioServiceConnected = false;
			audioServiceConnecting = false;
		}
		
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		// The adapter drops the cache store before the cache service is unbound.
		if (adapter != null) adapter.setCacheStore(null);
		
		if (cacheServiceBound || cacheServiceBinding) {
			unbindService(audioCacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}
		
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Cached views are cleared so the next use looks them up again.
		trackTitleView = null;
		seekBar = null;

		// Clears the spinner and the pending flag, so a restart does not show a stale spinner.
		hideRefreshProgress();
		
		AppLifecycle.stop();
 		Analytics.endSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancel the track info task.
		if (trackInfoTask != null) {
			// Cancelling stops a metadata result from reaching a destroyed activity.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		pendingTrackInfoItem = null;
		audioService = null;

		if (backgroundImageView != null) {
			// Both drawables are cleared when the image view exists.
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}

	/** The repeat mode last chosen on this screen. */
	static RepeatMode getRepeatMode() {
		return repeatMode;
	}

	/** The list, the menu and the player controls are shown anew. */
	static void refreshUi(Podcast4795 activity) {
		BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
		if (adapter != null) adapter.notifyDataSetChanged();
		// The menu is rebuilt as well, so visibility and share content follow the new state.
		activity.invalidateOptionsMenu();
		activity.refreshControls();
	}

	/** The cache service is gone. */
	static void clearCacheState(Podcast4795 activity) {
		activity.audioCacheService = null;
		// Any running refresh task is cancelled together with dropping the service reference.
		if (activity.cacheRefreshTask != null) {
			activity.cacheRefreshTask.cancel(true);
			activity.cacheRefreshTask = null;
		}
	}

	/** The track-info task has ended. */
	static void clearTrackInfoTask(Podcast4795 activity) {
		activity.trackInfoTask = null;
		activity.pendingTrackInfoItem = null;
	}

	/** The track-info fields are emptied. */
	static void clearTrackInfo(Podcast4795 activity) {
		// Empty strings rather than null; onPrepareDialog treats both the same and hides those
		// fields.
		activity.trackInfoTitle = "";
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = "";
	}

	/** New track info is shown from its top. */
	static void resetTrackInfoScroll(Podcast4795 activity) {
		activity.trackInfoScrollY = 0;
	}

	final void setCurrentTimeText(String text) {
		// The view is looked up once and cached; it stays null if the layout lacks it.
		if (timeCurrentView == null) timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null) timeCurrentView.setText(text);
	}

	/**
	 * Shows the player's state in the controls: the position, play or pause, the position
	 * following while playing and blinking while paused.
	 */
	final void refreshControls() {
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		// Nothing is updated without both a seek bar and a service.
		if (seekBar == null || audioService == null) return;
		boolean mine = isPlaylistPlaying();
		boolean playing = mine && audioService.isPlaying();
		boolean paused = mine && audioService.isPaused();
		// Position and maximum are taken from the service only while this playlist is playing or
		// paused; otherwise both are 0 and the time reads as zero.
		int position = (playing || paused) ? audioService.getPosition() : 0;
		seekBar.setMax((playing || paused) ? audioService.getDuration() : 0);
		seekBar.setProgress(position);
		setCurrentTimeText(TimeFormat.formatTime(position));
		// Play and Pause swap visibility: only one of the two buttons is shown at a time.
		findViewById(R.id.play).setVisibility(playing ? View.GONE : View.VISIBLE);
		findViewById(R.id.pause).setVisibility(playing ? View.VISIBLE : View.GONE);
		// The updater is removed before reposting, so repeated calls never start a second update
		// chain.
		seekBar.removeCallbacks(progressUpdater);
		if (playing) seekBar.post(progressUpdater);
		blinkTicker.handler.removeCallbacks(blinkTicker.task);
		// The blinker runs only while paused; in any other state it is stopped and the time view
		// is made visible again.
		blinkTicker.running = paused;
		if (paused) {
			blinkTicker.handler.post(blinkTicker.task);
		} else if (timeCurrentView != null) {
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
}
