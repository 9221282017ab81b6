/*
 * An IntentService that loads, expands and saves playlists on its worker thread and reports each
 * outcome by broadcast. onHandleIntent dispatches on the intent action: LOAD goes to loadPlaylist,
 * EXPAND builds a PlaylistExpander from the base playlist and four string-array resources, and
 * SAVE (and optionally the end of EXPAND) goes to savePlaylist. Each status change is kept both in
 * a volatile field and in private SharedPreferences, so the static isLoading, isSaving and
 * isExpanding queries can read it from another context. CANCEL is acted on in onStartCommand, on
 * the calling thread, by setting a flag and cancelling the current playlistFile and expander; the
 * worker checks these after its long calls.
 */
package com.mivorio.dev86290.app256799;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast4795_PlaylistManager extends IntentService {   

	/**
	 * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
	 * read and cancel them on the main thread.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander expander;

	private volatile LoadStatus status = LoadStatus.UNKNOWN;
	/**
	 * Set only by onStartCommand; nothing in this class clears it, so it stays true for the rest
	 * of this service instance.
	 */
	private volatile boolean cancelled;

	
	public Podcast4795_PlaylistManager() {
		super(Podcast4795_PlaylistManager.class.getSimpleName());
	}

	/* Lifecycle */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While a save is running, its file task is not marked cancelled.
		if (status != LoadStatus.SAVING) {
			if (playlistFile != null && (playlistFile.state == TaskState.PENDING || playlistFile.state == TaskState.RUNNING)) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
			
			if ("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.action.LOAD".equals(action)) { /* LoadPlaylist */
				setStatus(LoadStatus.LOADING);
                
				final String filename = intent.getStringExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.FILENAME");
				// If no maximum age is given, it defaults to one day (24 hours).
				final long maxAge = intent.getLongExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				Playlist playlist = null;
				
				// A null or empty filename goes straight to ERROR_LOADING without touching any
				// file.
				if (filename != null && !"".equals(filename)) {
	            	playlist = loadPlaylist(filename, maxAge);

					// Cancellation is checked before the result, so a playlist that finished
					// loading just before a cancel is still reported as CANCELLED_LOADING. The
					// expander field may still hold one from an earlier EXPAND, and its cancelled
					// state counts here too.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled())
								  || (expander != null && expander.isCancelled())) {
			    		setStatus(LoadStatus.CANCELLED_LOADING);
			    		broadcastError(filename, null);
					}
					else if (playlist != null) {
						/* Broadcast */
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.PLAYLIST", playlist);
							broadcast.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					}
					else {
						// The status sent here is whatever loadPlaylist left, such as STALE,
						// NOT_FOUND or ERROR_LOADING, so listeners can tell why nothing was
						// loaded.
						Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				}
				else {
					setStatus(LoadStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
	        }
			else if ("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.action.EXPAND".equals(action)) { /* ExpandPlaylist */
				Playlist playlist = null;
				Playlist playlistBase = null;
				Resources res = null;
				
				String[] files = null;
				String[] titles = null;
				String[] descriptions = null;
				String[] trackTypes = null;
				
				setStatus(LoadStatus.EXPANDING);
				playlistBase = intent.getParcelableExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.PLAYLIST");
				
				if (playlistBase != null) {
					final String playlistId = playlistBase.getId();
					final int filesId = intent.getIntExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesId = intent.getIntExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsId = intent.getIntExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesId = intent.getIntExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.FILENAME");
					// A null filename also passes this test, because "".equals(null) is false.
					// savePlaylist then rejects it with ERROR_SAVING.
					final boolean save = (!"".equals(filename) 
							  && intent.getBooleanExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					if (cancelled) {
						setStatus(LoadStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistBase.getId());
					}
					else if (playlistBase != null) {
						res = getResources();
						
						if (res != null) {
							// Stored in the field so that a CANCEL arriving in onStartCommand can
							// reach this particular run.
							expander = new PlaylistExpander(playlistBase.getId(), playlistBase.getTitle());
							
							if (expander != null) {
								files = res.getStringArray(filesId);
								titles = res.getStringArray(titlesId);
								descriptions = res.getStringArray(descriptionsId);
								trackTypes = res.getStringArray(trackTypesId);
								
					            // Each setter returns the expander, so the chain copies the base
					            // playlist's metadata and the four resource arrays, and expand()
					            // does the work.
					            playlist = expander.setDescription(playlistBase.getDescription()).setImage(playlistBase.getImage())
					            						.setLink(playlistBase.getLink()).setCategory(playlistBase.getCategory())
					            						.setTracks(files, titles, descriptions, trackTypes)
					            						.expand();
							}
						}
					}

					// A cancelled expander wins over any result it returned.
					if (expander != null && expander.isCancelled()) {
			    		setStatus(LoadStatus.CANCELLED_EXPANDING);
			    		broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						setStatus(LoadStatus.EXPANDED);
						
						/* Broadcast */
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.PLAYLIST", playlist);
							broadcast.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcast);
						}
						
						// The save runs after the EXPANDED broadcast, so listeners receive the
						// playlist before it is written. savePlaylist then sends its own SAVED or
						// ERROR broadcast and moves the status on from EXPANDED.
						if (save) {
							savePlaylist(playlist, filename);
						}
					} 
					else {
						setStatus(LoadStatus.ERROR_EXPANDING);
			    		broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(LoadStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.action.SAVE".equals(action)) { /* SavePlaylist */
				// savePlaylist sets SAVING again; setting it here as well means the status is
				// SAVING from the start of this action.
				setStatus(LoadStatus.SAVING);

    			final Playlist playlist = intent.getParcelableExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.PLAYLIST");
				final String filename = intent.getStringExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			}
			else if ("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.action.CANCEL".equals(action)) {
				/* Cancelling is handled in onStartCommand */
			}
		}
	}

	/**
	 * Returns a playlist only when the file loaded without cancellation or error and its age is
	 * within maxAge. Otherwise it returns null, and the status records why. Example: with maxAge =
	 * 86,400,000 ms (one day) and a file timestamp 90,000,000 ms before now, diff exceeds maxAge,
	 * so the result is STALE and null.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;	
			
		playlistFile = new PlaylistFile();
		
		if (playlistFile != null) {
	        try {
	        	// Captured before the load, so the time spent reading is not counted in the file's
	        	// age.
	        	final long now = System.currentTimeMillis();
	        	playlistFile.load(this, filename);
	        	
	        	if (playlistFile.isCancelled() || playlistFile.state == TaskState.ERROR) {
	        		playlist = null;
	        		// On cancellation the status stays LOADING, and onHandleIntent's cancel check
	        		// then reports it.
	        		if (playlistFile.state == TaskState.ERROR) setStatus(LoadStatus.ERROR_LOADING);
	        	}
	        	else {
		        	final long diff = now - playlistFile.timestamp;
		        	
		        	// A maxAge of zero or less turns off the age check. A negative diff, meaning a
		        	// timestamp in the future, counts as stale.
		        	if (maxAge > 0 && (diff < 0 || diff > maxAge)) {
		        		setStatus(LoadStatus.STALE);
		        	}
		        	else {
		        		playlist = new Playlist(playlistFile, this);
		        		setStatus(LoadStatus.FRESH);
		        	}
	        	}
			}
			catch (FileNotFoundException e) {
				setStatus(LoadStatus.NOT_FOUND);
			}
	        catch (IOException e) {
	        	e.printStackTrace();
	        	setStatus(LoadStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			boolean success = false;
			
			setStatus(LoadStatus.SAVING);
			// Replaces the field so that cancel and onDestroy see this save's file and not an
			// earlier load's.
			playlistFile = new PlaylistFile(playlist);

			try {
				final PlaylistFile file = playlistFile;

				if (file != null) {
					DataOutputStream stream = null;
					file.state = TaskState.RUNNING;

					try {
						// MODE_PRIVATE without MODE_APPEND replaces any existing file of that name
						// in the app's private files directory.
						stream = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
						file.write(stream);
						file.state = TaskState.DONE;
					}
					catch (IOException e) {
						file.state = TaskState.ERROR;
						// Rethrown so the outer catch leaves success false after the state has
						// been recorded as ERROR.
						throw e;
					}
					finally {
						// flush and close run even after a failed write, and close runs even after a
						// failed flush. An exception from either of them skips success, which leads
						// to ERROR_SAVING.
						if (stream != null) {
							try {
								stream.flush();
							}
							finally {
								stream.close();
							}
						}
					}

					// Reached only when the write, flush and close all completed without an
					// exception.
					success = true;
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			
			if (success) {
				setStatus(LoadStatus.SAVED);
			
				/* Broadcast */
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
			}
			else {
				setStatus(LoadStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
		else {
			setStatus(LoadStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * commit() writes synchronously, so the stored status is persisted before this returns and the
	 * static queries then see it.
	 */
	private void setStatus(LoadStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager", MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status field, so every caller sets the status before calling this.
	 */
	private void broadcastError(String filename, String id) {
		/* Broadcast */
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			broadcast.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.FILENAME", filename);
		if (id != null)
			broadcast.putExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.PLAYLIST_ID", id);
		
		sendBroadcast(broadcast);
	}
	
    static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == LoadStatus.EXPANDING;
	}
	
    static boolean isLoading(ContextWrapper context) {
		final LoadStatus status = getStatus(context);
		// Counts EXPANDING as loading too, not just LOADING.
		return (status == LoadStatus.LOADING)
			|| (status == LoadStatus.EXPANDING);
	}
	
    static boolean isSaving(ContextWrapper context) {
		final LoadStatus status = getStatus(context);
		// Returns true for EXPANDING as well as SAVING.
		return (status == LoadStatus.SAVING)
			|| (status == LoadStatus.EXPANDING);
	}
	
	
	/**
	 * Returns UNKNOWN when nothing is stored yet. Otherwise it parses the enum name that setStatus
	 * wrote.
	 */
	private static LoadStatus getStatus(ContextWrapper context) {
		LoadStatus status = LoadStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager", MODE_PRIVATE);
		
		if (prefs != null && prefs.contains("STATUS")) {
			status = LoadStatus.valueOf(prefs.getString("STATUS", LoadStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	

	/**
	 * This runs on the main thread before the intent is queued, so a CANCEL takes effect while the
	 * worker is still busy. super still queues the intent, which onHandleIntent treats as a no-op.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled = true;
				
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				
				if (expander != null) {
					expander.cancel();
				}
				
				// stopSelf() without a start id stops the service even if other intents are still
				// queued, and onDestroy then runs its own cancellation.
				stopSelf();
			}
		}
    	return super.onStartCommand(intent, flags, startId);
	}
}
