/*
 * Runs the main screen of an audio player. It keeps a list of track paths and a current index,
 * mirrors them into a bound JPlayService that does the playback, and redraws the controls from
 * messages the service posts to a Handler. Tracks arrive through a file browser dialog, the
 * history dialog or a file-scheme ACTION_VIEW intent, and each load runs doPreLoad, which records
 * history and stops, then doPostLoad, which picks an index, pushes the list to the service and may
 * start playback. onResume binds the service to read its state and keeps the binding only while it
 * plays; onPause saves state to preferences and unbinds. Volume bar positions are mapped through a
 * dB table to linear gain.
 */
package com.melsatia.audioplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatia.androidbuylib.AdActivity;
import com.melsatia.androidbuylib.JBuyApplication;
import com.melsatia.androidlib.JEncodingDetector;
import com.melsatia.androidlib.JMsgBoxHelper;
import com.melsatia.androidlib.JPathHelper;
import com.melsatia.androidlib.JPreferencesHelper;
import com.melsatia.androidlib.LocalBinder;
import com.melsatia.audioplayer.flac.JFlacComment;
import com.melsatia.audioplayer.flac.JFlacMetaTagHelper;
import com.melsatia.audioplayer.id3.JID3V1;
import com.melsatia.audioplayer.id3.JID3V2;
import com.melsatia.audioplayer.ogg.JOggMetaTagHelper;
import com.melsatia.audioplayer.ogg.JVorbisCommentHeader;

import java.io.File;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Main activity
 *
 */
public final class MainActivity extends
		AdActivity
{
	/**
	 * Piecewise-linear table of {dB, fraction} pairs, ascending in both columns, used by
	 * getValueFromDb and getDbFromValue to convert between a slider fraction and an attenuation in
	 * dB; for example fraction 0.38 is -20 dB, and -80 dB is the floor at fraction 0.
	 */
	protected static final float[][] m_volumeScalePoints = new float[][] { { -80f, 0f }, { -60f, 0.03f }, { -40f, 0.07f }, { -30f, 0.19f }, { -20f, 0.38f }, { -10f, 0.66f }, { -5f, 0.83f }, { 0f, 1f } };
	/**
	 * Name of the private preferences file holding the playlist history list; onResume reads it
	 * and saveState writes it.
	 */
	protected static final String HISTORY_PREFERENCE = "HISTORY";
	/**
	 * Slot passed to the app config's setUser and getUser for the companion helper; onCreate and
	 * onDestroy both skip the helper when this is negative.
	 */
	public static final int BLUETOOTH_INDEX = 0;
	/**
	 * Audio stream whose system volume onCreate may set, and whose maximum bounds the stored media
	 * volume in getMediaVolume.
	 */
	protected static final int STREAM = AudioManager.STREAM_MUSIC;

	/**
	 * File name of the playlist that saveState writes when the list does not match a playlist
	 * file; doPostLoad shows the app name instead of this name as the title, and the history
	 * button and dialog ignore entries for its path.
	 */
	protected static final String SAVED_M3U_NAME = "saved.m3u";
	/**
	 * Resolution of the volume SeekBar; getDefaultVolume scales a percentage by it, so 50 percent
	 * becomes position 32.
	 */
	private static final int VOL_STEPS = 64;
	/**
	 * Milliseconds subtracted from the saved position in saveState, so a restored track replays a
	 * short stretch before the point where it stopped.
	 */
	private static final int SAVE_PREROLL = 300;

	/**
	 * Track paths in play order; loads, restores and initPlayService replace the whole object, so
	 * other code must not keep a reference to it.
	 */
	private ArrayList<String> m_playList = new ArrayList<String>();
	/**
	 * Zero-based position in m_playList, -1 before anything is chosen; addFiles treats a negative
	 * value as no track selected and then picks track 0.
	 */
	private int m_playIndex = -1;
	/**
	 * Duration of the current track in milliseconds, set from the service's MSG_TOTALTIME or from
	 * the unbound getTotalTime callback; it is also the maximum of the position bar, so bar
	 * progress is in milliseconds.
	 */
	private int m_totalTime = 0;
	private boolean m_bShowMsec = false;
	/**
	 * True while the user drags either SeekBar, so updateDisplay does not move the position bar
	 * under the finger.
	 */
	private boolean m_bInPosChanged = false;
	private boolean m_bLoop = false;
	private SharedPreferences.OnSharedPreferenceChangeListener m_prefChangeNotify = null;
	private String[] m_playlistExtensions;
	private String[] m_soundExtensions;
	/**
	 * True when m_playList no longer matches m_lastPlayListFile; saveState then writes the list to
	 * the internal saved playlist instead of pointing at the original file.
	 */
	private boolean m_bPlayListModified = false;
	/**
	 * Playlist file the current list came from, or null when the list was built from a single
	 * file.
	 */
	private File m_lastPlayListFile = null;
	private MenuItem m_saveMenuItem = null;
	private MenuItem m_shuffleMenuItem = null;
	private MenuItem m_removeMenuItem = null;
	/**
	 * Cached keep-screen-on preference; when true, setKeepOn keeps the screen on only while the
	 * state is play.
	 */
	private boolean m_bKeepOn = false;
	private ScrollView m_scrollView;
	private TextView m_elapsed;
	private TextView m_remain;
	private TextView m_total;
	private TextView m_track;
	private TextView m_artist;
	private ImageView m_id3;
	private TextView m_title;
	private TextView m_albumComment;
	private CheckBox m_ctrl_play;
	private CheckBox m_ctrl_stop;
	private CheckBox m_ctrl_pause;
	private CheckBox m_ctrl_loop;
	private Button m_ctrl_nextTrack;
	private Button m_ctrl_prevTrack;
	private SeekBar m_ctrl_posBar;
	private SeekBar m_ctrl_volBar;
	private Button m_ctrl_seekBack1;
	private Button m_ctrl_seekBack2;
	private Button m_ctrl_seekBack3;
	private Button m_ctrl_seekFor1;
	private Button m_ctrl_seekFor2;
	private Button m_ctrl_seekFor3;
	private Button m_ctrl_load;
	private Button m_ctrl_history;
	private Button m_ctrl_shuffle;
	private Button m_ctrl_equalizer;
	private Button m_ctrl_quit;
	/**
	 * Latest state reported through MSG_STATE; m_lastState is the value updateControls last
	 * handled, so keep-screen-on is reapplied only once per change.
	 */
	JPlayService.State m_state = JPlayService.State.undefined;
	JPlayService.State m_lastState = JPlayService.State.undefined;
	/**
	 * Bound service or null; the binding callbacks set and clear it inside m_lock, while the rest
	 * of the code reads it without locking.
	 */
	protected JPlayService m_playService = null;
	/**
	 * Connection of the playback binding; it is assigned before onServiceConnected runs, which
	 * lets startPlayService tell a pending binding from no binding at all.
	 */
	protected ServiceConnection m_serviceConnection = null;
	private ArrayList<JPlaylistHistory> m_historyList;
	protected int m_seekPosition = 0;
	private final Object m_lock = new Object();
	/**
	 * Launch intent captured in onCreate and consumed on the first service connection in onResume.
	 */
	private Intent m_intent = null;
	/**
	 * Maximum number of history entries, passed to every JPlaylistHistory.addEntry call.
	 */
	private int m_maxHistorySize = 0;
	/**
	 * Set by doQuit after it has saved, so the following onPause does not save again after the
	 * stop has changed the state.
	 */
	private boolean m_bQuit = false;

	@Override
	public void onCreate(
			Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.player);

		initBuildCfg();

		// The companion helper is marked present in the app config, and its bridge service
		// started, only when its package is installed with a positive version code; getPackageInfo
		// throws for a missing package, and the empty catch lets the player start without it.
		if (BLUETOOTH_INDEX >= 0)
		{
			try
			{
				PackageInfo pInfo = getPackageManager().getPackageInfo("com.melsatia.bluetoothhelper", 0);
				if (pInfo != null)
				{
					if (pInfo.versionCode > 0)
					{
						JBuyApplication.getConfig().setUser(BLUETOOTH_INDEX, true);
						JPlayService.startBluetoothService(this);
					}
				}
			}
			catch (final Exception e)
			{
			}
		}

		// allow file select activity to find context
		JFileInfo.m_context = this;

		m_scrollView = (ScrollView) findViewById(R.id.scroll);
		m_elapsed = (TextView) findViewById(R.id.playpos);
		m_remain = (TextView) findViewById(R.id.remain);
		m_total = (TextView) findViewById(R.id.total);
		m_track = (TextView) findViewById(R.id.track);
		m_artist = (TextView) findViewById(R.id.artist);
		m_title = (TextView) findViewById(R.id.title);
		m_albumComment = (TextView) findViewById(R.id.albumcomment);
		m_id3 = (ImageView) findViewById(R.id.id3);
		// adjustFields styles m_artist and m_title, so it must run after those two lookups.
		adjustFields();
		m_ctrl_play = (CheckBox) findViewById(R.id.play);
		m_ctrl_stop = (CheckBox) findViewById(R.id.stop);
		m_ctrl_pause = (CheckBox) findViewById(R.id.pause);
		m_ctrl_loop = (CheckBox) findViewById(R.id.loop);
		m_ctrl_nextTrack = (Button) findViewById(R.id.nexttrack);
		m_ctrl_prevTrack = (Button) findViewById(R.id.prevtrack);
		m_ctrl_posBar = (SeekBar) findViewById(R.id.prog);
		m_ctrl_volBar = (SeekBar) findViewById(R.id.vol);
		m_ctrl_seekBack1 = (Button) findViewById(R.id.back1);
		m_ctrl_seekBack2 = (Button) findViewById(R.id.back2);
		m_ctrl_seekBack3 = (Button) findViewById(R.id.back3);
		m_ctrl_seekFor1 = (Button) findViewById(R.id.for1);
		m_ctrl_seekFor2 = (Button) findViewById(R.id.for2);
		m_ctrl_seekFor3 = (Button) findViewById(R.id.for3);
		m_ctrl_load = (Button) findViewById(R.id.load);
		m_ctrl_history = (Button) findViewById(R.id.history);
		m_ctrl_shuffle = (Button) findViewById(R.id.shuffle);
		m_ctrl_equalizer = (Button) findViewById(R.id.equalizer);
		m_ctrl_quit = (Button) findViewById(R.id.quit);

		fixButton(m_ctrl_play, R.drawable.play);
		fixButton(m_ctrl_pause, R.drawable.pause);
		fixButton(m_ctrl_stop, R.drawable.stop);
		fixButton(m_ctrl_loop, R.drawable.loop);
		fixButton(m_ctrl_nextTrack, R.drawable.next);
		fixButton(m_ctrl_prevTrack, R.drawable.prev);
		fixButton(m_ctrl_seekBack1, R.drawable.bseek1);
		fixButton(m_ctrl_seekBack2, R.drawable.bseek2);
		fixButton(m_ctrl_seekBack3, R.drawable.bseek3);
		fixButton(m_ctrl_seekFor1, R.drawable.fseek1);
		fixButton(m_ctrl_seekFor2, R.drawable.fseek2);
		fixButton(m_ctrl_seekFor3, R.drawable.fseek3);
		fixButton(m_ctrl_load, R.drawable.load);
		fixButton(m_ctrl_history, R.drawable.history);
		fixButton(m_ctrl_shuffle, R.drawable.shuffle);
		fixButton(m_ctrl_equalizer, R.drawable.equalizer);
		fixButton(m_ctrl_quit, R.drawable.quit);

		// Android's audio effect API first appeared in GINGERBREAD, so older devices get no
		// equalizer button.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			m_ctrl_equalizer.setVisibility(View.GONE);

		m_id3.setVisibility(View.INVISIBLE);
		// Tapping either the track counter or its label opens the jump-to-track dialog.
		m_track.setOnClickListener
				(
						new View.OnClickListener()
						{
							public void onClick(
									View v)
							{
								doSelectTrack();
							}
						}
				);
		final TextView label = (TextView) findViewById(R.id.label_track);
		label.setOnClickListener
				(
						new View.OnClickListener()
						{
							public void onClick(
									View v)
							{
								doSelectTrack();
							}
						}
				);

		// Only user drags seek the service; the setProgress calls from updateDisplay report
		// bFromUser false, so they never turn into a seek. The tracking flags stop updateDisplay
		// from moving the bar during a drag.
		m_ctrl_posBar.setOnSeekBarChangeListener
				(
						new SeekBar.OnSeekBarChangeListener()
						{
							public void onProgressChanged(
									SeekBar ctrl,
									int position,
									boolean bFromUser)
							{
								if (bFromUser && m_playService != null)
								{
									m_playService.seekTo(position);
								}
							}

							public void onStartTrackingTouch(
									SeekBar ctrl)
							{
								m_bInPosChanged = true;
							}

							public void onStopTrackingTouch(
									SeekBar ctrl)
							{
								m_bInPosChanged = false;
							}
						}
				);
		// The maximum must be set first, because getDefaultVolume scales by getMax().
		m_ctrl_volBar.setMax(VOL_STEPS);
		m_ctrl_volBar.setProgress(getDefaultVolume());
		// When the preference is on, the music stream volume is set to the stored level, clamped
		// by getMediaVolume, and the system volume UI is shown.
		if (getSetMediaVolume())
		{
			final AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			if (audio != null)
			{
				audio.setStreamVolume(STREAM, getMediaVolume(), AudioManager.FLAG_SHOW_UI);
			}
		}
		// Volume drags turn the bar position into a linear gain through getVolumeFactor; this
		// listener shares m_bInPosChanged with the position bar.
		m_ctrl_volBar.setOnSeekBarChangeListener
				(
						new SeekBar.OnSeekBarChangeListener()
						{
							public void onProgressChanged(
									SeekBar ctrl,
									int position,
									boolean bFromUser)
							{
								if (bFromUser && m_playService != null)
								{
									m_playService.setVolume(getVolumeFactor(position));
								}
							}

							public void onStartTrackingTouch(
									SeekBar ctrl)
							{
								m_bInPosChanged = true;
							}

							public void onStopTrackingTouch(
									SeekBar ctrl)
							{
								m_bInPosChanged = false;
							}
						}
				);
		// Re-reads whichever preference changed and applies it at once: extension lists, text
		// sizes, the service's call handling, keep-on, history size, the quick menu and each audio
		// effect. Equalizer levels match by prefix, so any key beginning with that key string
		// triggers updateEqualizerLevels.
		final SharedPreferences.OnSharedPreferenceChangeListener prefChangeNotify = new SharedPreferences.OnSharedPreferenceChangeListener()
		{
			public void onSharedPreferenceChanged(
					SharedPreferences pref,
					String key)
			{
				if (key.equals(getString(R.string.key_playlist_ext)))
					m_playlistExtensions = loadExtensions(R.string.key_playlist_ext, R.string.def_playlist_ext);
				else if (key.equals(getString(R.string.key_sound_ext)))
					m_soundExtensions = loadExtensions(R.string.key_sound_ext, R.string.def_sound_ext);
				else if (key.equals(getString(R.string.key_artist_text_size)) ||
						key.equals(getString(R.string.key_title_text_size)))
					adjustFields();
				else if (key.equals(getString(R.string.key_play_pauseoncall)))
				{
					if (m_playService != null)
						m_playService.updateCallListener();
				}
				else if (key.equals(getString(R.string.key_play_keepon)))
					updateKeepOn();
				else if (key.equals(getString(R.string.key_history_maxentries)))
					updateMaxHistorySize();
				else if (key.equals(getString(R.string.key_view_quickmenu)))
					updateQuickStartMenu();
				else if (key.equals(getString(R.string.key_effects_bassboost)))
					updateBassBoost();
				else if (key.equals(getString(R.string.key_effects_bassboost_strength)))
					updateBassBoostStrength();
				else if (key.equals(getString(R.string.key_effects_virtualizer)))
					updateVirtualizer();
				else if (key.equals(getString(R.string.key_effects_virtualizer_strength)))
					updateVirtualizerStrength();
				else if (key.equals(getString(R.string.key_effects_presetreverb)))
					updatePresetReverb();
				else if (key.equals(getString(R.string.key_effects_presetreverb_preset)))
					updatePresetReverbPreset();
				else if (key.startsWith(getString(R.string.key_effects_equalizer_levels)))
					updateEqualizerLevels();
				else if (key.equals(getString(R.string.key_effects_equalizer_preset)))
					updateEqualizerPreset();
				else if (key.equals(getString(R.string.key_effects_equalizer)))
					updateEqualizer();
			}
		};
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
				(
						this
				);
		// The listener is also stored in a field; SharedPreferences holds listeners only weakly,
		// so without this reference it could be collected and stop firing, and onDestroy needs it
		// to unregister.
		pref.registerOnSharedPreferenceChangeListener
				(
						m_prefChangeNotify = prefChangeNotify
				);
		// Both lists come back sorted, which the binary search in hasExtension requires.
		m_playlistExtensions = loadExtensions(R.string.key_playlist_ext, R.string.def_playlist_ext);
		m_soundExtensions = loadExtensions(R.string.key_sound_ext, R.string.def_sound_ext);
		m_intent = getIntent();

		// At this point the state is undefined and the list empty, so play, stop, pause and the
		// seek buttons start disabled until a load or the service changes that.
		updateControls();
		updateTrackDisplay();
		updateKeepOn();
		updateMaxHistorySize();

		init(R.id.adview, R.id.myadview, R.id.ads);
	}

	/**
	 * Replaces the button's background with the given drawable and then requests a new layout pass
	 * for it.
	 */
	private void fixButton(
			Button ctrl,
			int backgroundResource)
	{
		ctrl.setBackgroundResource(backgroundResource);
		ctrl.requestLayout();
	}

	/**
	 * Reloads the history limit used by every later addEntry call; entries already stored are not
	 * touched here.
	 */
	private void updateMaxHistorySize()
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
				(
						this
				);
		m_maxHistorySize = JPreferencesHelper.getIntFromPreferences
				(
						pref,
						getString(R.string.key_history_maxentries),
						getResources().getInteger(R.integer.def_history_maxentries)
				);
	}

	/**
	 * Reloads the keep-on preference. Turning it off clears the flag at once; turning it on sets
	 * the flag from the current state, so the screen stays on only while playing.
	 */
	private void updateKeepOn()
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
				(
						this
				);
		m_bKeepOn = JPreferencesHelper.getBooleanFromPreferences
				(
						pref,
						getString(R.string.key_play_keepon),
						getResources().getBoolean(R.bool.def_play_keepon)
				);
		if (m_scrollView != null)
		{
			if (!m_bKeepOn)
				m_scrollView.setKeepScreenOn(false);
			else
				setKeepOn();
		}
	}

	/**
	 * Converts the default-volume percentage preference into a bar position; with VOL_STEPS of 64
	 * and 75 percent, 64 * 75 = 4800, times 0.01 gives 48.
	 */
	private int getDefaultVolume()
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
				(
						this
				);
		return (int) ((m_ctrl_volBar.getMax() *
				JPreferencesHelper.getIntFromPreferences
						(
								pref,
								getString(R.string.key_play_defvolume),
								getResources().getInteger(R.integer.def_play_defvolume)
						)) * 0.01f);
	}

	private boolean getSetMediaVolume()
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
				(
						this
				);
		return JPreferencesHelper.getBooleanFromPreferences
				(
						pref,
						getString(R.string.key_play_setmediavolume),
						getResources().getBoolean(R.bool.def_play_setmediavolume)
				);
	}

	/**
	 * Reads the stored media volume, defaulting to the stream maximum, clamps it into 0..max and
	 * writes the clamped value back as a string when it changed; with a maximum of 15 and a stored
	 * 20 it returns and stores 15. Returns null when there is no AudioManager.
	 */
	private Integer getMediaVolume()
	{
		final AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		if (audio != null)
		{
			final int maxVolume = audio.getStreamMaxVolume(STREAM);
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
					(
							this
					);
			final int origVol = JPreferencesHelper.getIntFromPreferences
					(
							pref,
							getString(R.string.key_play_mediavolume),
							audio.getStreamMaxVolume(STREAM)
					);
			int newVol = origVol;
			if (newVol < 0)
				newVol = 0;
			else if (newVol > maxVolume)
				newVol = maxVolume;
			if (newVol != origVol)
			{
				final SharedPreferences.Editor edit = pref.edit();
				if (edit != null)
				{
					edit.putString
							(
									getString(R.string.key_play_mediavolume),
									String.format("%d", Integer.valueOf(newVol))
							);
					edit.commit();
				}
			}
			return Integer.valueOf(newVol);
		}
		return null;
	}

	/**
	 * Splits the preference on commas and semicolons and sorts the parts case-insensitively, the
	 * order hasExtension's binary search needs. The parts are used exactly as split, with no
	 * trimming of spaces.
	 */
	private String[] loadExtensions(
			int key,
			int def)
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
				(
						this
				);
		final String list = JPreferencesHelper.getStringFromPreferences
				(
						pref,
						getString(key),
						getString(def)
				);

		final String[] listArray = list.split("[,;]");
		Arrays.sort
				(
						listArray,
						new Comparator<String>()
						{
							public int compare(
									String data1,
									String data2)
							{
								return data1.compareToIgnoreCase(data2);
							}
						}
				);
		return listArray;
	}

	/**
	 * Adds chosen files and playlists. On an empty list the first item goes through a full load,
	 * which sets history, title and the service list, and the remainder is handled by recursion.
	 * On a non-empty list each playlist is expanded and each sound file appended, to both the
	 * local list and the service, and a stopped player with no track gets index 0.
	 */
	private void addFiles(
			ArrayList<JFileInfo> fileList)
	{
		if (m_playList.isEmpty())
		{
			if (!fileList.isEmpty())
			{
				final JFileInfo file = fileList.get(0);
				if (file.m_bIsPlayList)
					loadPlaylist(file.m_file, true, false);
				else
					loadSoundFile(file.m_file);
				// The first entry is removed from the caller's list before recursing; if that load
				// left the list empty, for example a playlist that failed, the next file is tried
				// the same way.
				fileList.remove(0);
				addFiles(fileList);
			}
		}
		else
		{
			for (JFileInfo fileInfo : fileList)
			{
				if (fileInfo.m_bIsPlayList)
				{
					try
					{
						// peek encoding of playlist
						Charset charSet = JEncodingDetector.getCharset(JEncodingDetector.getEncoding(fileInfo.m_file, null));
						// Without a detected encoding the playlist encoding preference is used; an
						// unknown charset name makes Charset.forName throw, and the catch skips
						// that playlist.
						if (charSet == null)
						{
							final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
									(
											this
									);
							charSet = Charset.forName
									(
											JPreferencesHelper.getStringFromPreferences
													(
															pref,
															getString(R.string.key_playlist_encoding),
															getString(R.string.def_playlist_encoding)
													)
									);
						}
						final JM3u m3u = doLoadM3u(fileInfo.m_file, charSet);
						if (m3u != null)
						{
							m_playList.addAll(m3u.getArrayList());
							if (m_playService != null)
								m_playService.add(m3u.getArrayList());
						}
					}
					catch (Exception ex)
					{
					}
				}
				else
				{
					final String file = fileInfo.m_file.getAbsolutePath();
					m_playList.add(file);
					if (m_playService != null)
						m_playService.add(file);
				}
				// Set for every entry, including a playlist whose load threw.
				m_bPlayListModified = true;
			}
			// Only a fresh or stopped player with no current track is moved to track 0, so adding
			// while playing keeps the current track.
			if ((m_state == JPlayService.State.undefined || m_state == JPlayService.State.stop) &&
					m_playIndex < 0 &&
					m_playList.size() > 0)
			{
				m_playIndex = 0;
				if (m_playService != null)
					m_playService.setPlayIndex(m_playIndex);
			}
			updateTrackDisplay();
			updateMenu();
			loadAd();
		}
	}

	/**
	 * Writes m_playList to path in M3U form through JM3u; any exception is reported as false.
	 */
	private boolean doSavePlaylist(
			File path)
	{
		boolean bSaved = false;
		try
		{
			final JM3u m3u = new JM3u();
			m3u.addEntries(m_playList);
			bSaved = m3u.saveToFile(this, path, true);
		}
		catch (Exception ex)
		{
		}
		return bSaved;
	}

	/**
	 * Asks for a name and saves into dir; without free browsing, unmounted external storage only
	 * shows a notice. A name without an extension gets .m3u, so "mix" becomes dir/mix.m3u. A
	 * successful save clears the modified flag.
	 */
	private void savePlaylist(
			final File dir)
	{
		if (!isFreeBrowse() && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			notifyNoSDCard();
		else
		{
			JMsgBoxHelper.showInputBox
					(
							this,
							R.string.caption_playlistname,
							R.drawable.ic_launcher,
							new JMsgBoxHelper.JActionAdapter()
							{
								public void okAction(
										final Context context,
										final String value,
										Object userData,
										View dialogView)
								{
									try
									{
										String sFullName = JPathHelper.addSeparator(dir.getAbsolutePath()) +
												value;
										if (JPathHelper.getFileExtension(sFullName).length() <= 0)
											sFullName += ".m3u";

										if (doSavePlaylist(new File(sFullName)))
										{
											Toast.makeText
													(
															context,
															String.format(getString(R.string.notify_playlist_saved), sFullName),
															Toast.LENGTH_LONG
													).show();
											m_bPlayListModified = false;
										}
										else
										{
											Toast.makeText
													(
															context,
															String.format(getString(R.string.notify_playlist_save_failed), sFullName),
															Toast.LENGTH_LONG
													).show();
										}
										loadAd();
									}
									catch (final Exception ex)
									{
									}
								}
							},
							new JMsgBoxHelper.IValidateInput()
							{
								public boolean validate(
										final Context context,
										final String value,
										final Object userData,
										final View dialogView)
								{
									return JPathHelper.isValidFileName(value);
								}
							},
							false
					);
		}
	}

	/**
	 * Runs before every load. A non-empty list is recorded in history, keyed by its playlist file
	 * when it still matches that file and by its first track otherwise, together with index,
	 * position, paused and playing flags and the current effect preset. Then playback stops
	 * without releasing the service, and the position bar returns to 0.
	 */
	private void doPreLoad()
	{
		if (!m_playList.isEmpty())
		{
			String file = null;
			if (m_lastPlayListFile != null && !m_bPlayListModified)
				file = m_lastPlayListFile.getAbsolutePath();
			else
				file = m_playList.get(0);

			JPlaylistHistory.addEntry
					(
							new JPlaylistHistory
									(
											file,
											m_playIndex, m_ctrl_posBar.getProgress(),
											m_state == JPlayService.State.pause,
											m_state == JPlayService.State.play,
											EqualizerActivity.getEffectPresetName(this)
									),
							m_historyList,
							m_maxHistorySize
					);
		}

		doStop(false);
		m_ctrl_posBar.setProgress(0);
	}

	/**
	 * Runs after m_playList has been replaced. The history key is m_lastPlayListFile, or the first
	 * track without a file. A manual load restores index, position and effect preset from a
	 * matching history entry and adds that entry again; otherwise, and for every non-manual load,
	 * the index is 0. The list and index are then pushed to the service.
	 */
	private void doPostLoad(
			boolean bManual)
	{
		JPlaylistHistory data = null;
		String file = null;

		if (m_lastPlayListFile != null)
			file = m_lastPlayListFile.getAbsolutePath();
		else if (!m_playList.isEmpty())
			file = m_playList.get(0);

		Integer startPos = null;
		if (file != null)
		{
			if (bManual)
				data = JPlaylistHistory.findEntry(m_historyList, file);
		}
		if (data != null)
		{
			m_playIndex = data.m_playIndex;
			startPos = data.m_playPos;
			JPlaylistHistory.addEntry(data, m_historyList, m_maxHistorySize);
			EqualizerActivity.setEffectFromPreset(this, data.m_effectPresetName);
		}
		else
			m_playIndex = 0;

		if (m_playService != null)
		{
			m_playService.set(m_playList);
			m_playService.setPlayIndex(m_playIndex);
		}

		updateTrackDisplay();

		// Starting is decided only for manual loads: the start-after-load preference wins, and
		// otherwise a non-zero history position resumes there.
		if (bManual)
		{
			boolean bStart = false;
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
					(
							this
					);
			if (JPreferencesHelper.getBooleanFromPreferences
					(
							pref,
							getString(R.string.key_playlist_startafterload),
							getResources().getBoolean(R.bool.def_playlist_startafterload)
					))
			{
				bStart = true;
			}
			else if (startPos != null && startPos.intValue() != 0)
			{
				bStart = true;
				// The history position is negated so the service only seeks and pauses there, the
				// same convention saveState uses; a position of 0 has no sign, so that list is only
				// loaded, as restoreState does. With "start after load" enabled, startPos is
				// passed unchanged, or as null when there is no history entry, so playback starts.
				startPos = Integer.valueOf(-startPos.intValue());
			}
			if (bStart)
				doPlay(startPos);
			// A list with no history entry is recorded at track 0, position 0, flagged as playing.
			if (data == null && file != null)
			{
				JPlaylistHistory.addEntry
						(
								new JPlaylistHistory
										(
												file,
												0, 0, false, true,
												EqualizerActivity.getEffectPresetName(this)
										),
								m_historyList,
								m_maxHistorySize
						);
			}
		}
		// The title is the base file name of the key file; with no key file, or for the internal
		// saved playlist, it is the app name.
		setTitle(file != null && file.length() > 0 && !JPathHelper.getFileName(file).equalsIgnoreCase(SAVED_M3U_NAME) ? JPathHelper.getBaseFileName(file) : getString(R.string.app_name));

		updateHistoryButton();
	}

	/**
	 * Loads a playlist file, replacing the current list. doPreLoad runs first, so even a failed
	 * load records history and stops playback, while the old list stays. The encoding is detected,
	 * else taken from the preference, and bShowEncoding toasts the charset used. Returns whether
	 * the list was replaced.
	 */
	private boolean loadPlaylist(
			File playlist,
			boolean bManual,
			boolean bShowEncoding)
	{
		boolean bLoaded = false;
		doPreLoad();
		Charset charSet = JEncodingDetector.getCharset(JEncodingDetector.getEncoding(playlist, null));
		if (charSet == null)
		{
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
					(
							this
					);
			charSet = Charset.forName
					(
							JPreferencesHelper.getStringFromPreferences
									(
											pref,
											getString(R.string.key_playlist_encoding),
											getString(R.string.def_playlist_encoding)
									)
					);
		}
		if (bShowEncoding)
			Toast.makeText(this, String.format(getString(R.string.notify_encoding), charSet != null ? charSet.displayName() : "???"), Toast.LENGTH_LONG).show();
		final JM3u m3u = doLoadM3u(playlist, charSet);
		if (m3u != null)
		{
			m_playList = m3u.getArrayList();
			m_bPlayListModified = false;
			m_lastPlayListFile = playlist;
			doPostLoad(bManual);
			updateMenu();
			bLoaded = true;
		}
		loadAd();
		return bLoaded;
	}

	/**
	 * Replaces the list with this one file. With no playlist file and the modified flag set,
	 * saveState writes the list to the internal saved playlist, and doPostLoad uses the file's own
	 * path as history key; the load counts as manual.
	 */
	private void loadSoundFile(
			File file)
	{
		doPreLoad();
		m_playList.clear();
		final String sFilePath = file.getAbsolutePath();
		m_playList.add(sFilePath);
		m_lastPlayListFile = null;
		m_bPlayListModified = true;
		doPostLoad(true);
		updateMenu();
		loadAd();
	}

	/**
	 * Derives the controls from m_state: play is enabled unless preparing or the list is empty;
	 * stop, pause and the six seek buttons only while playing or paused; the position bar only
	 * when a duration is known.
	 */
	private void updateControls()
	{
		// Disable buttons according to state
		final boolean bPlayOrPaused = m_state == JPlayService.State.play ||
				m_state == JPlayService.State.pause;

		m_ctrl_play.setChecked(m_state == JPlayService.State.play);
		m_ctrl_play.setEnabled(!(m_state == JPlayService.State.prepare) && !m_playList.isEmpty());
		m_ctrl_stop.setEnabled(bPlayOrPaused);
		// The stop checkbox is never left checked, so it behaves as a momentary button.
		m_ctrl_stop.setChecked(false);
		m_ctrl_pause.setEnabled(bPlayOrPaused);
		m_ctrl_pause.setChecked(m_state == JPlayService.State.pause);
		m_ctrl_posBar.setEnabled(m_totalTime > 0);
		m_ctrl_loop.setChecked(m_bLoop);
		m_ctrl_seekFor1.setEnabled(bPlayOrPaused);
		m_ctrl_seekFor2.setEnabled(bPlayOrPaused);
		m_ctrl_seekFor3.setEnabled(bPlayOrPaused);
		m_ctrl_seekBack1.setEnabled(bPlayOrPaused);
		m_ctrl_seekBack2.setEnabled(bPlayOrPaused);
		m_ctrl_seekBack3.setEnabled(bPlayOrPaused);

		// Keep-screen-on follows the state only on a change, and only when the preference is on.
		if (m_lastState != m_state)
		{
			if (m_bKeepOn)
				setKeepOn();
			m_lastState = m_state;
		}
	}

	private void setKeepOn()
	{
		m_scrollView.setKeepScreenOn(m_state == JPlayService.State.play);
	}

	/**
	 * The bar's maximum equals the duration, so its progress and the service position share
	 * milliseconds.
	 */
	private void updateTotalTimeDisplay()
	{
		m_total.setText
				(
						buildTimeString
								(
										m_totalTime, false
								)
				);
		m_ctrl_posBar.setMax(m_totalTime);
	}

	/**
	 * Fills artist, title and the album, year and comment line for the current track. Names come
	 * first from the file name split on " - ": "Artist - Song" gives artist "Artist" and title
	 * "Song". Ogg or FLAC comments, or ID3v1 and then ID3v2 for other files, override them when
	 * present, and the tag icon shows which source was read.
	 */
	private void updateInfoDisplay()
	{
		String artist = null;
		String title;
		String album = null;
		String comment = null;
		String year = null;

		m_id3.setVisibility(View.INVISIBLE);

		if (!m_playList.isEmpty() && m_playIndex >= 0 && m_playIndex < m_playList.size())
		{
			final String filename = m_playList.get(m_playIndex);
			final File file = new File(filename);
			final String baseName = JPathHelper.getBaseFileName(filename);
			final String[] split = baseName.split(" - ");
			if (split != null && split.length >= 2)
			{
				artist = split[0].trim();
				title = ""; // reset title, is filled below
				// Parts after the first are joined without the separator, so "A - B - C" gives the
				// title "BC".
				for (int i = 1; i < split.length; ++i)
					title += split[i];
			}
			else
				title = baseName;
			if (JOggMetaTagHelper.isOggFile(file))
			{
				final JVorbisCommentHeader tags = JOggMetaTagHelper.getCommentHeader(file);
				if (tags != null)
				{
					String[] tag = tags.getTag(JVorbisCommentHeader.TAG_ARTIST);
					if (tag != null && tag.length > 0)
						artist = tag[0];
					tag = tags.getTag(JVorbisCommentHeader.TAG_TITLE);
					if (tag != null && tag.length > 0)
						title = tag[0];
					tag = tags.getTag(JVorbisCommentHeader.TAG_ALBUM);
					if (tag != null && tag.length > 0)
						album = tag[0];
					tag = tags.getTag(JVorbisCommentHeader.TAG_DESCRIPTION);
					if (tag != null && tag.length > 0)
						comment = tag[0];
					tag = tags.getTag(JVorbisCommentHeader.TAG_DATE);
					if (tag != null && tag.length > 0)
						year = tag[0];
					m_id3.setImageResource(R.drawable.ogg);
					m_id3.setVisibility(View.VISIBLE);
				}
			}
			else if (JFlacMetaTagHelper.isFlacFile(file))
			{
				final JFlacComment flac = JFlacMetaTagHelper.getFlacCommentTags(file, null);
				if (flac != null)
				{
					String[] tag = flac.getTag(JFlacComment.TAG_ARTIST);
					if (tag != null && tag.length > 0)
						artist = tag[0];
					tag = flac.getTag(JFlacComment.TAG_TITLE);
					if (tag != null && tag.length > 0)
						title = tag[0];
					tag = flac.getTag(JFlacComment.TAG_ALBUM);
					if (tag != null && tag.length > 0)
						album = tag[0];
					tag = flac.getTag(JFlacComment.TAG_DESCRIPTION);
					if (tag != null && tag.length > 0)
						comment = tag[0];
					tag = flac.getTag(JFlacComment.TAG_DATE);
					if (tag != null && tag.length > 0)
						year = tag[0];
					m_id3.setImageResource(R.drawable.flac);
					m_id3.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// ID3v2 is read after ID3v1, so its non-empty fields win; ID3v1 album and comment
				// are taken even when empty, while its year counts only when positive.
				try
				{
					final JID3V1 v1 = new JID3V1();
					if (v1.readFromFile(filename))
					{
						String value = v1.getArtist();
						if (value != null && value.length() > 0)
							artist = value;
						value = v1.getTitle();
						if (value != null && value.length() > 0)
							title = value;
						album = v1.getAlbum();
						comment = v1.getComment();
						final short v1Year = v1.getYear();
						if (v1Year > 0)
							year = Short.toString(v1Year);
					}
				}
				catch (final Exception ex)
				{
				}
				try
				{
					final JID3V2 v2 = new JID3V2();
					if (v2.readFromFile(new File(filename)))
					{
						String value = v2.getArtist();
						if (value != null && value.length() > 0)
							artist = value;
						value = v2.getTitle();
						if (value != null && value.length() > 0)
							title = value;
						value = v2.getAlbum();
						if (value != null && value.length() > 0)
							album = value;
						value = v2.getComment();
						if (value != null && value.length() > 0)
							comment = value;
						value = v2.getYear();
						if (value != null && value.length() > 0)
							year = value;
						m_id3.setImageResource(R.drawable.id3);
						m_id3.setVisibility(View.VISIBLE);
					}
				}
				catch (final Exception ex)
				{
				}
			}
		}
		else
		{
			// With no valid track the fields are emptied; year stays null, so no year text is
			// added.
			artist = "";
			title = "";
			album = "";
			comment = "";
		}
		// Null fields show as a single space, and ", year" appears only with a year: album "X",
		// year "1999" and no comment give "X, 1999" and a space on the second line.
		m_artist.setText(String.format("%s", artist != null ? artist : " "));
		m_title.setText(String.format("%s", title != null ? title : " "));
		m_albumComment.setText(String.format("%s%s\n%s", album != null ? album : " ", year != null ? ", " + year : "", comment != null ? comment : " "));
	}

	/**
	 * Shows a one-based "n / total", "0 / 0" when empty, and enables next and previous only where
	 * a neighbour exists: at index 0 of 3, next is enabled and previous is not. Duration and tags
	 * are refreshed too.
	 */
	private void updateTrackDisplay()
	{
		m_track.setText
				(
						String.format
								(
										"%d / %d",
										Integer.valueOf(m_playList.isEmpty() ? 0 : m_playIndex + 1),
										Integer.valueOf(m_playList.size())
								)
				);
		m_ctrl_nextTrack.setEnabled
				(
						m_playList.size() > 0 &&
								m_playIndex + 1 < m_playList.size()
				);
		m_ctrl_prevTrack.setEnabled
				(
						m_playList.size() > 0 &&
								m_playIndex > 0
				);
		updateTotalTimeDisplay();
		updateInfoDisplay();
	}

	// update times
	private void updateDisplay()
	{
		if (m_playService != null)
		{
			if (m_state == JPlayService.State.play ||
					m_state == JPlayService.State.pause)
			{
				final int currentPosition = m_playService.getCurrentPosition();
				final String elapsedString = buildTimeString(currentPosition, m_bShowMsec);
				final String remainString = buildTimeString(m_totalTime - currentPosition, m_bShowMsec);
				m_elapsed.setText(elapsedString);
				m_remain.setText(remainString);
				if (!m_bInPosChanged)
					m_ctrl_posBar.setProgress(currentPosition);
			}
			else if (m_state == JPlayService.State.stop ||
					m_state == JPlayService.State.undefined)
			{
				final String elapsedString = buildTimeString(0, m_bShowMsec);
				final String remainString = buildTimeString(0, m_bShowMsec);
				m_elapsed.setText(elapsedString);
				m_remain.setText(remainString);
				if (m_state == JPlayService.State.stop)
					m_ctrl_posBar.setProgress(0);
			}
			else if (m_state == JPlayService.State.prepare)
			{
				m_elapsed.setText(String.format("-----"));
				m_remain.setText(String.format("-----"));
			}
		}
		else
		{
			final String elapsedString = buildTimeString(0, m_bShowMsec);
			final String remainString = buildTimeString(0, m_bShowMsec);
			m_elapsed.setText(elapsedString);
			m_remain.setText(remainString);
			m_ctrl_posBar.setProgress(0);
		}
	}

	// Button handlers
	public void onPlayerPlay(
			View v)
	{
		doPlay();
	}

	private void doStop(
			boolean bReleaseService)
	{
		doStop(bReleaseService, true);
	}

	/**
	 * Stops the service when bound; bReleaseService also unbinds and stops it through
	 * unBindPlayService. bSetChecked is handed to the service unchanged.
	 */
	private void doStop(
			boolean bReleaseService,
			boolean bSetChecked)
	{
		if (m_playService != null)
		{
			m_playService.stop(bReleaseService, bSetChecked);
		}
		if (bReleaseService)
			unBindPlayService(true);

		loadAd();
	}

	private void doPause()
	{
		if (m_playService != null)
			m_playService.pause();

		loadAd();
	}

	private void doPlay()
	{
		doPlay(null);
	}

	/**
	 * A null curPos makes startPlayService use the position bar, so playback resumes where the bar
	 * points.
	 */
	private void doPlay(
			Integer curPos)
	{
		startPlayService(curPos);
	}

	/**
	 * The stop button releases and stops the service, unlike the doStop(false) that a load uses.
	 */
	public void onPlayerStop(
			View v)
	{
		doStop(true);
	}

	public void onPlayerPause(
			View v)
	{
		doPause();
	}

	/**
	 * When unbound, the new flag reaches the service later through initPlayService.
	 */
	public void onPlayerLoop(
			View v)
	{
		m_bLoop = !m_bLoop;
		if (m_playService != null)
			m_playService.setLoop(m_bLoop);
	}

	/**
	 * Unregisters the preference listener and stops the helper bridge service if onCreate had
	 * enabled it.
	 */
	@Override
	public void onDestroy()
	{
		if (m_prefChangeNotify != null)
		{
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
					(
							this
					);
			pref.unregisterOnSharedPreferenceChangeListener(m_prefChangeNotify);
			m_prefChangeNotify = null;
		}
		if (BLUETOOTH_INDEX >= 0 && JBuyApplication.getConfig().getUser(BLUETOOTH_INDEX))
			JPlayService.stopBluetoothService(this);
		super.onDestroy();
	}

	/**
	 * Reloads history and view preferences, then binds the service only to learn its state: if it
	 * is playing, the activity adopts its list and stays bound; otherwise the binding is released
	 * and the service stopped. Next, a pending file-scheme audio ACTION_VIEW intent is opened
	 * once, and if none was opened the saved state is restored.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		m_historyList = JPlaylistHistory.readFromPreference(getSharedPreferences(HISTORY_PREFERENCE, Context.MODE_PRIVATE));

		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
				(
						this
				);
		boolean bShowVol = JPreferencesHelper.getBooleanFromPreferences
				(
						pref,
						getString(R.string.key_play_showvol),
						getResources().getBoolean(R.bool.def_play_showvol)
				);
		m_ctrl_volBar.setVisibility(bShowVol ? View.VISIBLE : View.GONE);

		// The same flag is reused for the seek-button preference.
		bShowVol = JPreferencesHelper.getBooleanFromPreferences
				(
						pref,
						getString(R.string.key_show_seek),
						getResources().getBoolean(R.bool.def_show_seek)
				);
		m_ctrl_seekBack1.setVisibility(bShowVol ? View.VISIBLE : View.GONE);
		m_ctrl_seekBack2.setVisibility(bShowVol ? View.VISIBLE : View.GONE);
		m_ctrl_seekBack3.setVisibility(bShowVol ? View.VISIBLE : View.GONE);
		m_ctrl_seekFor1.setVisibility(bShowVol ? View.VISIBLE : View.GONE);
		m_ctrl_seekFor2.setVisibility(bShowVol ? View.VISIBLE : View.GONE);
		m_ctrl_seekFor3.setVisibility(bShowVol ? View.VISIBLE : View.GONE);

		// Test mode is switched on before this binding and switched off in its onServiceConnected.
		JPlayService.setTestMode(true);

		bindService // bind in any case to get state
				(
						new Intent(this, JPlayService.class),
						m_serviceConnection = new ServiceConnection()
						{
							public void onServiceConnected(
									ComponentName name,
									IBinder service)
							{
								final JPlayService playService = (JPlayService) ((LocalBinder) service).getService();
								if (playService.isPlaying())
								{
									synchronized (m_lock)
									{
										m_playService = playService;
									}
									initPlayService(true);
								}
								else
								{
									unBindPlayService(true);
								}

								JPlayService.setTestMode(false);

								boolean bOK = false;
								if (m_intent != null)
								{
									final String action = m_intent.getAction();
									if (action != null && action.equals(Intent.ACTION_VIEW))
									{
										final String scheme = m_intent.getScheme();
										if (scheme != null && scheme.equals(ContentResolver.SCHEME_FILE))
										{
											final String type = m_intent.getType();
											if (type != null && type.startsWith("audio/"))
											{
												final Uri uri = m_intent.getData();
												if (uri != null)
												{
													final String path = uri.getPath();
													if (path != null && path.length() > 0)
													{
														final String ext = JPathHelper.getFileExtension(path);
														// Only an m3u extension is loaded as a playlist
														// here, whatever the playlist extension preference
														// says.
														if (ext != null && ext.equalsIgnoreCase("m3u"))
															loadPlaylist(new File(path), true, true);
														else
															loadSoundFile(new File(path));
														bOK = true;
													}
												}
											}
										}
									}
									// The file is opened once; a later resume restores the saved state instead.
									m_intent = null;
								}
								if (!bOK)
									restoreState();
							}

							public void onServiceDisconnected(
									ComponentName name)
							{
							}
						},
						Context.BIND_AUTO_CREATE
				);

		updateHistoryButton();
		updateQuickStartMenu();
		updateShuffleMenu();
		loadAd();
	}

	/**
	 * Formats milliseconds as mm:ss, or as h:mm:ss from one hour up, with an optional tenths
	 * digit; 65400 gives 01:05, or 01:05.4 with tenths, and 3725400 gives 1:02:05. A negative time
	 * is formatted as zero.
	 */
	private String buildTimeString(
			int time,
			boolean bMsec)
	{
		String endTimeString = null;
		if (time >= 0)
		{
			final int hours = time / (60 * 60 * 1000);
			final int minutes = (time - hours * (60 * 60 * 1000)) / (60 * 1000);
			final int seconds = (time - hours * (60 * 60 * 1000) - minutes * (60 * 1000)) / 1000;
			final int msec = (time - hours * (60 * 60 * 1000) - minutes * (60 * 1000) - seconds * 1000);
			if (hours > 0)
				endTimeString = String.format(bMsec ? "%d:%02d:%02d.%01d" : "%d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds), msec / 100.0);
			else
				endTimeString = String.format(bMsec ? "%02d:%02d.%01d" : "%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds), Integer.valueOf(msec / 100));
		}
		else
			endTimeString = buildTimeString(0, bMsec);
		return endTimeString;
	}

	/**
	 * Selects a track. In range while bound, the service switches to it and steps forward; while
	 * unbound, the display refreshes and the duration is fetched asynchronously. Out of range, for
	 * example a next key on the last track, the index falls back to 0, the display refreshes and
	 * false is returned.
	 */
	private boolean setPlayIndex(
			int index)
	{
		boolean bChangeSuccess = false;
		if (index >= 0 && index < m_playList.size())
		{
			m_playIndex = index;
			if (m_playService != null)
			{
				m_playService.setPlayIndex(m_playIndex);
				// onPrevTrack turns this into -1 after a successful change.
				m_playService.setStepUpDirection(1);
			}
			else
			{
				// The Handler is bound to the calling thread's looper, so the duration result is
				// delivered back on that thread.
				JPlayService.getTotalTime
						(
								m_playList.get(m_playIndex),
								new Handler()
								{
									public void handleMessage(
											Message msg)
									{
										m_totalTime = ((Integer) msg.obj).intValue();
										updateTotalTimeDisplay();
									}
								}
						);

				updateTrackDisplay();
				updateControls();
			}
			loadAd();
			bChangeSuccess = true;
		}
		else
		{
			m_playIndex = 0;
			updateTrackDisplay();
			updateControls();
			updateDisplay();
		}
		return bChangeSuccess;
	}

	public void onNextTrack(
			View v)
	{
		setPlayIndex(m_playIndex + 1);
	}

	public void onPrevTrack(
			View v)
	{
		if (setPlayIndex(m_playIndex - 1))
		{
			if (m_playService != null)
				m_playService.setStepUpDirection(-1);
		}
	}

	/**
	 * Keeps the items whose enablement depends on the list, so updateMenu can change them later;
	 * before the menu exists these fields are null and updateMenu skips them.
	 */
	@Override
	public boolean onCreateOptionsMenu(
			Menu menu)
	{
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.player, menu);
		m_saveMenuItem = menu.findItem(R.id.menu_save);
		m_shuffleMenuItem = menu.findItem(R.id.menu_shuffle);
		m_removeMenuItem = menu.findItem(R.id.menu_remove);
		updateMenu();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(
			MenuItem item)
	{
		boolean bHandled = true;
		switch (item.getItemId())
		{
		case R.id.menu_settings:
			doSettings();
			break;
		case R.id.menu_info:
			doInfo();
			break;
		case R.id.menu_open:
			doOpen();
			break;
		case R.id.menu_add:
			doAdd();
			break;
		case R.id.menu_remove:
			doRemove();
			break;
		case R.id.menu_shuffle:
			doShuffle();
			break;
		case R.id.menu_quit:
			doQuit();
			break;
		case R.id.menu_save:
			doSave();
			break;
		default:
			bHandled = super.onOptionsItemSelected(item);
			break;
		}
		return bHandled;
	}

	private void doInfo()
	{
		JMsgBoxHelper.showInfoMsgBox
				(
						this,
						R.string.email,
						R.string.caption_info,
						R.drawable.ic_launcher,
						JBuyApplication.getConfig().isDebug()
				);
	}

	private void doSettings()
	{
		final Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the file browser at the last used folder, defaulting to the external storage root;
	 * bAdd picks multi-select add mode instead of open mode.
	 */
	private void doSelect(
			boolean bAdd)
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
				(
						this
				);
		final File dir = new File
				(
						JPreferencesHelper.getStringFromPreferences
								(
										pref,
										getString(R.string.key_playlist_dir),
										Environment.getExternalStorageDirectory().getAbsolutePath()
								)
				);

		selectFile
				(
						dir,
						bAdd,
						false,
						isFreeBrowse()
				);
	}

	private void doOpen()
	{
		doSelect(false);
	}

	/**
	 * When true, the browser may go anywhere below /mnt and does not require mounted external
	 * storage.
	 */
	private boolean isFreeBrowse()
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
				(
						this
				);
		return JPreferencesHelper.getBooleanFromPreferences
				(
						pref,
						getString(R.string.key_free_browse),
						getResources().getBoolean(R.bool.def_free_browse)
				);
	}

	/**
	 * Removes the current track from both lists. If it was the last one, the index moves to the
	 * new last track, and setPlayIndex then re-selects it; removing index 2 of 3 leaves index 1.
	 * When the list becomes empty the index is -1, setPlayIndex fails and playback stops, then the
	 * duration is cleared and the service released.
	 */
	private void doRemove()
	{
		if (m_playList != null && m_playList.size() > 0 &&
				m_playIndex >= 0 && m_playIndex < m_playList.size())
		{
			m_playList.remove(m_playIndex);
			if (m_playService != null)
				m_playService.remove(m_playIndex);

			if (m_playIndex >= m_playList.size())
			{
				m_playIndex = m_playList.size() - 1;
				if (m_playService != null)
					m_playService.setPlayIndex(m_playIndex);
			}
			if (!setPlayIndex(m_playIndex))
				doStop(false);
			m_bPlayListModified = true;
			if (m_playList.isEmpty())
			{
				m_totalTime = 0;
				doStop(true);
			}
			updateMenu();
			updateTrackDisplay();
			updateControls();
		}
	}

	private void doAdd()
	{
		doSelect(true);
	}

	/**
	 * Opens the browser in folder-select mode; confirming hands the chosen folder to savePlaylist.
	 */
	private void doSave()
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
				(
						this
				);
		final File dir = new File
				(
						JPreferencesHelper.getStringFromPreferences
								(
										pref,
										getString(R.string.key_playlist_dir),
										Environment.getExternalStorageDirectory().getAbsolutePath()
								)
				);
		selectFile
				(
						dir,
						false,
						true,
						isFreeBrowse()
				);
	}

	/**
	 * Case-insensitive binary search, valid only because loadExtensions sorted the array with the
	 * same comparison.
	 */
	private boolean hasExtension(
			File file,
			String[] array)
	{
		final String ext = JPathHelper.getFileExtension(file);
		return Arrays.binarySearch
				(
						array,
						ext,
						new Comparator<String>()
						{
							public int compare(
									String data1,
									String data2)
							{
								return data1.compareToIgnoreCase(data2);
							}
						}
				) >= 0;
	}

	protected boolean isPlayListFile(
			File file)
	{
		return hasExtension(file, m_playlistExtensions);
	}

	private boolean isSoundFile(
			File file)
	{
		return hasExtension(file, m_soundExtensions);
	}

	// store last Path Dir
	private void saveLastUsedFolder(
			File dir)
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
				(
						this
				);
		final SharedPreferences.Editor edit = pref.edit();
		edit.putString
				(
						getString(R.string.key_playlist_dir),
						dir.isDirectory() ? dir.getAbsolutePath() : JPathHelper.getFolder(dir)
				);
		edit.commit();
	}

	/**
	 * Prompts for a name and creates that folder inside dir, then reopens folder selection inside
	 * it. An existing folder is reused with a notice; a failed mkdir, or an existing plain file of
	 * that name, ends without reopening. Cancel reopens at dir.
	 */
	private void createNewFolder(
			final File dir,
			final boolean bFreeBrowse)
	{
		if (!bFreeBrowse && (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || dir == null))
			notifyNoSDCard();
		else
		{
			JMsgBoxHelper.showInputBox
					(
							this,
							R.string.caption_foldername,
							R.drawable.ic_launcher,
							new JMsgBoxHelper.JActionAdapter()
							{
								public void okAction(
										final Context context,
										final String value,
										Object userData,
										View dialogView)
								{
									try
									{
										boolean bOkay = false;
										File newDir = new File(JPathHelper.addSeparator(dir.getAbsolutePath()) + value);
										if (!newDir.exists())
										{
											bOkay = newDir.mkdir();
											if (!bOkay)
												Toast.makeText(context, String.format(getString(R.string.notify_folder_create_failed), newDir.getAbsolutePath()), Toast.LENGTH_LONG).show();
										}
										else if (newDir.isDirectory())
										{
											bOkay = true;
											Toast.makeText(context, String.format(getString(R.string.notify_folder_exist), newDir.getAbsolutePath()), Toast.LENGTH_LONG).show();
										}
										if (bOkay)
											selectFile(newDir, false, true, bFreeBrowse);
									}
									catch (final Exception ex)
									{
									}
								}

								public void cancelAction(
										final Context context,
										final Object userData)
								{
									selectFile(dir, false, true, bFreeBrowse);
								}
							},
							new JMsgBoxHelper.IValidateInput()
							{
								public boolean validate(
										final Context context,
										final String value,
										final Object userData,
										final View dialogView)
								{
									return JPathHelper.isValidFileName(value);
								}
							},
							false
					);
		}
	}

	/**
	 * Builds and shows the browse dialog for dir. Entries are a parent entry with a null file
	 * unless dir is the root, a create-folder entry in folder mode, the visible subfolders and,
	 * except in folder mode, files with playlist or sound extensions, sorted. Open mode loads on
	 * tap, add mode collects checked files for OK, folder mode picks a save folder. Moving between
	 * folders dismisses and calls selectFile again.
	 */
	private void selectFile(
			File _dir,
			final boolean bMultiSelect,
			final boolean bFolderSelect,
			final boolean bFreeBrowse)
	{
		if (!bFreeBrowse && (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || _dir == null))
			notifyNoSDCard();
		else
		{
			// The browse root: /mnt when free browsing, else the external storage directory.
			final String stopAt = bFreeBrowse ? "/mnt" : Environment.getExternalStorageDirectory().getAbsolutePath();
			// avoid going beyond stopAt
			final File dir = !bFreeBrowse && !_dir.getAbsolutePath().startsWith(stopAt) ? new File(stopAt) : _dir;
			final ArrayList<JFileInfo> fileArray = new ArrayList<JFileInfo>();
			if (!dir.getAbsolutePath().equals(stopAt))
				fileArray.add(new JFileInfo(null));
			if (bFolderSelect && !bMultiSelect)
				fileArray.add(new JFileInfo(true));

			//Filter files
			final File[] filesArray = dir.listFiles();
			if (filesArray != null)
			{
				for (File file : filesArray)
				{
					if (!file.isHidden())
					{
						if (file.isDirectory())
							fileArray.add(new JFileInfo(file));
						else if (!bFolderSelect)
						{
							if (isPlayListFile(file))
								fileArray.add(new JFileInfo(file, true));
							else if (isSoundFile(file))
								fileArray.add(new JFileInfo(file, false));
						}
					}
				}
			}
			// Only at the root with nothing to list does this stay empty, and then no dialog
			// opens.
			if (!fileArray.isEmpty())
			{
				Collections.sort(fileArray);
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// Orientation stays locked while the dialog is open and is unlocked in the dismiss
				// listener below, so every path out of the dialog goes through a dismiss.
				JMsgBoxHelper.lockOrientation(this);
				String title = dir.getAbsolutePath();
				builder.setIcon(R.drawable.ic_launcher);
				// Shows the path relative to stopAt. For example, with "/mnt" and
				// "/mnt/sdcard/Music", the title becomes "sdcard/Music". The root itself is shown
				// as stopAt, and a path outside stopAt is shown whole.
				final int i = title.startsWith(stopAt) ? stopAt.length() + (title.length() > stopAt.length() ? 1 : 0) : 0;
				if (i < title.length())
					title = title.substring(i);
				if (title.length() <= 0)
					title = stopAt;
				builder.setTitle(title);
				final JSelectAdapter arrayAdapter = new JSelectAdapter
						(
								this,
								fileArray,
								bMultiSelect,
								bFolderSelect
						);
				// In add and folder mode, the item click listener set on the list after create
				// replaces this handler.
				builder.setAdapter
						(
								arrayAdapter,
								new DialogInterface.OnClickListener()
								{
									public void onClick(
											DialogInterface dialog,
											int which)
									{
										if (which >= 0)
										{
											try
											{
												dialog.dismiss();
											}
											catch (Exception ex)
											{
											}
											final JFileInfo fileInfo = fileArray.get(which);
											// A null file is the parent entry, which navigates to
											// dir's folder.
											if (fileInfo.m_file == null || fileInfo.m_file.isDirectory())
											{
												// . or ..
												selectFile(fileInfo.m_file == null ? new File(JPathHelper.getFolder(dir)) : fileInfo.m_file, bMultiSelect, bFolderSelect, bFreeBrowse);
											}
											else // files
											{
												saveLastUsedFolder(dir);
												if (fileInfo.m_bIsPlayList)
													loadPlaylist(fileInfo.m_file, true, true);
												else
													loadSoundFile(fileInfo.m_file);
											}
										}
									}
								}
						);
				if (bMultiSelect || bFolderSelect)
				{
					builder.setPositiveButton
							(
									getString(android.R.string.ok),
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											saveLastUsedFolder(dir);
											//add/save selected files
											final ArrayList<JFileInfo> selected = new ArrayList<JFileInfo>();
											for (JFileInfo file : fileArray)
											{
												if (file.m_file != null && file.m_bChecked)
													selected.add(file);
											}
											// In folder mode the checked folder, or dir when none,
											// receives the playlist; entries with a null file, the
											// parent entry among them, are never selected.
											if (bFolderSelect)
												savePlaylist(selected.size() > 0 ? selected.get(0).m_file : dir);
											else if (selected.size() > 0)
												addFiles(selected);
										}
									}
							);
					builder.setNegativeButton
							(
									getString(android.R.string.cancel),
									(DialogInterface.OnClickListener) null
							);
				}
				final AlertDialog alertDialog = builder.create();
				if (bMultiSelect || bFolderSelect)
				{
					final ListView listView = alertDialog.getListView();
					listView.setChoiceMode(bMultiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
					if (bFolderSelect)
					{
						// A long press on a folder or the parent entry navigates into it rather
						// than checking it.
						alertDialog.getListView().setOnItemLongClickListener
								(
										new AdapterView.OnItemLongClickListener()
										{
											public boolean onItemLongClick(
													AdapterView parent,
													View view,
													int position,
													long id)
											{
												if (position < 0)
													return false;
												final JFileInfo fileInfo = fileArray.get(position);
												// The create-folder entry is skipped by the long
												// press and handled by the item click below.
												if (!fileInfo.m_bCreateNewFolder && (fileInfo.m_file == null || fileInfo.m_file.isDirectory()))
												{
													// . or ..
													try
													{
														alertDialog.dismiss();
													}
													catch (Exception ex)
													{
													}
													selectFile(fileInfo.m_file == null ? new File(JPathHelper.getFolder(dir)) : fileInfo.m_file, bMultiSelect, bFolderSelect, bFreeBrowse);
													return true;
												}
												return false;
											}
										}
								);

					}
					alertDialog.getListView().setOnItemClickListener
							(
									new AdapterView.OnItemClickListener()
									{
										public void onItemClick(
												AdapterView parent,
												View view,
												int position,
												long id)
										{
											if (position < 0)
												return;

											final JFileInfo fileInfo = fileArray.get(position);
											if (fileInfo.m_file == null || fileInfo.m_file.isDirectory())
											{
												// . or ..
												if (bFolderSelect)
												{
													if (fileInfo.m_bCreateNewFolder)
													{
														try
														{
															alertDialog.dismiss();
														}
														catch (Exception ex)
														{
														}
														createNewFolder(dir, bFreeBrowse);
													}
													else
													{
														// The first tap on a folder checks only that one; a
														// second tap on it, or any tap on the parent entry,
														// navigates.
														if (!fileInfo.m_bChecked && fileInfo.m_file != null)
														{
															// Check on select if not already checked
															for (JFileInfo file : fileArray)
																file.m_bChecked = false; //deselect all others
															fileInfo.m_bChecked = true;
														}
														else
														{
															try
															{
																alertDialog.dismiss();
															}
															catch (Exception ex)
															{
															}
															selectFile(fileInfo.m_file == null ? new File(JPathHelper.getFolder(dir)) : fileInfo.m_file, bMultiSelect, bFolderSelect, bFreeBrowse);
														}
													}
												}
												else
												{
													try
													{
														alertDialog.dismiss();
													}
													catch (Exception ex)
													{
													}
													selectFile(fileInfo.m_file == null ? new File(JPathHelper.getFolder(dir)) : fileInfo.m_file, bMultiSelect, bFolderSelect, bFreeBrowse);
												}
											}
											else // files
											{
												// Files toggle their checked flag for the add list.
												fileInfo.m_bChecked = !fileInfo.m_bChecked;
											}
											// Keeps the list's visible check state in step with
											// the flag.
											listView.setItemChecked(position, fileInfo.m_bChecked);
										}
									}
							);
				}
				alertDialog.setCanceledOnTouchOutside(true);
				final Activity activity = this;
				alertDialog.setOnDismissListener
						(
								new DialogInterface.OnDismissListener()
								{
									public void onDismiss(
											DialogInterface dialog)
									{
										JMsgBoxHelper.unlockOrientation(activity);
									}
								}
						);
				alertDialog.show();
			}
		}
	}

	private void notifyNoSDCard()
	{
		Toast.makeText(this, getString(R.string.notify_nosdcard), Toast.LENGTH_LONG).show();
	}

	private File getSaveStatePlayList()
	{
		final String path = getSaveStatePlayListPath();
		return path != null ? new File(path) : null;
	}

	/**
	 * Builds the internal saved playlist path under external storage, Android/data/<package
	 * name>/saved.m3u; any exception while building it gives null.
	 */
	private String getSaveStatePlayListPath()
	{
		String dir = null;

		try
		{
			dir = Environment.getExternalStorageDirectory().getAbsolutePath();
			dir = JPathHelper.addSeparator(dir);
			dir += "Android/data/";
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			dir += packageInfo.packageName;
			dir += '/';
			dir += SAVED_M3U_NAME;
		}
		catch (Exception ex)
		{
			dir = null;
		}
		return dir;
	}

	/**
	 * Restores saved state when save-state is on and no service is bound, because a playing
	 * service has already supplied its state. Loop and volume return first, the saved playlist is
	 * loaded without history lookup, and the saved track is selected. A non-zero saved position
	 * then starts playback there: positive plays, negative only seeks and pauses, following
	 * saveState. A stored track of -1 selects track 0 and nothing starts.
	 */
	private void restoreState()
	{
		try
		{
			// Restore player state
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
					(
							this
					);
			if (JPreferencesHelper.getBooleanFromPreferences
					(
							pref,
							getString
									(
											R.string.key_play_savestate
									),
							getResources().getBoolean(R.bool.def_play_savestate)
					))
			{
				final String playListPath = JPreferencesHelper.getStringFromPreferences
						(
								pref,
								getString(R.string.key_savedstate_playlist),
								null
						);
				m_lastPlayListFile = playListPath != null && playListPath.length() > 0 ? new File(playListPath) : null;

				if (m_playService == null)
				{
					m_bLoop = JPreferencesHelper.getBooleanFromPreferences
							(
									pref,
									getString(R.string.key_savedstate_loop),
									false
							);
					m_ctrl_volBar.setProgress
							(
									JPreferencesHelper.getIntFromPreferences
											(
													pref,
													getString
															(
																	R.string.key_savedstate_volume
															),
													getDefaultVolume()
											)
							);
					m_ctrl_posBar.setProgress(0);
					// On an empty list this takes setPlayIndex's out-of-range path, which resets
					// the index and refreshes the display.
					setPlayIndex(0);
					if (m_lastPlayListFile != null &&
							(isFreeBrowse() || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)))
					{
						final File playList = new File(playListPath);
						if (playList.exists() && loadPlaylist(playList, false, false))
						{
							final int index = JPreferencesHelper.getIntFromPreferences
									(
											pref,
											getString(R.string.key_savedstate_track),
											-1
									);
							if (index >= 0 && index < m_playList.size())
							{
								setPlayIndex(index);
								final int startPos = JPreferencesHelper.getIntFromPreferences
										(
												pref,
												getString(R.string.key_savedstate_position),
												0
										);
								if (startPos != 0)
									doPlay(Integer.valueOf(startPos));
							}
							else
							{
								setPlayIndex(0);
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Writes history to its own preferences file. With save-state on, it records which playlist to
	 * reopen: the original file while the list still matches it, else the list written to the
	 * internal saved playlist, whose folder is created first. Then position, track, loop and
	 * volume are stored.
	 */
	private void saveState()
	{
		JPlaylistHistory.writeToPreference
				(
						getSharedPreferences(HISTORY_PREFERENCE, Context.MODE_PRIVATE),
						m_historyList
				);

		try
		{
			// Save player state
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
					(
							this
					);
			if (JPreferencesHelper.getBooleanFromPreferences
					(
							pref,
							getString(R.string.key_play_savestate),
							getResources().getBoolean(R.bool.def_play_savestate)
					))
			{
				File playlist = null;
				int index = 0;

				{
					if (!m_bPlayListModified && m_lastPlayListFile != null)
					{
						playlist = m_lastPlayListFile;
						index = m_playIndex;
					}
					else
					{
						try
						{
							if (isFreeBrowse() || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
							{
								playlist = getSaveStatePlayList();
								if (playlist != null)
								{
									final File dir = new File(JPathHelper.getFolder(playlist));
									if (!dir.exists())
										dir.mkdirs();
									doSavePlaylist(playlist);
									index = m_playIndex;
								}
							}
						}
						catch (Exception ex)
						{
						}
					}
				}

				final SharedPreferences.Editor edit = pref.edit();
				// If no playlist path was found, the path stored by an earlier save stays in
				// preferences.
				if (playlist != null)
					edit.putString(getString(R.string.key_savedstate_playlist), playlist.getAbsolutePath());

				// adjust return position back if playing, so some pre-play is done on restore
				int startPos = 0;
				if (m_state == JPlayService.State.pause ||
						m_state == JPlayService.State.play)
				{
					startPos = m_ctrl_posBar.getProgress();
					// Progress 10000 is saved as 9700, and progress 200 as 1, since a stored 0
					// means no position to resume.
					if (startPos > SAVE_PREROLL)
						startPos -= SAVE_PREROLL;
					else
						startPos = 1; // prevent skipping store of start position when loading and start pos = 0

					if (m_state == JPlayService.State.pause)
						startPos = -startPos; // indicate only put into pause (no player start triggered from shutdown)
				}

				edit.putInt(getString(R.string.key_savedstate_position), startPos);
				// While playing the track is stored as -1, so restoreState selects track 0 and
				// does not start.
				edit.putInt(getString(R.string.key_savedstate_track), m_state == JPlayService.State.play ? -1 : index);
				edit.putBoolean(getString(R.string.key_savedstate_loop), m_bLoop);
				edit.putInt(getString(R.string.key_savedstate_volume), m_ctrl_volBar.getProgress());
				edit.commit();
			}
		}
		catch (Exception ex)
		{
		}
	}

	private void updateSaveMenu()
	{
		if (m_saveMenuItem != null)
			m_saveMenuItem.setEnabled(!m_playList.isEmpty());
	}

	/**
	 * Shuffles with SecureRandom. A playing or paused track is taken out first and put back at
	 * index 0, so with index 3 of 5 playing that track ends at 0 and the other four are shuffled
	 * behind it. The whole list and index 0 are then pushed to the service.
	 */
	private void doShuffle()
	{
		if (!m_playList.isEmpty())
		{
			// if running place playing track on top of playlist
			String top = null;
			if ((m_state == JPlayService.State.play ||
					m_state == JPlayService.State.pause) &&
					m_playIndex >= 0 &&
					m_playIndex < m_playList.size())
			{
				top = m_playList.get(m_playIndex);
				m_playList.remove(m_playIndex);
			}

			Collections.shuffle(m_playList, new SecureRandom());

			if (top != null)
				m_playList.add(0, top);
			m_playIndex = 0;
			if (m_playService != null)
			{
				m_playService.set(m_playList);
				m_playService.setPlayIndex(m_playIndex);
			}
			updateTrackDisplay();
			m_bPlayListModified = true;
		}
	}

	/**
	 * The next and previous media keys act like the buttons. Play/pause starts from stop or pause
	 * and pauses while playing; in prepare or undefined state the default handler gets the key.
	 */
	@Override
	public boolean onKeyDown(
			final int keyCode,
			final KeyEvent event)
	{
		boolean bHandled = true;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			onNextTrack(null);
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			onPrevTrack(null);
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			if (m_state == JPlayService.State.stop || m_state == JPlayService.State.pause)
				onPlayerPlay(null);
			else if (m_state == JPlayService.State.play)
				onPlayerPause(null);
			else
				bHandled = super.onKeyDown(keyCode, event);
			break;
		default:
			bHandled = super.onKeyDown(keyCode, event);
		}
		return bHandled;
	}

	/**
	 * Offers the jump dialog only with more than one track; the input is one-based and validated
	 * against 1..size, so 3 selects index 2.
	 */
	private void doSelectTrack()
	{
		if (m_playList.size() > 1)
		{
			final String title = String.format(getString(R.string.caption_tracknumber), Integer.valueOf(1), Integer.valueOf(m_playList.size()));
			JMsgBoxHelper.showInputBox
					(
							this,
							R.layout.input_number,
							title,
							R.drawable.ic_launcher,
							new JMsgBoxHelper.JActionAdapter()
							{
								public void okAction(
										final Context context,
										final String value,
										Object userData,
										View dialogView)
								{
									try
									{
										if (setPlayIndex(Integer.parseInt(value) - 1))
											loadAd();
									}
									catch (final NumberFormatException ex)
									{
									}
								}
							},
							new JMsgBoxHelper.IValidateInput()
							{
								public boolean validate(
										Context context,
										String value,
										Object userData,
										View dialogView)
								{
									boolean bIsOkay = false;
									try
									{
										final int num = Integer.parseInt(value);
										if ((num >= 1) && (num <= m_playList.size()))
											bIsOkay = true;
									}
									catch (final NumberFormatException ex)
									{
									}
									return bIsOkay;
								}
							},
							false,
							Integer.valueOf(InputType.TYPE_CLASS_NUMBER)
					);
		}
	}

	/**
	 * Opens the tag viewer for the current file's format, Ogg, FLAC or else ID3, passing the file
	 * as a file URI.
	 */
	public void onID3(
			View v)
	{
		if (m_playIndex >= 0 && m_playIndex < m_playList.size())
		{
			final File file = new File(m_playList.get(m_playIndex));
			Class activityClass = ID3Activity.class;
			if (JOggMetaTagHelper.isOggFile(file))
				activityClass = OggActivity.class;
			else if (JFlacMetaTagHelper.isFlacFile(file))
				activityClass = FlacActivity.class;
			final Intent intent = new Intent(this, activityClass);
			intent.setAction(Intent.ACTION_VIEW);
			final Uri file_uri = Uri.fromFile(file);
			intent.setData(file_uri);
			startActivity(intent);
		}
	}

	/**
	 * Returns the seek step for button 1, 2 or 3 in milliseconds, the stored seconds times 1000,
	 * so 10 gives 10000; callers pass only 1, 2 or 3.
	 */
	private int getSeekStep(
			int index)
	{
		int logicalKey = 0;
		int logicalDef = 0;
		switch (index)
		{
		case 1:
			logicalKey = R.string.key_seek_step1;
			logicalDef = R.integer.def_seek_step1;
			break;
		case 2:
			logicalKey = R.string.key_seek_step2;
			logicalDef = R.integer.def_seek_step2;
			break;
		case 3:
			logicalKey = R.string.key_seek_step3;
			logicalDef = R.integer.def_seek_step3;
			break;
		}
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
				(
						this
				);
		return JPreferencesHelper.getIntFromPreferences
				(
						pref,
						getString(logicalKey),
						getResources().getInteger(logicalDef)
				) * 1000;
	}

	/**
	 * Back buttons seek by a negative delta from the current position; each button does nothing
	 * while unbound.
	 */
	public void onSeekBack1(
			View v)
	{
		if (m_playService != null)
		{
			m_playService.seekDelta(-getSeekStep(1));
			loadAd();
		}
	}

	public void onSeekBack2(
			View v)
	{
		if (m_playService != null)
		{
			m_playService.seekDelta(-getSeekStep(2));
			loadAd();
		}
	}

	public void onSeekBack3(
			View v)
	{
		if (m_playService != null)
		{
			m_playService.seekDelta(-getSeekStep(3));
			loadAd();
		}
	}

	public void onSeekFor1(
			View v)
	{
		if (m_playService != null)
		{
			m_playService.seekDelta(getSeekStep(1));
			loadAd();
		}
	}

	public void onSeekFor2(
			View v)
	{
		if (m_playService != null)
		{
			m_playService.seekDelta(getSeekStep(2));
			loadAd();
		}
	}

	public void onSeekFor3(
			View v)
	{
		if (m_playService != null)
		{
			m_playService.seekDelta(getSeekStep(3));
			loadAd();
		}
	}

	/**
	 * Shuffling needs at least two tracks, for both the menu item and the button.
	 */
	private void updateShuffleMenu()
	{
		if (m_shuffleMenuItem != null)
			m_shuffleMenuItem.setEnabled(m_playList.size() > 1);
		if (m_ctrl_shuffle != null)
			m_ctrl_shuffle.setEnabled(m_playList.size() > 1);
	}

	private void updateRemoveMenu()
	{
		if (m_removeMenuItem != null)
			m_removeMenuItem.setEnabled(!m_playList.isEmpty());
	}

	private void updateMenu()
	{
		updateSaveMenu();
		updateShuffleMenu();
		updateRemoveMenu();
	}

	/**
	 * The sign of each text size preference encodes bold: -18 means 18 dip bold, 18 means 18 dip
	 * normal.
	 */
	private void adjustFields()
	{
		int size = JPreferencesHelper.getIntFromPreferences
				(
						PreferenceManager.getDefaultSharedPreferences
								(
										this
								),
						getString(R.string.key_artist_text_size),
						getResources().getInteger(R.integer.def_artist_text_size)
				);
		m_artist.setTypeface(null, size < 0 ? Typeface.BOLD : Typeface.NORMAL);
		m_artist.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size > 0 ? size : -size);

		size = JPreferencesHelper.getIntFromPreferences
				(
						PreferenceManager.getDefaultSharedPreferences
								(
										this
								),
						getString(R.string.key_title_text_size),
						getResources().getInteger(R.integer.def_title_text_size)
				);
		m_title.setTypeface(null, size < 0 ? Typeface.BOLD : Typeface.NORMAL);
		m_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size > 0 ? size : -size);
	}

	/**
	 * Saves state unless doQuit already saved, then drops the binding without stopping the
	 * service, so playback goes on in the background.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (!m_bQuit)
			saveState(); // store player state
		unBindPlayService(false);
	}

	/**
	 * With no connection, starts the service and binds; onServiceConnected then runs
	 * initPlayService, which pushes the list, index, volume and effects, and finally starts at
	 * curPos or at the position bar. While a binding is pending and m_playService is still null,
	 * the call does nothing; once connected it starts directly.
	 */
	private void startPlayService(
			final Integer curPos)
	{
		if (m_serviceConnection == null)
		{
			Intent playIntent = new Intent(this, JPlayService.class);
			playIntent.setData(Uri.parse(String.format("audioplayer://start?play=%d", Integer.valueOf(1)))); // onStart
			// startService returns the component name, or null when the service could not be
			// found, and only a non-null result leads to binding.
			if (startService(playIntent) != null) // onCreate
			{
				bindService // bind in any case
						(
								new Intent(this, JPlayService.class),
								m_serviceConnection = new ServiceConnection()
								{
									public void onServiceConnected(
											ComponentName name,
											IBinder service)
									{
										// Setup and start run inside m_lock, the same lock used to
										// clear the field on disconnect.
										synchronized (m_lock)
										{
											m_playService = (JPlayService) ((LocalBinder) service).getService();
											initPlayService(false);
											final int seekPos = curPos != null ? curPos.intValue() : m_ctrl_posBar.getProgress(); // if resume, continue from scroll pos
											m_playService.start(seekPos);
										}
									}

									public void onServiceDisconnected(
											ComponentName name)
									{
										synchronized (m_lock)
										{
											m_playService = null;
										}
									}
								},
								BIND_AUTO_CREATE
						);
			}
		}
		else if (m_playService != null)
		{
			final int seekPos = curPos != null ? curPos.intValue() : m_ctrl_posBar.getProgress(); // if resume, continue from scroll pos
			m_playService.start(seekPos);
		}
	}

	/**
	 * bInit true adopts the running service's list, index, loop and volume into the UI and asks it
	 * to resend its state; false pushes the UI's list, loop, index, volume and every effect
	 * setting to the service. Either way a new Handler, created on the calling thread, receives
	 * the service's messages.
	 */
	private void initPlayService(
			boolean bInit)
	{
		if (m_playService != null)
		{
			if (bInit)
			{
				m_playList = m_playService.getPlayList();
				m_playIndex = m_playService.getPlayIndex();
				m_bLoop = m_playService.getLoop();
				// The service's linear gain is turned back into a bar position through the dB
				// table.
				m_ctrl_volBar.setProgress(getVolumePosFromFactor(m_playService.getVolume()));
				m_ctrl_loop.setChecked(m_bLoop);
			}
			else
			{
				// set playlist and play state from UI and ready
				m_playService.set(m_playList);
				m_playService.setLoop(m_bLoop);
				m_playService.setPlayIndex(m_playIndex);
				m_playService.setVolume(getVolumeFactor());
				// For each effect the strength or preset is sent before the enable flag.
				updateBassBoostStrength();
				updateBassBoost();
				updateVirtualizerStrength();
				updateVirtualizer();
				updatePresetReverbPreset();
				updatePresetReverb();
				updateEqualizerPreset();
				updateEqualizerLevels();
				updateEqualizer();
			}
			final Activity activity = this;
			m_playService.setHandler
					(
							new Handler()
							{
								public void handleMessage(
										Message msg)
								{
									switch (msg.what)
									{
									case JPlayService.MSG_TOAST:
										Toast.makeText
												(
														activity,
														(String) msg.obj,
														Toast.LENGTH_LONG
												).show();
										break;
									case JPlayService.MSG_TOTALTIME:
										m_totalTime = ((Integer) msg.obj).intValue();
										updateTotalTimeDisplay();
										break;
									case JPlayService.MSG_CONTROLS:
										updateControls();
										break;
									case JPlayService.MSG_INDEX:
										m_playIndex = ((Integer) msg.obj).intValue();
										updateTrackDisplay();
										break;
									case JPlayService.MSG_STATE:
										m_state = (JPlayService.State) msg.obj;
										// When the service reports finish, the binding is released
										// and the service stopped.
										if (m_state == JPlayService.State.finish)
											unBindPlayService(true);
										break;
									case JPlayService.MSG_DISPLAY:
										updateDisplay();
										break;
									}
								}
							}
					);
			if (bInit)
				m_playService.requestUpdate();
		}
	}

	private void stopPlayService()
	{
		stopService(new Intent(this, JPlayService.class));
		m_state = JPlayService.State.stop;
	}

	/**
	 * Detaches the message handler before unbinding, so the service no longer posts to this
	 * activity; bStop also stops the service and marks the state stop. With no connection nothing
	 * happens, so repeated calls do no harm.
	 */
	private void unBindPlayService(
			boolean bStop)
	{
		if (m_serviceConnection != null)
		{
			if (m_playService != null)
				m_playService.setHandler(null);
			unbindService(m_serviceConnection);

			m_serviceConnection = null;
			m_playService = null;

			if (bStop)
				stopPlayService();
		}
	}

	/**
	 * Interpolates linearly in the table from dB to fraction, clamped at both ends; -50 dB lies
	 * between -60 (0.03) and -40 (0.07), giving 0.03 + (0.04 / 20) * 10 = 0.05.
	 */
	private static float getValueFromDb(
			float dBvalue)
	{
		if (dBvalue <= m_volumeScalePoints[0][0])
			return m_volumeScalePoints[0][1];
		if (dBvalue >= m_volumeScalePoints[m_volumeScalePoints.length - 1][0])
			return m_volumeScalePoints[m_volumeScalePoints.length - 1][1];

		for (int i = 1;
				i < m_volumeScalePoints.length;
				++i)
		{
			if (m_volumeScalePoints[i][0] == dBvalue)
				return m_volumeScalePoints[i][1];
			if (m_volumeScalePoints[i][0] > dBvalue)
			{
				return m_volumeScalePoints[i - 1][1] +
						(
						(m_volumeScalePoints[i][1] - m_volumeScalePoints[i - 1][1]) /
								(m_volumeScalePoints[i][0] - m_volumeScalePoints[i - 1][0])
						) *
								(dBvalue - m_volumeScalePoints[i - 1][0]);
			}
		}
		return 0f;
	}

	/**
	 * Inverse interpolation from fraction to dB, clamped at both ends; 0.5 lies between 0.38 (-20)
	 * and 0.66 (-10), giving -20 + (10 / 0.28) * 0.12, about -15.7 dB.
	 */
	private static float getDbFromValue(
			float value)
	{
		if (value <= m_volumeScalePoints[0][1])
			return m_volumeScalePoints[0][0];
		if (value >= m_volumeScalePoints[m_volumeScalePoints.length - 1][1])
			return m_volumeScalePoints[m_volumeScalePoints.length - 1][0];

		for (int i = 1;
				i < m_volumeScalePoints.length;
				++i)
		{
			if (m_volumeScalePoints[i][1] == value)
				return m_volumeScalePoints[i][0];
			if (m_volumeScalePoints[i][1] > value)
			{
				return m_volumeScalePoints[i - 1][0] +
						(
						(m_volumeScalePoints[i][0] - m_volumeScalePoints[i - 1][0]) /
								(m_volumeScalePoints[i][1] - m_volumeScalePoints[i - 1][1])
						) *
								(value - m_volumeScalePoints[i - 1][1]);
			}
		}
		return 1f;
	}

	private float getVolumeFactor()
	{
		return getVolumeFactor(null);
	}

	/**
	 * Bar position to linear gain: fraction, then dB, then 10^(dB / 20). Position 32 of 64 is 0.5,
	 * about -15.7 dB, gain about 0.164; position 64 is 0 dB and gain 1; position 0 is -80 dB and
	 * gain 0.0001.
	 */
	private float getVolumeFactor(
			Integer newPos)
	{
		return (float) Math.pow(10, getVolume(newPos) / 20f);
	}

	private float getVolume(
			Integer newPos)
	{
		// The ternary promotes the progress to float, so the division by the maximum is not
		// integer division.
		return getDbFromValue(((newPos != null ? newPos.floatValue() : m_ctrl_volBar.getProgress()) / m_ctrl_volBar.getMax()));
	}

	private float getVolume()
	{
		return getVolume(null);
	}

	private int getVolumePosFromFactor(
			float volume)
	{
		// Inverse of getVolumeFactor, rounded: a gain of about 0.164 gives about -15.7 dB,
		// fraction 0.5 and position 32. A gain of 0 gives negative infinity dB, which clamps to
		// position 0.
		return (int) ((m_ctrl_volBar.getMax() * getValueFromDb(((float) (20 * Math.log10(volume))))) + 0.5f);
	}

	/**
	 * Saves before stopping, because stopping sets the state to stop; m_bQuit then keeps onPause
	 * from saving again.
	 */
	private void doQuit()
	{
		saveState(); // store player state
		m_bQuit = true;
		doStop(true);
		finish();
	}

	/**
	 * Exceptions, including a playlist nested too deep, are toasted and return null, so callers
	 * keep their current list.
	 */
	private JM3u doLoadM3u(
			File file,
			Charset charSet)
	{
		try
		{
			final JM3u m3u = new JM3u();
			// An unreadable file gives an empty list, and the user is told
			if (!m3u.loadFromFile
					(
							file,
							charSet
					))
				Toast.makeText(this, String.format(getString(R.string.notify_playerror), file.getPath()), Toast.LENGTH_LONG).show();
			return m3u;
		}
		catch (final TooDeepNestedPlayList ex)
		{
			Toast.makeText(this, R.string.notify_nested_playlist_too_deep, Toast.LENGTH_LONG).show();
		}
		catch (final Exception ex)
		{
			Toast.makeText(this, String.format(getString(R.string.notify_playerror), file.getPath()), Toast.LENGTH_LONG).show();
		}
		return null;
	}

	// BUTTON HANDLERS
	public void onLoad(
			View v)
	{
		doOpen();
	}

	/**
	 * Lists history entries except the internal saved playlist. A chosen entry loads as a playlist
	 * when its extension is a playlist extension, and as a single file otherwise.
	 */
	public void onHistory(
			View v)
	{
		if (m_historyList != null && m_historyList.size() > 0)
		{
			// remove save status list to avoid 'switching' to it from history
			final ArrayList<JPlaylistHistory> array = new ArrayList<JPlaylistHistory>();
			final String internalSaveStatePlayList = getSaveStatePlayListPath();
			for (JPlaylistHistory item : m_historyList)
			{
				if (!(internalSaveStatePlayList != null && item.m_file.equalsIgnoreCase(internalSaveStatePlayList)))
					array.add(item);
			}

			if (!array.isEmpty())
			{
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				JMsgBoxHelper.lockOrientation(this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle(R.string.caption_history);
				final JHistoryAdapter arrayAdapter = new JHistoryAdapter
						(
								this,
								array
						);
				builder.setAdapter
						(
								arrayAdapter,
								new DialogInterface.OnClickListener()
								{
									public void onClick(
											DialogInterface dialog,
											int which)
									{
										if (which >= 0)
										{
											try
											{
												dialog.dismiss();
											}
											catch (Exception ex)
											{
											}
											final File file = new File(array.get(which).m_file);
											if (isPlayListFile(file))
												loadPlaylist(file, true, true);
											else
												loadSoundFile(file);
										}
									}
								}
						);
				final AlertDialog alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(true);
				final Activity activity = this;
				alertDialog.setOnDismissListener
						(
								new DialogInterface.OnDismissListener()
								{
									public void onDismiss(
											DialogInterface dialog)
									{
										JMsgBoxHelper.unlockOrientation(activity);
									}
								}
						);
				alertDialog.show();
			}
		}
	}

	public void onEqualizer(
			View v)
	{
		final Intent intent = new Intent(this, EqualizerActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
	}

	public void onShuffle(
			View v)
	{
		doShuffle();
	}

	public void onQuit(
			View v)
	{
		// A playing state is recorded as paused, so saveState stores a negative position and the
		// next restore seeks and pauses instead of starting.
		if (m_state == JPlayService.State.play)
			m_state = JPlayService.State.pause; // do not store pre-play
		doQuit();
	}

	/**
	 * Enabled when history holds an entry other than the internal saved playlist, matching what
	 * onHistory would list; with two or more entries it is enabled without checking them.
	 */
	private void updateHistoryButton()
	{
		if (m_ctrl_history != null)
		{
			boolean bHaveEntries = false;
			if (m_historyList != null)
			{
				if (m_historyList.size() > 1)
					bHaveEntries = true; // has regular entries
				else if (m_historyList.size() == 1)
				{
					// See if there is only one and it is the saved state file, if so do NOT enable buttons
					final String internalSaveStatePlayList = getSaveStatePlayListPath();
					bHaveEntries = !(internalSaveStatePlayList != null && m_historyList.get(0).m_file.equalsIgnoreCase(internalSaveStatePlayList));
				}
			}
			m_ctrl_history.setEnabled(bHaveEntries);
		}
	}

	/**
	 * Shows or hides the four quick buttons together.
	 */
	private void updateQuickStartMenu()
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences
				(
						this
				);
		boolean bShow = JPreferencesHelper.getBooleanFromPreferences
				(
						pref,
						getString(R.string.key_view_quickmenu),
						getResources().getBoolean(R.bool.def_view_quickmenu)
				);
		final int visibility = bShow ? View.VISIBLE : View.GONE;
		m_ctrl_load.setVisibility(visibility);
		m_ctrl_history.setVisibility(visibility);
		m_ctrl_shuffle.setVisibility(visibility);
		m_ctrl_quit.setVisibility(visibility);
	}

	/**
	 * Applies an effect setting right away when bound. Otherwise it binds briefly in test mode,
	 * applies the setting, and unbinds that connection of its own, so m_serviceConnection is left
	 * as it is.
	 */
	private void setAudioEffect(
			final IPlayServiceInterface playServiceInterface)
	{
		if (m_playService != null)
			playServiceInterface.run(this, m_playService);
		else // bind to service if not connected
		{
			JPlayService.setTestMode(true);
			final Activity activity = this;
			bindService
					(
							new Intent(this, JPlayService.class),
							new ServiceConnection()
							{
								public void onServiceConnected(
										ComponentName name,
										IBinder service)
								{
									final JPlayService playService = (JPlayService) ((LocalBinder) service).getService();
									playServiceInterface.run(activity, playService);
									unbindService(this); // detach as we had to attach to update
								}

								public void onServiceDisconnected(
										ComponentName name)
								{
								}
							},
							Context.BIND_AUTO_CREATE
					);
		}
	}

	/**
	 * Each effect updater reads its preference inside run, so the value applied is the one stored
	 * when the service is reached.
	 */
	private void updateBassBoost()
	{
		setAudioEffect
				(
						new IPlayServiceInterface()
						{
							public void run(
									Context context,
									final JPlayService playService)
							{
								playService.enableBassBoost
										(
												JPreferencesHelper.getBooleanFromPreferences
														(
																PreferenceManager.getDefaultSharedPreferences
																		(
																				context
																		),
																getString(R.string.key_effects_bassboost),
																getResources().getBoolean(R.bool.def_effects_bassboost)
														)
										);
							}
						}
				);
	}

	/**
	 * The stored integer is narrowed to short before it reaches the service.
	 */
	private void updateBassBoostStrength()
	{
		setAudioEffect
				(
						new IPlayServiceInterface()
						{
							public void run(
									Context context,
									final JPlayService playService)
							{
								playService.setBassBoostStrength
										(
												(short) JPreferencesHelper.getIntFromPreferences
														(
																PreferenceManager.getDefaultSharedPreferences(context),
																getString(R.string.key_effects_bassboost_strength),
																getResources().getInteger(R.integer.def_effects_bassboost_strength)
														)
										);
							}
						}
				);
	}

	private void updateVirtualizer()
	{
		setAudioEffect
				(
						new IPlayServiceInterface()
						{
							public void run(
									Context context,
									final JPlayService playService)
							{
								playService.enableVirtualizer
										(
												JPreferencesHelper.getBooleanFromPreferences
														(
																PreferenceManager.getDefaultSharedPreferences(context),
																getString(R.string.key_effects_virtualizer),
																getResources().getBoolean(R.bool.def_effects_virtualizer)
														)
										);
							}
						}
				);
	}

	private void updateVirtualizerStrength()
	{
		setAudioEffect
				(
						new IPlayServiceInterface()
						{
							public void run(
									Context context,
									final JPlayService playService)
							{
								playService.setVirtualizerStrength
										(
												(short) JPreferencesHelper.getIntFromPreferences
														(
																PreferenceManager.getDefaultSharedPreferences(context),
																getString(R.string.key_effects_virtualizer_strength),
																getResources().getInteger(R.integer.def_effects_virtualizer_strength)
														)
										);
							}
						}
				);
	}

	private void updatePresetReverb()
	{
		setAudioEffect
				(
						new IPlayServiceInterface()
						{
							public void run(
									Context context,
									final JPlayService playService)
							{
								playService.enablePresetReverb
										(
												JPreferencesHelper.getBooleanFromPreferences
														(
																PreferenceManager.getDefaultSharedPreferences(context),
																getString(R.string.key_effects_presetreverb),
																getResources().getBoolean(R.bool.def_effects_presetreverb)
														)
										);
							}
						}
				);
	}

	private void updatePresetReverbPreset()
	{
		setAudioEffect
				(
						new IPlayServiceInterface()
						{
							public void run(
									Context context,
									final JPlayService playService)
							{
								playService.setPresetReverbPreset
										(
												(short) JPreferencesHelper.getIntFromPreferences
														(
																PreferenceManager.getDefaultSharedPreferences(context),
																getString(R.string.key_effects_presetreverb_preset),
																getResources().getInteger(R.integer.def_effects_presetreverb_preset)
														)
										);
							}
						}
				);
	}

	private void updateEqualizer()
	{
		setAudioEffect
				(
						new IPlayServiceInterface()
						{
							public void run(
									Context context,
									final JPlayService playService)
							{
								playService.enableEqualizer
										(
												JPreferencesHelper.getBooleanFromPreferences
														(
																PreferenceManager.getDefaultSharedPreferences(context),
																getString(R.string.key_effects_equalizer),
																getResources().getBoolean(R.bool.def_effects_equalizer)
														)
										);
							}
						}
				);
	}

	private void updateEqualizerPreset()
	{
	}

	/**
	 * The stored level array is read under a single key and passed to the service as is.
	 */
	private void updateEqualizerLevels()
	{
		setAudioEffect
				(
						new IPlayServiceInterface()
						{
							public void run(
									Context context,
									final JPlayService playService)
							{
								playService.setEqualizerLevels
										(
												JPreferencesHelper.getIntArrayFromPreferences
														(
																PreferenceManager.getDefaultSharedPreferences(context),
																getString(R.string.key_effects_equalizer_levels)
														)
										);
							}
						}
				);
	}
}
