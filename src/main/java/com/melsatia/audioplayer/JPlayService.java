package com.melsatia.audioplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.melsatia.androidlib.JPathHelper;
import com.melsatia.androidlib.JPreferencesHelper;
import com.melsatia.androidlib.LocalBinder;

import java.util.ArrayList;

/**
 * Playback service: plays the play list with MediaPlayer, keeps the audio effects on the player's
 * audio session, and reports to the bound activity through the Handler given to setHandler.
 */
public final class JPlayService
		extends Service
		implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	/** finish: the end of the list was reached without loop. */
	public enum State
	{
		/**
		 * undefined only until the first state change; stop follows stop() or repeated errors.
		 */
		undefined, prepare, play, pause, stop, finish
	}

	/** Handler messages: toast text, total time in ms, controls, play index, State, time display. */
	static final int MSG_TOAST = 1;
	static final int MSG_TOTALTIME = 2;
	static final int MSG_CONTROLS = 3;
	static final int MSG_INDEX = 4;
	static final int MSG_STATE = 5;
	static final int MSG_DISPLAY = 6;
	/**
	 * Milliseconds between display messages while a track plays.
	 */
	private static final int DISPLAY_INTERVAL = 250;
	private static final int NOTIFY_ID = 1;
	private static final String NOTIFY_CHANNEL = "play";
	/** The action on which the Bluetooth helper reports devices connecting and disconnecting. */
	private static final String ACTION_BLUETOOTH_STATE = "com.melsatia.audioplayer.BLUETOOTH_STATE";

	/** Read in onCreate: a service created in test mode starts no notification or listener. */
	private static boolean s_bTestMode = false;

	/**
	 * Copied in onCreate, so a later setTestMode leaves a running service as it is.
	 */
	private boolean m_bTestMode = false;
	/**
	 * Runs the display updates and the delayed prepare of the next track on the main thread.
	 */
	private final Handler m_timer = new Handler(Looper.getMainLooper());
	private Handler m_handler = null;
	private ArrayList<String> m_playList = new ArrayList<String>();
	private int m_playIndex = 0;
	private int m_stepUpDirection = 1;
	private boolean m_bLoop = false;
	private float m_volume = 1f;
	private State m_state = State.undefined;
	private MediaPlayer m_player = null;
	/** Prepared ahead for a seamless change, playing track m_nextIndex. */
	private MediaPlayer m_nextPlayer = null;
	/**
	 * Meaningful only while m_nextPlayer is not null.
	 */
	private int m_nextIndex = -1;
	/** Position to take once prepared; a negative one means pause there. */
	private int m_startPos = 0;
	/**
	 * Failures in a row; a successful prepare resets it.
	 */
	private int m_errorCount = 0;
	private BassBoost m_bassBoost = null;
	private Virtualizer m_virtualizer = null;
	private PresetReverb m_presetReverb = null;
	private Equalizer m_equalizer = null;
	private boolean m_bBassBoost = false;
	private boolean m_bVirtualizer = false;
	private boolean m_bPresetReverb = false;
	private boolean m_bEqualizer = false;
	private short m_bassBoostStrength = 0;
	private short m_virtualizerStrength = 0;
	private short m_presetReverbPreset = 0;
	/**
	 * Null leaves the equalizer bands as they are.
	 */
	private int[] m_equalizerLevels = null;
	private PhoneStateListener m_callListener = null;
	/**
	 * Set only when a call paused the track, so the call's end resumes only that pause.
	 */
	private boolean m_bPausedByCall = false;
	private BroadcastReceiver m_bluetoothReceiver = null;

	private final Runnable m_displayUpdate = new Runnable()
	{
		public void run()
		{
			send(MSG_DISPLAY, null);
			// Reschedules itself only while playing; setState starts it again.
			if (m_state == State.play)
				m_timer.postDelayed(this, DISPLAY_INTERVAL);
		}
	};

	private final Runnable m_prepareNext = new Runnable()
	{
		public void run()
		{
			prepareNext();
		}
	};

	public static void setTestMode(
			boolean bTestMode)
	{
		s_bTestMode = bTestMode;
	}

	public static void startBluetoothService(
			Context context)
	{
		sendBluetoothCommand(context, "start");
	}

	public static void stopBluetoothService(
			Context context)
	{
		sendBluetoothCommand(context, "stop");
	}

	private static void sendBluetoothCommand(
			Context context,
			String cmd)
	{
		final Intent intent = new Intent(BluetoothDefines.ACTION_CMD);
		intent.putExtra(BluetoothDefines.SERVICE_KEY, context.getPackageName());
		intent.putExtra(BluetoothDefines.CMD_KEY, cmd);
		intent.putExtra(BluetoothDefines.RETURN_KEY, ACTION_BLUETOOTH_STATE);
		context.sendBroadcast(intent);
	}

	/**
	 * Prepares a player on the file without blocking the caller; its duration in ms reaches the
	 * handler as msg.obj Integer, and the player is released.
	 */
	public static void getTotalTime(
			String file,
			final Handler handler)
	{
		final MediaPlayer player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			public void onPrepared(
					MediaPlayer mp)
			{
				// The handler may be null; the player is released either way.
				if (handler != null)
					handler.sendMessage(handler.obtainMessage(MSG_TOTALTIME, Integer.valueOf(mp.getDuration())));
				mp.release();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			public boolean onError(
					MediaPlayer mp,
					int what,
					int extra)
			{
				mp.release();
				// True marks the error handled, so no completion callback follows.
				return true;
			}
		});
		try
		{
			player.setDataSource(file);
			player.prepareAsync();
		}
		catch (Exception e)
		{
			// A failed setDataSource or prepareAsync brings no callback, so the player is released
			// here.
			player.release();
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		m_bTestMode = s_bTestMode;
		if (!m_bTestMode)
		{
			updateCallListener();
			m_bluetoothReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(
						Context context,
						Intent intent)
				{
					onBluetoothState(intent);
				}
			};
			final IntentFilter filter = new IntentFilter(ACTION_BLUETOOTH_STATE);
			// From API 33 the export flag can be given; the receiver is exported because the
			// Bluetooth helper, another package, sends this action.
			if (Build.VERSION.SDK_INT >= 33)
				registerReceiver(m_bluetoothReceiver, filter, Context.RECEIVER_EXPORTED);
			else
				registerReceiver(m_bluetoothReceiver, filter);
		}
	}

	@Override
	public IBinder onBind(
			Intent intent)
	{
		return new LocalBinder<JPlayService>(this);
	}

	@Override
	public void onDestroy()
	{
		// Releases both players and the effects; no controls refresh, as nothing is left to show
		// them.
		stop(true, false);
		listenCalls(false);
		if (m_bluetoothReceiver != null)
			unregisterReceiver(m_bluetoothReceiver);
		m_bluetoothReceiver = null;
		super.onDestroy();
	}

	public void setHandler(
			Handler handler)
	{
		m_handler = handler;
	}

	/** Sends total time, play index, state, controls and display to the handler. */
	public void requestUpdate()
	{
		// Only a prepared player has a duration.
		send(MSG_TOTALTIME, Integer.valueOf(isPlaying() ? m_player.getDuration() : 0));
		send(MSG_INDEX, Integer.valueOf(m_playIndex));
		send(MSG_STATE, m_state);
		send(MSG_CONTROLS, null);
		send(MSG_DISPLAY, null);
	}

	/** A track is playing or paused. */
	public boolean isPlaying()
	{
		return m_state == State.play || m_state == State.pause;
	}

	public ArrayList<String> getPlayList()
	{
		// A copy, so the caller can't change the service's list.
		return new ArrayList<String>(m_playList);
	}

	public int getPlayIndex()
	{
		return m_playIndex;
	}

	public boolean getLoop()
	{
		return m_bLoop;
	}

	public void setLoop(
			boolean bLoop)
	{
		m_bLoop = bLoop;
	}

	public float getVolume()
	{
		return m_volume;
	}

	/** The factor 0..1 for both channels. */
	public void setVolume(
			float volume)
	{
		m_volume = volume;
		if (m_player != null)
			m_player.setVolume(volume, volume);
		if (m_nextPlayer != null)
			m_nextPlayer.setVolume(volume, volume);
	}

	/** The list is copied, so the caller's list stays its own. */
	public void set(
			ArrayList<String> playList)
	{
		m_playList = new ArrayList<String>(playList);
		// A next track prepared from the old list may no longer be the right one.
		releaseNextPlayer();
	}

	public void add(
			ArrayList<String> files)
	{
		m_playList.addAll(files);
	}

	public void add(
			String file)
	{
		m_playList.add(file);
	}

	public void remove(
			int index)
	{
		if (index >= 0 && index < m_playList.size())
		{
			m_playList.remove(index);
			// Keeps the index on the same track when an entry before it goes.
			if (index < m_playIndex)
				m_playIndex--;
			releaseNextPlayer();
		}
	}

	/** While a track is playing or paused, the new track plays. */
	public void setPlayIndex(
			int index)
	{
		if (index >= 0 && index < m_playList.size())
		{
			m_playIndex = index;
			send(MSG_INDEX, Integer.valueOf(index));
			if (isPlaying())
				open(0);
			else
				getTotalTime(m_playList.get(index), m_handler);
		}
	}

	/** +1 or -1: the way taken at a track's end. */
	public void setStepUpDirection(
			int direction)
	{
		// Any negative value counts as -1, zero and positive as +1.
		m_stepUpDirection = direction < 0 ? -1 : 1;
	}

	/**
	 * Plays the current track from pos ms; a negative pos seeks to -pos and pauses there. From
	 * pause it resumes.
	 */
	public void start(
			int pos)
	{
		// While playing or preparing nothing restarts; only the controls refresh.
		if (m_state == State.pause && m_player != null)
			resume();
		else if (m_state != State.play && m_state != State.prepare)
			open(pos);
		else
			send(MSG_CONTROLS, null);
	}

	/** Pauses a playing track and resumes a paused one. */
	public void pause()
	{
		if (m_state == State.play && m_player != null)
		{
			m_player.pause();
			setState(State.pause);
		}
		else if (m_state == State.pause && m_player != null)
			resume();
	}

	/**
	 * Stops the track. With bRelease the player and its effects are released, else the player is
	 * kept with its audio session for the next track. bSetChecked refreshes the controls.
	 */
	public void stop(
			boolean bRelease,
			boolean bSetChecked)
	{
		releaseNextPlayer();
		if (m_player != null)
		{
			if (bRelease)
				releasePlayer();
			else
				m_player.reset();
		}
		// A stop must not be undone when a call ends.
		m_bPausedByCall = false;
		setState(State.stop, bSetChecked);
	}

	public void seekTo(
			int pos)
	{
		if (isPlaying() && m_player != null)
		{
			m_player.seekTo(pos);
			// The position changed, so the time to prepare the next track changes too.
			scheduleNext();
			send(MSG_DISPLAY, null);
		}
	}

	/** Moves by delta ms within 0..duration. */
	public void seekDelta(
			int delta)
	{
		if (isPlaying() && m_player != null)
			seekTo(Math.max(0, Math.min(m_player.getDuration(), m_player.getCurrentPosition() + delta)));
	}

	public int getCurrentPosition()
	{
		return isPlaying() && m_player != null ? m_player.getCurrentPosition() : 0;
	}

	public void enableBassBoost(
			boolean bEnable)
	{
		m_bBassBoost = bEnable;
		applyEffects();
	}

	public void setBassBoostStrength(
			short strength)
	{
		m_bassBoostStrength = strength;
		applyEffects();
	}

	public void enableVirtualizer(
			boolean bEnable)
	{
		m_bVirtualizer = bEnable;
		applyEffects();
	}

	public void setVirtualizerStrength(
			short strength)
	{
		m_virtualizerStrength = strength;
		applyEffects();
	}

	public void enablePresetReverb(
			boolean bEnable)
	{
		m_bPresetReverb = bEnable;
		applyEffects();
	}

	public void setPresetReverbPreset(
			short preset)
	{
		m_presetReverbPreset = preset;
		applyEffects();
	}

	public void enableEqualizer(
			boolean bEnable)
	{
		m_bEqualizer = bEnable;
		applyEffects();
	}

	/** Levels in millibel, one per band; extra values are left out. */
	public void setEqualizerLevels(
			int[] levels)
	{
		m_equalizerLevels = levels;
		applyEffects();
	}

	/** Listens for calls while the pause-on-call setting is on. */
	public void updateCallListener()
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		listenCalls(!m_bTestMode && JPreferencesHelper.getBooleanFromPreferences
				(
						pref,
						getString(R.string.key_play_pauseoncall),
						getResources().getBoolean(R.bool.def_play_pauseoncall)
				));
	}

	/** Ringing or off-hook pauses a playing track; idle resumes the track it paused. */
	private void listenCalls(
			boolean bListen)
	{
		final TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony == null)
			return;
		if (bListen && m_callListener == null)
		{
			m_callListener = new PhoneStateListener()
			{
				@Override
				public void onCallStateChanged(
						int callState,
						String number)
				{
					if (callState == TelephonyManager.CALL_STATE_IDLE)
					{
						// A pause made by the user stays when the call ends.
						if (m_bPausedByCall && m_state == State.pause)
							resume();
						m_bPausedByCall = false;
					}
					else if (m_state == State.play)
					{
						pause();
						m_bPausedByCall = true;
					}
				}
			};
			telephony.listen(m_callListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		else if (!bListen && m_callListener != null)
		{
			telephony.listen(m_callListener, PhoneStateListener.LISTEN_NONE);
			m_callListener = null;
		}
	}

	/** The chosen device connecting resumes a paused track, disconnecting pauses a playing one. */
	private void onBluetoothState(
			Intent intent)
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		final String device = JPreferencesHelper.getStringFromPreferences
				(
						pref,
						getString(R.string.key_play_bluetooth_device),
						getString(R.string.def_play_bluetooth_device)
				);
		// Only the device address chosen in the settings counts, and only while the setting is on.
		if (JPreferencesHelper.getBooleanFromPreferences(pref, getString(R.string.key_play_bluetooth_on), getResources().getBoolean(R.bool.def_play_bluetooth_on)) &&
				device.equals(intent.getStringExtra(BluetoothDefines.DEVICE_ADDR_KEY)))
		{
			final boolean bConnected = intent.getBooleanExtra(BluetoothDefines.STATE_KEY, false);
			// pause() toggles: on connect it resumes a paused track, on disconnect it pauses a
			// playing one.
			if (bConnected ? m_state == State.pause : m_state == State.play)
				pause();
		}
	}

	public void onPrepared(
			MediaPlayer mp)
	{
		if (mp == m_nextPlayer)
		{
			// The prepared next player is chained to the current one so it starts at its end
			// without a gap; state stays as it is.
			m_player.setNextMediaPlayer(mp);
			return;
		}
		// Callbacks of players no longer current are ignored.
		if (mp != m_player)
			return;
		m_errorCount = 0;
		send(MSG_TOTALTIME, Integer.valueOf(mp.getDuration()));
		// A negative start position seeks to its absolute value and stays paused there, e.g.
		// -30000 pauses at 30 s.
		if (m_startPos != 0)
			mp.seekTo(Math.abs(m_startPos));
		if (m_startPos < 0)
			setState(State.pause);
		else
		{
			mp.start();
			setState(State.play);
		}
	}

	/** At a track's end the prepared next player follows without a gap, else the next track opens. */
	public void onCompletion(
			MediaPlayer mp)
	{
		// Only the current player's end moves on.
		if (mp != m_player)
			return;
		if (m_nextPlayer != null)
		{
			// The chained player usually started on its own; it is started here only if not.
			m_player.release();
			m_player = m_nextPlayer;
			m_nextPlayer = null;
			m_playIndex = m_nextIndex;
			if (!m_player.isPlaying())
				m_player.start();
			send(MSG_INDEX, Integer.valueOf(m_playIndex));
			send(MSG_TOTALTIME, Integer.valueOf(m_player.getDuration()));
			setState(State.play);
		}
		else
			playNext();
	}

	public boolean onError(
			MediaPlayer mp,
			int what,
			int extra)
	{
		// A failing next player only loses the seamless change; the current track goes on.
		if (mp == m_nextPlayer)
			releaseNextPlayer();
		else
			playError();
		return true;
	}

	/** The next track in the step direction, wrapping round with loop; -1 at the list's end. */
	private int getNextIndex()
	{
		int next = m_playIndex + m_stepUpDirection;
		if (next < 0 || next >= m_playList.size())
			next = !m_bLoop || m_playList.isEmpty() ? -1 : (m_stepUpDirection > 0 ? 0 : m_playList.size() - 1);
		return next;
	}

	private void playNext()
	{
		final int next = getNextIndex();
		if (next < 0)
		{
			releasePlayer();
			setState(State.finish);
		}
		else
		{
			m_playIndex = next;
			send(MSG_INDEX, Integer.valueOf(next));
			open(0);
		}
	}

	/** Tells which file can't be played and goes on with the next track, unless every track failed. */
	private void playError()
	{
		send(MSG_TOAST, String.format(getString(R.string.notify_playerror), m_playList.get(m_playIndex)));
		// After as many failures in a row as there are tracks playback stops, so a list where
		// nothing plays can't cycle forever with loop.
		if (++m_errorCount < m_playList.size())
			playNext();
		else
		{
			// Reset so the next start gets a full round of tries.
			m_errorCount = 0;
			stop(false, true);
		}
	}

	/** Opens the current track; once prepared it plays from m_startPos (onPrepared). */
	private void open(
			int pos)
	{
		// A next track prepared for the old index is dropped before the track changes.
		releaseNextPlayer();
		if (m_playIndex < 0 || m_playIndex >= m_playList.size())
			return;
		try
		{
			if (m_player == null)
			{
				m_player = createPlayer();
				// The effects are made once, with the first player; later players share its audio
				// session.
				initEffects(m_player);
			}
			else
				m_player.reset();
			// Set before preparing, as onPrepared reads it.
			m_startPos = pos;
			m_player.setDataSource(m_playList.get(m_playIndex));
			attachReverb(m_player);
			setState(State.prepare);
			m_player.prepareAsync();
		}
		catch (Exception e)
		{
			playError();
		}
	}

	private MediaPlayer createPlayer()
	{
		final MediaPlayer player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setVolume(m_volume, m_volume);
		if (m_player != null)
			player.setAudioSessionId(m_player.getAudioSessionId());
		return player;
	}

	/** Sends the player's output to the reverb; valid once the player has its data source. */
	private void attachReverb(
			MediaPlayer player)
	{
		if (m_presetReverb != null)
		{
			player.attachAuxEffect(m_presetReverb.getId());
			// Full send level to the reverb.
			player.setAuxEffectSendLevel(1f);
		}
	}

	/** Prepares the next track when the seamless setting is on. */
	private void scheduleNext()
	{
		// At most one prepare is pending.
		m_timer.removeCallbacks(m_prepareNext);
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (m_state == State.play && m_player != null &&
				JPreferencesHelper.getBooleanFromPreferences(pref, getString(R.string.key_play_useseamless), getResources().getBoolean(R.bool.def_play_useseamless)))
		{
			final int prepareTime = JPreferencesHelper.getIntFromPreferences
					(
							pref,
							getString(R.string.key_play_preparenext_time),
							getResources().getInteger(R.integer.def_play_preparenext_time)
					);
			// Prepares prepareTime ms before the end, e.g. duration 200000, position 50000,
			// prepareTime 10000 waits 140000 ms; past that point it runs at once.
			m_timer.postDelayed(m_prepareNext, Math.max(0, m_player.getDuration() - m_player.getCurrentPosition() - prepareTime));
		}
	}

	private void prepareNext()
	{
		final int next = getNextIndex();
		// Nothing at the list's end, when a next player already exists, or without a current
		// player.
		if (next < 0 || m_nextPlayer != null || m_player == null)
			return;
		try
		{
			m_nextIndex = next;
			m_nextPlayer = createPlayer();
			m_nextPlayer.setDataSource(m_playList.get(next));
			attachReverb(m_nextPlayer);
			m_nextPlayer.prepareAsync();
		}
		catch (Exception e)
		{
			releaseNextPlayer();
		}
	}

	private void releaseNextPlayer()
	{
		m_timer.removeCallbacks(m_prepareNext);
		if (m_nextPlayer != null)
		{
			if (m_player != null)
				m_player.setNextMediaPlayer(null);
			m_nextPlayer.release();
			m_nextPlayer = null;
		}
	}

	private void releasePlayer()
	{
		releaseNextPlayer();
		releaseEffects();
		if (m_player != null)
			m_player.release();
		m_player = null;
	}

	private void resume()
	{
		m_player.start();
		setState(State.play);
	}

	private void setState(
			State state)
	{
		setState(state, true);
	}

	private void setState(
			State state,
			boolean bControls)
	{
		m_state = state;
		send(MSG_STATE, state);
		if (bControls)
			send(MSG_CONTROLS, null);
		m_timer.removeCallbacks(m_displayUpdate);
		// One update now; it repeats only in play.
		m_displayUpdate.run();
		// Every state change reschedules the next track's prepare; scheduleNext posts it only in
		// play.
		scheduleNext();
		updateNotification();
	}

	private void send(
			int what,
			Object obj)
	{
		if (m_handler != null)
			m_handler.sendMessage(m_handler.obtainMessage(what, obj));
	}

	/** An ongoing notification while a track plays or pauses, when the setting is on. */
	private void updateNotification()
	{
		final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Cancelled in test mode, when stopped or finished, or with the setting off.
		if (m_bTestMode || !isPlaying() ||
				!JPreferencesHelper.getBooleanFromPreferences(pref, getString(R.string.key_play_notify), getResources().getBoolean(R.bool.def_play_notify)))
		{
			manager.cancel(NOTIFY_ID);
			return;
		}
		final Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26)
		{
			// From API 26 a notification needs a channel; creating an existing one again does no
			// harm.
			manager.createNotificationChannel(new NotificationChannel(NOTIFY_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, NOTIFY_CHANNEL);
		}
		else
			builder = new Notification.Builder(this);
		final String name = JPathHelper.getBaseFileName(m_playList.get(m_playIndex));
		final boolean bPlay = m_state == State.play;
		builder.setSmallIcon(bPlay ? R.drawable.ic_notify_play : R.drawable.ic_notify_pause)
				.setTicker(String.format(getString(R.string.play_notify_service_ticker), name))
				.setContentTitle(getString(R.string.play_notify_service_title))
				.setContentText(String.format(getString(R.string.play_notify_service_text), getString(bPlay ? R.string.play_notify_service_text_play : R.string.play_notify_service_text_pause), name))
				.setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
						PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0)));
		manager.notify(NOTIFY_ID, builder.build());
	}

	/** The effects sit on the player's audio session; the reverb, an auxiliary effect, on the output mix. */
	private void initEffects(
			MediaPlayer player)
	{
		final int session = player.getAudioSessionId();
		try
		{
			// Each effect is optional: where one can't be made its field stays null and the others
			// still work.
			m_equalizer = new Equalizer(0, session);
		}
		catch (Exception e)
		{
		}
		try
		{
			m_bassBoost = new BassBoost(0, session);
		}
		catch (Exception e)
		{
		}
		try
		{
			m_virtualizer = new Virtualizer(0, session);
		}
		catch (Exception e)
		{
		}
		try
		{
			// Session 0 is the output mix, where an auxiliary effect must sit.
			m_presetReverb = new PresetReverb(0, 0);
		}
		catch (Exception e)
		{
		}
		applyEffects();
	}

	private void applyEffects()
	{
		try
		{
			if (m_equalizer != null)
			{
				if (m_equalizerLevels != null)
					for (short i = 0; i < Math.min(m_equalizerLevels.length, m_equalizer.getNumberOfBands()); i++)
						m_equalizer.setBandLevel(i, (short) m_equalizerLevels[i]);
				m_equalizer.setEnabled(m_bEqualizer);
			}
		}
		catch (Exception e)
		{
		}
		try
		{
			if (m_bassBoost != null)
			{
				m_bassBoost.setStrength(m_bassBoostStrength);
				m_bassBoost.setEnabled(m_bBassBoost);
			}
		}
		catch (Exception e)
		{
		}
		try
		{
			if (m_virtualizer != null)
			{
				m_virtualizer.setStrength(m_virtualizerStrength);
				m_virtualizer.setEnabled(m_bVirtualizer);
			}
		}
		catch (Exception e)
		{
		}
		try
		{
			if (m_presetReverb != null)
			{
				m_presetReverb.setPreset(m_presetReverbPreset);
				m_presetReverb.setEnabled(m_bPresetReverb);
			}
		}
		catch (Exception e)
		{
		}
	}

	private void releaseEffects()
	{
		if (m_equalizer != null)
			m_equalizer.release();
		if (m_bassBoost != null)
			m_bassBoost.release();
		if (m_virtualizer != null)
			m_virtualizer.release();
		if (m_presetReverb != null)
			m_presetReverb.release();
		// Nulled so applyEffects does nothing afterwards and initEffects makes new ones.
		m_equalizer = null;
		m_bassBoost = null;
		m_virtualizer = null;
		m_presetReverb = null;
	}
}
