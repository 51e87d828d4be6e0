/*
 * Drives playback end to end under Robolectric. Each test launches MainActivity through JHost on a
 * three-track m3u of one-minute files, then presses views or sends system events. It runs queued
 * work with JHost.settle or moves the clock with JHost.advance, then checks the checkboxes, text
 * fields and the bound JPlayService. Some checks read private JPlayService fields by reflection,
 * such as its Equalizer, whose band layout comes from JHostEqualizer. Preferences that change
 * behaviour are committed before launch.
 */
package com.melsatia.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsatia.androidlib.JPreferencesHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/** Playback through MainActivity's controls and the bound JPlayService. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest
{
	/**
	 * Length of each test track; JTestFiles.sound turns it into a file the host counts as one
	 * minute, which the total display shows as 01:00.
	 */
	private static final int TRACK_MS = 60000;

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();
	private File m_list;
	private Context m_app;

	@Before
	public void setUp() throws Exception
	{
		m_app = RuntimeEnvironment.getApplication();
		JHost.setUp(m_folder.getRoot());
		for (String name : new String[] { "a.mp3", "b.mp3", "c.mp3" })
			JTestFiles.sound(new File(m_folder.getRoot(), name), TRACK_MS);
		// Entries are plain names resolved against the playlist's folder, so all three point at
		// the files just written.
		m_list = JTestFiles.text(new File(m_folder.getRoot(), "list.m3u"), "a.mp3\nb.mp3\nc.mp3\n", StandardCharsets.US_ASCII);
	}

	private static boolean checked(MainActivity activity, int id)
	{
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	private static String text(MainActivity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(MainActivity activity, int id)
	{
		activity.findViewById(id).performClick();
		// Settling after each click lets the clicked action finish before the test reads the
		// screen.
		JHost.settle();
	}

	@Test
	public void playPauseResumeStop()
	{
		final MainActivity activity = JHost.launch(m_list).get();
		assertTrue(checked(activity, R.id.play));
		assertTrue(activity.m_playService.isPlaying());
		assertEquals("01:00", text(activity, R.id.total));
		click(activity, R.id.pause);
		assertTrue(checked(activity, R.id.pause));
		assertFalse(checked(activity, R.id.play));
		click(activity, R.id.pause);
		assertTrue(checked(activity, R.id.play));
		click(activity, R.id.stop);
		// Stopping leaves the activity with no service reference, the play box unchecked and the
		// stop button disabled.
		assertNull(activity.m_playService);
		assertFalse(checked(activity, R.id.play));
		assertFalse(activity.findViewById(R.id.stop).isEnabled());
	}

	@Test
	public void nextPreviousAndSeekStep()
	{
		final MainActivity activity = JHost.launch(m_list).get();
		click(activity, R.id.nexttrack);
		assertEquals("2 / 3", text(activity, R.id.track));
		assertEquals(1, activity.m_playService.getPlayIndex());
		click(activity, R.id.prevtrack);
		assertEquals("1 / 3", text(activity, R.id.track));
		final int start = activity.m_playService.getCurrentPosition();
		// for2 moves 30 s forward and back1 then moves 5 s back; the 100 ms tolerance absorbs time
		// that passes while settling.
		click(activity, R.id.for2);
		assertEquals(start + 30000, activity.m_playService.getCurrentPosition(), 100);
		click(activity, R.id.back1);
		assertEquals(start + 25000, activity.m_playService.getCurrentPosition(), 100);
	}

	@Test
	public void trackEndMovesOnAndListEndFinishesOrWraps()
	{
		final MainActivity activity = JHost.launch(m_list).get();
		final JPlayService service = activity.m_playService;
		// Just past the track's length, the player moves on to the next entry by itself.
		JHost.advance(TRACK_MS + 100);
		assertEquals("2 / 3", text(activity, R.id.track));
		click(activity, R.id.nexttrack);
		JHost.advance(TRACK_MS + 100);
		// At the end of the last track without loop, playback stops and the activity drops its
		// service.
		assertFalse(service.isPlaying());
		assertNull(activity.m_playService);
		activity.findViewById(R.id.play).performClick();
		JHost.settle();
		// With loop on, the end of the list starts over at track 1 instead of stopping.
		click(activity, R.id.loop);
		assertTrue(activity.m_playService.getLoop());
		JHost.advance(TRACK_MS + 100);
		assertEquals("1 / 3", text(activity, R.id.track));
		assertTrue(activity.m_playService.isPlaying());
	}

	@Test
	public void unplayableTrackIsToldAndSkipped() throws Exception
	{
		final File list = JTestFiles.text(new File(m_folder.getRoot(), "broken.m3u"), "gone.mp3\nb.mp3\n", StandardCharsets.US_ASCII);
		final MainActivity activity = JHost.launch(list).get();
		// The missing first entry produces the error toast carrying its full path, and playback
		// carries on with the second of two entries.
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.notify_playerror, new File(m_folder.getRoot(), "gone.mp3").getPath())));
		assertEquals("2 / 2", text(activity, R.id.track));
		assertTrue(activity.m_playService.isPlaying());
	}

	@Test
	public void callPausesAndResumes()
	{
		final MainActivity activity = JHost.launch(m_list).get();
		final TelephonyManager telephony = (TelephonyManager) m_app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses playback and the idle state resumes it; each change needs settling
		// before the checkboxes update.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		JHost.settle();
		assertTrue(checked(activity, R.id.pause));
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		JHost.settle();
		assertTrue(checked(activity, R.id.play));
	}

	@Test
	public void notificationWhilePlaying()
	{
		final MainActivity activity = JHost.launch(m_list).get();
		final NotificationManager manager = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification is shown while playing, and stopping removes it.
		assertEquals(1, manager.getActiveNotifications().length);
		click(activity, R.id.stop);
		assertEquals(0, manager.getActiveNotifications().length);
	}

	@Test
	public void bluetoothDeviceDisconnectingPausesAndConnectingResumes()
	{
		final String address = "00:11:22:33:44:55";
		// The stored address matches the device in the broadcasts below, and the Bluetooth option
		// is switched on.
		PreferenceManager.getDefaultSharedPreferences(m_app).edit().putBoolean(m_app.getString(R.string.key_play_bluetooth_on), true)
				.putString(m_app.getString(R.string.key_play_bluetooth_device), address).commit();
		JHost.installBluetoothHelper();
		final MainActivity activity = JHost.launch(m_list).get();
		final BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		// Disconnecting that device pauses playback; connecting it again resumes it.
		m_app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		JHost.settle();
		assertTrue(checked(activity, R.id.pause));
		m_app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		JHost.settle();
		assertTrue(checked(activity, R.id.play));
	}

	/** The equalizer screen, opened from the player while the list plays. */
	private EqualizerActivity equalizerOverThePlayingList()
	{
		final ActivityController<MainActivity> main = JHost.launch(m_list);
		// onEqualizer starts the equalizer screen. The main screen is then paused, the started
		// intent is taken from its shadow, and the EqualizerActivity is built from that intent.
		main.get().onEqualizer(null);
		main.pause();
		final Intent intent = shadowOf(main.get()).getNextStartedActivity();
		final EqualizerActivity equalizer = Robolectric.buildActivity(EqualizerActivity.class, intent).setup().get();
		JHost.settle();
		return equalizer;
	}

	@Test
	public void equalizerSwitchReachesThePlayingService() throws Exception
	{
		final EqualizerActivity equalizer = equalizerOverThePlayingList();
		// The service's Equalizer starts disabled, and the switch on the equalizer screen enables
		// it in the playing service.
		assertFalse(((Equalizer) serviceField("m_equalizer")).getEnabled());
		equalizer.findViewById(R.id.enable_eq).performClick();
		JHost.settle();
		assertTrue(((Equalizer) serviceField("m_equalizer")).getEnabled());
	}

	@Test
	public void equalizerBandReachesThePlayingService() throws Exception
	{
		final EqualizerActivity equalizer = equalizerOverThePlayingList();
		equalizer.findViewById(R.id.enable_eq).performClick();
		// Child 0 is the first band, labelled from the 60000 mHz centre frequency that
		// JHostEqualizer reports.
		final View band = ((LinearLayout) equalizer.findViewById(R.id.eq)).getChildAt(0);
		assertEquals("60 Hz", ((TextView) band.findViewById(R.id.eqfreq)).getText().toString());
		// One right-key step on the slider is expected to give 150 millibel, shown as 1.5 dB,
		// stored first in the level preference array and set on band 0 of the service's Equalizer.
		band.findViewById(R.id.eqslider).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		JHost.settle();
		assertEquals("1.5 dB", ((TextView) band.findViewById(R.id.eqlevel)).getText().toString());
		assertEquals(150, JPreferencesHelper.getIntArrayFromPreferences(PreferenceManager.getDefaultSharedPreferences(m_app), m_app.getString(R.string.key_effects_equalizer_levels))[0]);
		assertEquals(150, ((Equalizer) serviceField("m_equalizer")).getBandLevel((short) 0));
	}

	@Test
	public void whilePlayingSettings() throws Exception
	{
		// Seamless play, keep-screen-on and a media volume of 5 are committed before launch.
		PreferenceManager.getDefaultSharedPreferences(m_app).edit().putBoolean(m_app.getString(R.string.key_play_useseamless), true)
				.putBoolean(m_app.getString(R.string.key_play_keepon), true).putBoolean(m_app.getString(R.string.key_play_setmediavolume), true)
				.putString(m_app.getString(R.string.key_play_mediavolume), "5").commit();
		final MainActivity activity = JHost.launch(m_list).get();
		assertEquals(5, ((AudioManager) m_app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(activity.findViewById(R.id.scroll).getKeepScreenOn());
		// 1500 ms before the end, a next player already exists; 1600 ms later the track has
		// changed to 2 and playback continues.
		JHost.advance(TRACK_MS - 1500);
		assertNotNull(serviceField("m_nextPlayer"));
		JHost.advance(1600);
		assertEquals("2 / 3", text(activity, R.id.track));
		assertTrue(checked(activity, R.id.play));
		click(activity, R.id.pause);
		// Keep-screen-on follows playback and is cleared when paused.
		assertFalse(activity.findViewById(R.id.scroll).getKeepScreenOn());
	}

	@Test
	public void mediaKeysAndVolumeBar()
	{
		final MainActivity activity = JHost.launch(m_list).get();
		// onKeyDown is called directly with media keys: next moves to track 2, and play-pause then
		// pauses.
		activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_NEXT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
		JHost.settle();
		assertEquals("2 / 3", text(activity, R.id.track));
		activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		JHost.settle();
		assertTrue(checked(activity, R.id.pause));
		final SeekBar volume = (SeekBar) activity.findViewById(R.id.vol);
		// The listener is called directly with fromUser set to true. Half the bar is expected to
		// give a service volume near 0.164 rather than 0.5, so the bar does not map linearly onto
		// the volume.
		shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, volume.getMax() / 2, true);
		assertEquals(0.164, activity.m_playService.getVolume(), 0.01);
	}

	/** A field of the playing service, such as its Equalizer on the player's audio session. */
	private static Object serviceField(String name) throws Exception
	{
		// getDeclaredField finds fields declared by JPlayService itself; setAccessible lets a
		// private one be read on the object JHost.service() returns.
		final Field field = JPlayService.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(JHost.service());
	}
}
