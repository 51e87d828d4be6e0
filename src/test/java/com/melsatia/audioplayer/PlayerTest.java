/*
 * Runs the player screen's menus, dialogs and tag screens the way a user would, starting each test
 * from a MainActivity launched by JHost on a temporary music folder. The dialog helpers settle and
 * then act on the latest AlertDialog, so a test reads as a sequence of steps: open something, pick
 * a row by its label, type a name, press OK. Results are checked on screen texts, toasts, the
 * activity title, the service's playlist and files written to disk.
 */
package com.melsatia.audioplayer;

import static com.melsatia.audioplayer.JTestFiles.textFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The player screen's jobs, run as a user runs them from the start. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest
{
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();
	private File m_root;
	private File m_list;

	@Before
	public void setUp() throws Exception
	{
		m_root = m_folder.getRoot();
		JHost.setUp(m_root);
		// The first track's tag holds title, album and year but no artist frame; the screen later
		// shows Band, the part of the file name before the dash.
		JTestFiles.id3v2(new File(m_root, "music/Band - Song.mp3"), 3, textFrame(3, "TIT2", "Tagged"), textFrame(3, "TALB", "Album"),
				textFrame(3, "TYER", "2001"));
		JTestFiles.sound(new File(m_root, "music/Other - Piece.mp3"), 2000);
		JTestFiles.sound(new File(m_root, "music/c.mp3"), 2000);
		// The playlist is UTF-8 with a byte order mark and CRLF line ends, and the encoding toast
		// later names UTF-8.
		m_list = JTestFiles.text(new File(m_root, "music/list.m3u"), "Band - Song.mp3\r\nOther - Piece.mp3\r\nc.mp3\r\n", StandardCharsets.UTF_8,
				(byte) 0xEF, (byte) 0xBB, (byte) 0xBF);
	}

	private static String text(android.app.Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog()
	{
		// Settling first lets a click's dialog open before it is fetched.
		JHost.settle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks the browser row that shows the name. */
	private static void pick(String name)
	{
		final AlertDialog dialog = dialog();
		// Rows are matched by their exact text; a missing row fails the test with its name.
		for (int i = 0; i < dialog.getListView().getCount(); i++)
			if (dialog.getListView().getItemAtPosition(i).toString().equals(name))
			{
				shadowOf(dialog).clickOnItem(i);
				JHost.settle();
				return;
			}
		throw new AssertionError(name + " not listed");
	}

	private static void type(String value)
	{
		final AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.name)).setText(value);
	}

	private static void ok()
	{
		// OK is pressed on whatever dialog is the latest after settling.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JHost.settle();
	}

	private static void menu(MainActivity activity, int id)
	{
		shadowOf(activity).clickMenuItem(id);
		JHost.settle();
	}

	@Test
	public void openPlaylistThroughTheBrowser()
	{
		final MainActivity activity = JHost.launch(null).get();
		activity.findViewById(R.id.load).performClick();
		// At the starting folder, the first row is not the parent entry; going into music and back
		// up checks that the parent row works.
		assertFalse(dialog().getListView().getItemAtPosition(0).toString().equals(activity.getString(R.string.fileselect_parent)));
		pick("music");
		pick(activity.getString(R.string.fileselect_parent));
		pick("music");
		pick("list.m3u");
		// Loading reports the detected encoding in a toast, and the title is the playlist's name
		// without its extension.
		assertEquals(activity.getString(R.string.notify_encoding, StandardCharsets.UTF_8.displayName()), ShadowToast.getTextOfLatestToast());
		assertEquals("1 / 3", text(activity, R.id.track));
		assertEquals("list", activity.getTitle().toString());
		assertEquals("Band", text(activity, R.id.artist));
		assertEquals("Tagged", text(activity, R.id.title));
		// Album and year share the first line, joined by a comma.
		assertEquals("Album, 2001\n ", text(activity, R.id.albumcomment));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.id3).getVisibility());
	}

	@Test
	public void playlistThatIncludesItselfIsStopped() throws Exception
	{
		final File self = JTestFiles.text(new File(m_root, "music/self.m3u"), "c.mp3\nself.m3u\n", StandardCharsets.US_ASCII);
		final MainActivity activity = JHost.launch(self).get();
		// A playlist that lists itself ends in the nested-playlist-too-deep toast.
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.notify_nested_playlist_too_deep)));
	}

	@Test
	public void addRemoveAndShuffle()
	{
		final ActivityController<MainActivity> controller = JHost.launch(new File(m_root, "music/c.mp3"));
		final MainActivity activity = controller.get();
		assertEquals("1 / 1", text(activity, R.id.track));
		// Two files are picked in the browser before OK, so the list grows from one track to
		// three.
		menu(activity, R.id.menu_add);
		pick("music");
		pick("Band - Song.mp3");
		pick("Other - Piece.mp3");
		ok();
		assertEquals("1 / 3", text(activity, R.id.track));
		menu(activity, R.id.menu_shuffle);
		// Shuffle keeps the current track, c.mp3, at the head of the list.
		assertEquals(new File(m_root, "music/c.mp3").getPath(), activity.m_playService.getPlayList().get(0));
		// Remove drops the current track, c.mp3, leaving two.
		menu(activity, R.id.menu_remove);
		assertEquals("1 / 2", text(activity, R.id.track));
		assertFalse(activity.m_playService.getPlayList().contains(new File(m_root, "music/c.mp3").getPath()));
		// back from another screen, the file the player was opened with is not loaded again
		controller.pause().stop().restart().start().resume();
		JHost.settle();
		assertEquals("1 / 2", text(activity, R.id.track));
	}

	@Test
	public void savePlaylistIntoANewFolder() throws Exception
	{
		final MainActivity activity = JHost.launch(m_list).get();
		menu(activity, R.id.menu_save);
		// Two OKs follow the folder name before the playlist name is typed, and the saved file
		// lands in the new lists folder.
		pick(activity.getString(R.string.fileselect_newfolder));
		type("lists");
		ok();
		ok();
		type("bad/name");
		// A slash in the name keeps OK disabled.
		assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		type("mine");
		ok();
		final File saved = new File(m_root, "lists/mine.m3u");
		assertEquals(activity.getString(R.string.notify_playlist_saved, saved.getPath()), ShadowToast.getTextOfLatestToast());
		final ArrayList<String> lines = new ArrayList<String>(Files.readAllLines(saved.toPath()));
		assertTrue(lines.get(0).startsWith("#EXTM3U"));
		// Saved entries are relative to the new folder, so each one climbs one level and goes into
		// music.
		assertEquals(Arrays.asList("../music/Band - Song.mp3", "../music/Other - Piece.mp3", "../music/c.mp3"), lines.subList(lines.size() - 3, lines.size()));
	}

	@Test
	public void trackNumberFromTheTrackDisplay()
	{
		final MainActivity activity = JHost.launch(m_list).get();
		activity.findViewById(R.id.track).performClick();
		type("4");
		// The list has three tracks, so 4 leaves OK disabled while 3 is accepted.
		assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		type("3");
		ok();
		assertEquals("3 / 3", text(activity, R.id.track));
	}

	@Test
	public void historyReopensAPlaylistAtItsTrack() throws Exception
	{
		final File other = JTestFiles.text(new File(m_root, "music/other.m3u"), "c.mp3\n", StandardCharsets.US_ASCII);
		final MainActivity activity = JHost.launch(m_list).get();
		// Moving to track 2 before loading other.m3u records that position for list.m3u in the
		// history.
		activity.findViewById(R.id.nexttrack).performClick();
		JHost.settle();
		activity.findViewById(R.id.load).performClick();
		pick("music");
		pick("other.m3u");
		assertTrue(activity.findViewById(R.id.history).isEnabled());
		activity.findViewById(R.id.history).performClick();
		// There are two entries: index 1 is list.m3u, behind the newer other.m3u. Choosing it
		// reopens that list at track 2 with its title.
		assertEquals(2, dialog().getListView().getCount());
		shadowOf(dialog()).clickOnItem(1);
		JHost.settle();
		assertEquals("2 / 3", text(activity, R.id.track));
		assertEquals("list", activity.getTitle().toString());
	}

	@Test
	public void stateIsSavedOnQuitAndRestoredPaused()
	{
		final ActivityController<MainActivity> first = JHost.launch(m_list);
		first.get().findViewById(R.id.nexttrack).performClick();
		first.get().findViewById(R.id.loop).performClick();
		// After a second of play, quitting saves the track, the loop state and the position.
		JHost.advance(1000);
		first.get().findViewById(R.id.quit).performClick();
		JHost.settle();
		first.pause().stop().destroy();
		// Launching with no file restores the saved state, paused.
		final MainActivity activity = JHost.launch(null).get();
		assertEquals("2 / 3", text(activity, R.id.track));
		assertTrue(((android.widget.CheckBox) activity.findViewById(R.id.pause)).isChecked());
		assertTrue(((android.widget.CheckBox) activity.findViewById(R.id.loop)).isChecked());
		// the position bar's last refresh less the 300 ms pre-roll
		final int position = activity.m_playService.getCurrentPosition();
		assertTrue(position > 300 && position <= 700);
	}

	@Test
	public void infoAndQuit()
	{
		final ActivityController<MainActivity> controller = JHost.launch(m_list);
		final MainActivity activity = controller.get();
		menu(activity, R.id.menu_info);
		final String message = shadowOf(dialog()).getMessage().toString();
		// The info dialog names the app, 1.0 and the contact string resource.
		assertTrue(message.contains("Audio Player") && message.contains("1.0") && message.contains(activity.getString(R.string.email)));
		activity.findViewById(R.id.quit).performClick();
		JHost.settle();
		assertTrue(activity.isFinishing());
		// Quitting finishes the activity and stops JPlayService.
		assertEquals(new Intent(activity, JPlayService.class).getComponent(), shadowOf(activity).getNextStoppedService().getComponent());
	}

	@Test
	public void tagScreensOpenFromTheTagIcon() throws Exception
	{
		// Builds an Ogg file at 44.1 kHz with a lower-case title key and a FLAC file at 48 kHz
		// with 480000 samples.
		final File ogg = JTestFiles.ogg(new File(m_root, "a.ogg"), 44100, 2, 128000, "Xiph", "title=Low");
		final File flac = JTestFiles.flac(new File(m_root, "a.flac"), 48000, 2, 16, 480000, "ref", "ARTIST=Flac");
		assertEquals("Tagged", text(tagScreen(new File(m_root, "music/Band - Song.mp3"), ID3Activity.class), R.id.id3_title));
		final LinearLayout oggFields = (LinearLayout) tagScreen(ogg, OggActivity.class).findViewById(R.id.fields);
		assertEquals("Low", text(oggFields.getChildAt(0), R.id.value));
		// Row 2 is the format line, with the nominal bitrate of 128000 shown as 128 kbit/s.
		assertEquals("44.1 kHz, 2 channels, 128 kbit/s", text(oggFields.getChildAt(2), R.id.value));
		final LinearLayout flacFields = (LinearLayout) tagScreen(flac, FlacActivity.class).findViewById(R.id.fields);
		assertEquals("Flac", text(flacFields.getChildAt(0), R.id.value));
		assertEquals("ref", text(flacFields.getChildAt(1), R.id.value));
		// The FLAC rows show the artist, then the vendor, then the stream info.
		assertEquals("48.0 kHz, 2 channels, 16 bit, 480000 samples", text(flacFields.getChildAt(2), R.id.value));
	}

	private static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private android.app.Activity tagScreen(File file, Class<? extends android.app.Activity> expected)
	{
		// The tag icon must be visible for the file, and clicking it must start the expected
		// screen class, which is then built from the captured intent.
		final MainActivity activity = JHost.launch(file).get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.id3).getVisibility());
		activity.findViewById(R.id.id3).performClick();
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}
}
