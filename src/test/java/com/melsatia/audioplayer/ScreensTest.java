/*
 * Robolectric tests that drive the equalizer screen, the settings screen and the ad frame through
 * the running app, and call the androidlib helpers (file pickers, progress dialog, spinner, file
 * I/O, invokeLater) directly. Before each test, a fresh temporary folder is handed to JHost as
 * storage. Screens are reached the way a user reaches them, by clicking in MainActivity and
 * building the activity from the intent it started. Results are checked in three places: the
 * views, the latest dialog or toast, and the default SharedPreferences the screens write to. Some
 * tests switch off market and ad flags on the static JBuyApplication config, and tearDown switches
 * them back on.
 */
package com.melsatia.audioplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.melsatia.androidbuylib.JBuyApplication;
import com.melsatia.androidlib.JFileHelper;
import com.melsatia.androidlib.JFileSelectHelper;
import com.melsatia.androidlib.JInvokeLaterHelper;
import com.melsatia.androidlib.JPreferencesHelper;
import com.melsatia.androidlib.JProgressDialog;
import com.melsatia.androidlib.NotifySpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

/** Equalizer, settings, ads frame and the androidlib library calls. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	/**
	 * A new empty folder for each test; exported files such as AudioPlayer/mine.eff and created
	 * folders land under its root.
	 */
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();
	private Context m_app;
	/**
	 * The default preferences store, where the screens write the values these tests read back.
	 */
	private SharedPreferences m_pref;

	@Before
	public void setUp()
	{
		m_app = RuntimeEnvironment.getApplication();
		m_pref = PreferenceManager.getDefaultSharedPreferences(m_app);
		// Must run before any launch so the activities see this test's folder rather than the
		// previous test's.
		JHost.setUp(m_folder.getRoot());
	}

	@After
	public void tearDown()
	{
		// Undoes marketTemplateFollowsTheStoreFlag and adsFrameStatesAndRotation, so a later test
		// still sees the market entries and the ad frame.
		JBuyApplication.getConfig().setHasAndroidMarket(true);
		JBuyApplication.getConfig().setHasAd(true);
	}

	/**
	 * Settles first so a dialog posted by the last click is already shown; it returns the most
	 * recent dialog, so each call after a new dialog opens sees that new one.
	 */
	private static AlertDialog dialog()
	{
		JHost.settle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Both dialog() calls return the same prompt, because nothing opens between them; the closing
	 * settle lets the OK handler's posted work finish before the caller asserts.
	 */
	private static void typeAndOk(String value)
	{
		((EditText) dialog().findViewById(R.id.name)).setText(value);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JHost.settle();
	}

	private static String text(android.app.Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Launches a fresh MainActivity on each call and builds the equalizer from the intent that
	 * main's button started, so the screen gets the same extras as in the app.
	 */
	private EqualizerActivity equalizer()
	{
		final MainActivity main = JHost.launch(null).get();
		main.findViewById(R.id.equalizer).performClick();
		return Robolectric.buildActivity(EqualizerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void equalizerBandsStrengthsAndPresets() throws Exception
	{
		EqualizerActivity activity = equalizer();
		final LinearLayout bands = (LinearLayout) activity.findViewById(R.id.eq);
		assertTrue(bands.getChildCount() > 0);
		assertTrue(((TextView) bands.getChildAt(0).findViewById(R.id.eqfreq)).getText().toString().endsWith("Hz"));
		assertEquals("50.0 %", text(activity, R.id.bassboost_strength));
		assertEquals("Normal \u2193", text(activity, R.id.effect_preset));
		activity.findViewById(R.id.effect_preset).performClick();
		// Item 3 of the preset list opens the name prompt for a new preset; the first name, Music,
		// is already in the list, so only a toast follows.
		shadowOf(dialog()).clickOnItem(3);
		typeAndOk("Music");
		assertEquals(activity.getString(R.string.notify_effectpreset_exists, "Music"), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.effect_preset).performClick();
		shadowOf(dialog()).clickOnItem(3);
		typeAndOk("Live");
		assertEquals("Live \u2193", text(activity, R.id.effect_preset));
		shadowOf(activity).clickMenuItem(R.id.menu_rename_effectpreset);
		typeAndOk("Stage");
		// The renamed preset replaces Live in place at the end of the pipe-joined list.
		assertEquals("Normal|Music|Speech|Stage", m_pref.getString(m_app.getString(R.string.key_effects_effect_presets), ""));
		shadowOf(activity).clickMenuItem(R.id.menu_export_effectpreset);
		typeAndOk("mine");
		final File export = new File(m_folder.getRoot(), "AudioPlayer/mine.eff");
		assertEquals(activity.getString(R.string.notify_export_effects_ok, export.getPath()), ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(R.id.menu_delete_effectpreset);
		// Confirms the delete prompt; afterwards the selection falls back to Speech, the entry
		// before the deleted one.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JHost.settle();
		assertEquals("Normal|Music|Speech", m_pref.getString(m_app.getString(R.string.key_effects_effect_presets), ""));
		assertEquals("Speech \u2193", text(activity, R.id.effect_preset));
		shadowOf(activity).clickMenuItem(R.id.menu_import_effectpreset);
		// Item 0 is the file just exported; the preset comes back under its stored name Stage, not
		// under the file name mine.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("Normal|Music|Speech|Stage", m_pref.getString(m_app.getString(R.string.key_effects_effect_presets), ""));
		assertEquals(activity.getString(R.string.notify_import_effects_ok, export.getPath()), ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.menu_info);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains(activity.getString(R.string.email)));
	}

	@Test
	public void builtInEqualizerPresetMovesTheBands()
	{
		final EqualizerActivity activity = equalizer();
		// The equalizer is switched on before choosing a built-in preset.
		activity.findViewById(R.id.enable_eq).performClick();
		activity.findViewById(R.id.eq_preset).performClick();
		shadowOf(dialog()).clickOnItem(1);
		JHost.settle();
		assertEquals("Bass \u2193", text(activity, R.id.eq_preset));
		final View band = ((LinearLayout) activity.findViewById(R.id.eq)).getChildAt(0);
		// The slider counts from -1500, so the band level 600, shown as 6.0 dB, reads 600 + 1500 =
		// 2100.
		assertEquals(600 + 1500, ((SeekBar) band.findViewById(R.id.eqslider)).getProgress());
		assertEquals("6.0 dB", ((TextView) band.findViewById(R.id.eqlevel)).getText().toString());
		assertEquals(1, m_pref.getInt(m_app.getString(R.string.key_effects_equalizer_preset), 0));
		// each effect setting bound the idle service briefly, and every such binding is released
		assertTrue(shadowOf((android.app.Application) m_app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void effectPresetStringSetsEveryEffect()
	{
		m_pref.edit().putString(m_app.getString(R.string.key_effects_effect_presets), "Normal|Rock")
				.putString(String.format(m_app.getString(R.string.key_effects_effect_preset_template), "Rock"), "1|100|-200|300|2|1|700|0|300").commit();
		EqualizerActivity.setEffectFromPreset(m_app, "Rock");
		assertEquals("Rock", EqualizerActivity.getEffectPresetName(m_app));
		assertArrayEquals(new int[] { 100, -200, 300 }, JPreferencesHelper.getIntArrayFromPreferences(m_pref, m_app.getString(R.string.key_effects_equalizer_levels)));
		assertTrue(m_pref.getBoolean(m_app.getString(R.string.key_effects_equalizer), false));
		assertEquals(2, m_pref.getInt(m_app.getString(R.string.key_effects_equalizer_preset), 0));
		assertEquals(700, m_pref.getInt(m_app.getString(R.string.key_effects_bassboost_strength), 0));
		assertFalse(m_pref.getBoolean(m_app.getString(R.string.key_effects_virtualizer), true));
		// the screen applies a stored preset of its own band count
		m_pref.edit().putInt(m_app.getString(R.string.key_effects_apk_version), 1).putInt(m_app.getString(R.string.key_effects_effect_preset), 5).commit();
		final EqualizerActivity activity = equalizer();
		// Rock and its bass boost 700 come from the strings stored above, not from the name list
		// order.
		assertEquals("Rock \u2193", text(activity, R.id.effect_preset));
		assertEquals(700, ((SeekBar) activity.findViewById(R.id.bassboost_slider)).getProgress());
		// a preset stored with more bands than the screen has sliders still lines up its other fields
		m_pref.edit().putString(String.format(m_app.getString(R.string.key_effects_effect_preset_template), "Rock"), "1|0|0|0|0|0|0|0|2|1|600|0|300").commit();
		// 13 fields minus the 6 that follow the on flag and the levels leaves 7 band levels, so
		// 600 is still read as the bass boost.
		assertEquals(600, ((SeekBar) equalizer().findViewById(R.id.bassboost_slider)).getProgress());
	}

	/**
	 * Opens settings from MainActivity's menu, so the activity is built from the intent the app
	 * itself sends.
	 */
	private SettingsActivity settings()
	{
		final MainActivity main = JHost.launch(null).get();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@SuppressWarnings("deprecation")
	private static Preference pref(SettingsActivity activity, int key)
	{
		return activity.findPreference(activity.getString(key));
	}

	/**
	 * Calls the preference's click listener directly instead of performing a view click, so the
	 * preference must have a listener set; settling runs whatever the listener posted.
	 */
	@SuppressWarnings("deprecation")
	private static void click(SettingsActivity activity, int key)
	{
		final Preference preference = pref(activity, key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		JHost.settle();
	}

	@Test
	public void settingsScreen()
	{
		final SettingsActivity activity = settings();
		for (int key : new int[] { R.string.key_playlist_ext, R.string.key_sound_ext, R.string.key_free_browse, R.string.key_play_savestate,
				R.string.key_play_notify, R.string.key_play_useseamless, R.string.key_view_quickmenu, R.string.key_title_text_size })
			assertNotNull(pref(activity, key));
		assertTrue(((ListPreference) pref(activity, R.string.key_playlist_encoding)).getEntries().length > 5);
		// The boolean stored under flag is the wrong type for an int or long read, so both helpers
		// return the given default, 3 and 4L.
		m_pref.edit().putBoolean("flag", true).commit();
		assertEquals(3, JPreferencesHelper.getIntFromPreferences(m_pref, "flag", 3));
		assertEquals(4L, JPreferencesHelper.getLongFromPreferences(m_pref, "flag", 4L));
		assertEquals("5 seconds", pref(activity, R.string.key_seek_step1).getSummary().toString());
		// The seek step summary follows the stored value without reopening the screen: 5 seconds
		// by default, then 7 seconds after "7" is written.
		m_pref.edit().putString(m_app.getString(R.string.key_seek_step1), "7").commit();
		assertEquals("7 seconds", pref(activity, R.string.key_seek_step1).getSummary().toString());
		assertTrue(((EditTextPreference) pref(activity, R.string.key_play_mediavolume)).getDialogTitle().toString().startsWith("Media volume (0 to "));
		// With the default config, the buy and bluetooth categories are removed from the screen.
		assertNull(pref(activity, R.string.key_category_buy));
		assertNull(pref(activity, R.string.key_category_bluetooth));
		// This entry gets no click handler, unlike the other entries clicked below.
		assertNull(pref(activity, R.string.key_otherapps_audioplayer).getOnPreferenceClickListener());
		click(activity, R.string.key_otherapps_opendictionary);
		assertEquals(Uri.parse("market://details?id=com.melsatia.opendictionary"), shadowOf(activity).getNextStartedActivity().getData());
		click(activity, R.string.key_support_email);
		// The support mail is wrapped in a chooser intent, so the mail itself is read from
		// EXTRA_INTENT.
		final Intent chooser = shadowOf(activity).getNextStartedActivity();
		final Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Support request for Audio Player 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// From here on, Robolectric fails any start that no activity can handle, so the market
		// link finds no store and the screen shows its no-market dialog instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(activity, R.string.key_otherapps_smartdiary);
		assertEquals(activity.getString(R.string.error_no_market_android), shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void marketTemplateFollowsTheStoreFlag()
	{
		// With the Samsung store flag set, links use the samsungapps scheme instead of market.
		JBuyApplication.getConfig().setHasSamsungMarket(true);
		final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(activity, R.string.key_otherapps_guesslogic);
		assertEquals(Uri.parse("samsungapps://ProductDetail/com.melsatia.guesslogic"), shadowOf(activity).getNextStartedActivity().getData());
		JBuyApplication.getConfig().setHasSamsungMarket(false);
		JBuyApplication.getConfig().setHasAndroidMarket(false);
		// With both store flags off, the whole other-apps category is removed.
		assertNull(pref(Robolectric.buildActivity(SettingsActivity.class).setup().get(), R.string.key_otherapps));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void bluetoothDeviceChoiceWithTheHelper()
	{
		// Only after the helper is installed does the bluetooth device entry open a device list.
		JHost.installBluetoothHelper();
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		final android.bluetooth.BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("Speaker");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		final SettingsActivity activity = settings();
		click(activity, R.string.key_play_bluetooth_device);
		final AlertDialog devices = dialog();
		// The list shows each bonded device's name, while the chosen device is stored by its
		// address.
		assertEquals("Speaker", devices.getListView().getItemAtPosition(0).toString());
		shadowOf(devices).clickOnItem(0);
		assertEquals("00:11:22:33:44:55", m_pref.getString(m_app.getString(R.string.key_play_bluetooth_device), ""));
		shadowOf(adapter).setEnabled(false);
		click(activity, R.string.key_play_bluetooth_device);
		// With the adapter off, a toast replaces the device list.
		assertEquals(activity.getString(R.string.notify_bluetooth_select_off), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adsFrameStatesAndRotation()
	{
		final MainActivity main = JHost.launch(null).get();
		// At launch the ad frame is shown with the app's own banner, and the network AdView stays
		// hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ads).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.adview).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.myadview).getVisibility());
		// Every AdView load answers with onAdFailedToLoad later on the main looper, so counting
		// failures counts the requests that reached the view; this listener replaces the one
		// MainActivity set.
		final int[] requests = { 0 };
		((AdView) main.findViewById(R.id.adview)).setAdListener(new AdListener()
		{
			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				requests[0]++;
			}
		});
		// With M the rotation modulo, 2M calls to loadAd hand only one or two requests to the
		// AdView, as the assertion below checks.
		for (int i = 0; i < 2 * m_app.getResources().getInteger(R.integer.const_admob_rotate_modulo); i++)
			main.loadAd();
		JHost.settle();
		assertTrue(requests[0] >= 1 && requests[0] <= 2);
		JBuyApplication.getConfig().setHasAd(false);
		// A VIEW intent for a file in the test folder opens the tags screen; with ads off, that
		// screen hides its ad frame.
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(m_folder.getRoot(), "x.mp3")));
		final ID3Activity tags = Robolectric.buildActivity(ID3Activity.class, intent).setup().get();
		assertEquals(View.GONE, tags.findViewById(R.id.ads).getVisibility());
	}

	@Test
	public void fileSelectPickers() throws Exception
	{
		final File root = m_folder.getRoot();
		// Two small sound files give the picker rows to list; a.mp3 sits at row 1 and b.mp3 at row
		// 2.
		JTestFiles.sound(new File(root, "a.mp3"), 100);
		JTestFiles.sound(new File(root, "b.mp3"), 100);
		final MainActivity activity = JHost.launch(null).get();
		final ArrayList<Object> picked = new ArrayList<Object>();
		final JFileSelectHelper.JActionAdapter action = new JFileSelectHelper.JActionAdapter()
		{
			@Override
			public void selectAction(Context context, File selectedFile, Object userData)
			{
				picked.add(selectedFile);
			}

			@Override
			public void selectAction(Context context, File[] selectedFiles, Object userData)
			{
				Collections.addAll(picked, (Object[]) selectedFiles);
			}
		};
		JFileSelectHelper.selectSingleFile(activity, root, 0, action, null, true);
		final AlertDialog single = dialog();
		assertEquals(root.getAbsolutePath(), shadowOf(single).getTitle().toString());
		final View row = single.getListView().getAdapter().getView(1, null, single.getListView());
		// Row 1 shows a.mp3 with its size in the second text line.
		assertEquals("1.6 kB", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		shadowOf(single).clickOnItem(1);
		assertEquals(new File(root, "a.mp3"), picked.remove(0));
		// In multi-select, clicks only toggle rows; the files are handed over when OK is pressed,
		// here both mp3 files.
		JFileSelectHelper.selectMultipleFile(activity, root, action);
		shadowOf(dialog()).clickOnItem(1);
		shadowOf(dialog()).clickOnItem(2);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JHost.settle();
		assertEquals(2, picked.size());
		picked.clear();
		final ArrayList<String> errors = new ArrayList<String>();
		final JFileSelectHelper.JErrorAdapter errorHandler = new JFileSelectHelper.JErrorAdapter()
		{
			@Override
			public void createFolderError(Context context, String folderName, Object userData)
			{
				errors.add("error " + folderName);
			}

			@Override
			public void folderExists(Context context, String folderName, Object userData)
			{
				errors.add("exists " + folderName);
			}
		};
		final File gone = m_folder.newFolder("gone");
		// Runs twice with the same name: the first pass creates the folder, and the second reports
		// folderExists.
		for (String name : new String[] { "new", "new" })
		{
			JFileSelectHelper.selectFolder(activity, root, R.string.caption_foldername, action, errorHandler);
			// The last row of the folder list opens the prompt for a new folder name.
			shadowOf(dialog()).clickOnItem(dialog().getListView().getCount() - 1);
			typeAndOk(name);
		}
		JFileSelectHelper.selectFolder(activity, gone, R.string.caption_foldername, action, errorHandler);
		shadowOf(dialog()).clickOnItem(dialog().getListView().getCount() - 1);
		// The parent is removed while the prompt is open, so creating x inside it fails with
		// createFolderError.
		gone.delete();
		typeAndOk("x");
		assertTrue(new File(root, "new").isDirectory());
		// Errors arrive in the order the cases ran: exists first, then the failed create.
		assertEquals("exists " + new File(root, "new").getPath(), errors.get(0));
		assertEquals("error " + new File(gone, "x").getPath(), errors.get(1));
	}

	@Test
	public void progressSpinnerFilesAndInvokeLater() throws Exception
	{
		final MainActivity activity = JHost.launch(null).get();
		final JProgressDialog progress = new JProgressDialog(activity, R.drawable.ic_launcher);
		final boolean[] dismissed = { false };
		progress.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				dismissed[0] = true;
			}
		});
		progress.show();
		progress.setMessage("Working");
		progress.setProgress(0.5f);
		// The fraction is scaled by 100000, so 0.5 sets the bar to 50000.
		assertEquals(50000, ((ProgressBar) progress.findViewById(R.id.prog)).getProgress());
		progress.setIsWaitDialog();
		assertEquals(View.VISIBLE, progress.findViewById(R.id.prog_indeterminate).getVisibility());
		// While the dialog is shown, the activity's orientation is locked; after dismiss and a
		// settle it is unspecified again, and the dismiss listener has run.
		assertTrue(activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		progress.dismiss();
		JHost.settle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		assertTrue(dismissed[0]);

		final NotifySpinner spinner = new NotifySpinner(activity);
		spinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		final int[] selected = { 0 };
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				selected[0]++;
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		// The second setSelection repeats position 1, yet the listener still fires.
		spinner.setSelection(1);
		JHost.settle();
		final int before = selected[0];
		spinner.setSelection(1);
		JHost.settle();
		assertTrue(selected[0] > before);

		final File source = JTestFiles.text(new File(m_folder.getRoot(), "in.txt"), "data", StandardCharsets.US_ASCII);
		final String target = new File(m_folder.getRoot(), "deep/er/out.txt").getPath();
		// The target's folders deep/er do not exist yet, and the copy still succeeds.
		assertTrue(JFileHelper.copyFile(source.getPath(), target, 2));
		assertEquals("data", new String(JFileHelper.getDataFromFile(target, 3), StandardCharsets.US_ASCII));
		// The write replaces the file's contents rather than appending, so only "new" is read
		// back.
		assertTrue(JFileHelper.setDataInFile(target, "new".getBytes(StandardCharsets.US_ASCII)));
		assertEquals("new", new String(JFileHelper.getDataFromFile(target, 3), StandardCharsets.US_ASCII));

		final boolean[] ran = { false };
		JInvokeLaterHelper.invokeLater(new Runnable()
		{
			public void run()
			{
				ran[0] = true;
			}
		});
		// The runnable is posted rather than run inline, so it has not run until the looper
		// settles.
		assertFalse(ran[0]);
		JHost.settle();
		assertTrue(ran[0]);
	}
}
