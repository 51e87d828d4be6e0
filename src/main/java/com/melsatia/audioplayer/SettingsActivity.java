/*
 * Settings screen of the audio player, built on a preference XML. It fills in values that are only
 * known at runtime. The playlist-encoding list gets the JVM's charsets, the media-volume dialog
 * gets the stream's volume range, and the three seek-step summaries get the stored values. The
 * summaries are refreshed whenever one of those preferences changes. The Bluetooth service is
 * started in onCreate and stopped in onDestroy. When the Bluetooth category is kept, tapping the
 * device entry sends an ordered broadcast asking for the device list. It then shows the returned
 * names in a single-choice dialog and stores the chosen device's address.
 */
package com.melsatia.audioplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.melsatia.androidbuylib.BaseSettingsAdActivity;
import com.melsatia.androidbuylib.JBuyApplication;
import com.melsatia.androidlib.JPreferencesHelper;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.SortedMap;

final public class SettingsActivity extends BaseSettingsAdActivity {
	@Override
	public String getAppName() {
		return getString(R.string.app_name);
	}
	
	@Override
	public String getEmail() {
		return getString(R.string.def_support_email);
	}
	
	@Override
	public void onDestroy() {
		// Matches the startBluetoothService call in onCreate, so the service runs only while this
		// screen exists.
		JPlayService.stopBluetoothService(this);
		
		super.onDestroy();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		JPlayService.startBluetoothService(this);
		
		addPreferencesFromResource(R.xml.settings);
		
		init();
		
		Preference p = findPreference(getString(R.string.key_playlist_encoding));
		if (p != null) {
			// The charset names are the sorted keys of availableCharsets. They serve as both the
			// visible entries and the stored values, so the stored encoding is a charset name.
			final SortedMap<String,Charset> charsetList = Charset.availableCharsets();
			String[] charsets = charsetList.keySet().toArray(new String[0]);
			
			((ListPreference)p).setEntries(charsets);
			((ListPreference)p).setEntryValues(charsets);
		}
		
		// Sets the initial summaries, and onSharedPreferenceChanged keeps them current afterwards.
		updateSeekSummaryText(1);
		updateSeekSummaryText(2);
		updateSeekSummaryText(3);
		
		EditTextPreference etp = (EditTextPreference)findPreference(getString(R.string.key_play_mediavolume));
		if (etp != null) {
			AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			int minVol = 0;
			// The minimum is fixed at 0 and the maximum comes from the music stream. The dialog
			// title shows this range, for example 0 to 15.
			int maxVol = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			
			etp.setDialogTitle(String.format(getString(R.string.settings_play_mediavolume_title), minVol, maxVol));
		}
		
		// Without the Bluetooth helper's user flag, the whole Bluetooth category is removed.
		if (!JBuyApplication.getConfig().getUser(MainActivity.BLUETOOTH_INDEX)) {
			removePreference(R.string.key_category_bluetooth);
		}
		else {
			Preference pref = findPreference(getString(R.string.key_category_bluetooth));
			if (pref != null) {
				PreferenceScreen prefBluetoothDevice = (PreferenceScreen)((PreferenceCategory)pref).findPreference(getString(R.string.key_play_bluetooth_device));
				if (prefBluetoothDevice != null) {
					final Activity activity = this;
					prefBluetoothDevice.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// The request is sent as an ordered broadcast with the list flag. The
							// receiver passed below runs last and reads the result extras that
							// earlier receivers filled in.
							Intent intent = new Intent(BluetoothDefines.ACTION_CMD);
							intent.putExtra(BluetoothDefines.LIST_KEY, true);
							sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
								@Override
								public void onReceive(Context context, Intent intent) {
									try {
										if (intent != null) {
											// Passing false means no empty extras bundle is
											// created. When no receiver set any extras, b is null
											// and nothing happens.
											Bundle b = getResultExtras(false);
											if (b != null) {
												// The address and name lists are used as parallel
												// arrays. Index i of the names picks index i of the
												// addresses.
												if (b.containsKey(BluetoothDefines.DEVICES_ADDR_KEY) && b.containsKey(BluetoothDefines.DEVICES_NAME_KEY)) {
													final ArrayList<String> deviceListAddr = b.getStringArrayList(BluetoothDefines.DEVICES_ADDR_KEY);
													final ArrayList<String> deviceListName = b.getStringArrayList(BluetoothDefines.DEVICES_NAME_KEY);
													
													AlertDialog.Builder ab = new AlertDialog.Builder(activity);
													ab.setTitle(activity.getString(R.string.settings_play_bluetooth_device_title));
													// -1 leaves no choice preselected. The saved address
													// is matched against the address list to find its
													// position.
													int selPos = -1;
													String selDev = JPreferencesHelper.getStringFromPreferences(PreferenceManager.getDefaultSharedPreferences(activity), getString(R.string.key_play_bluetooth_device), "");
													if (selDev.length() > 0 && !deviceListAddr.isEmpty()) {
														for (int i = 0; i < deviceListAddr.size(); i++) {
															if (deviceListAddr.get(i).equals(selDev)) {
																selPos = i;
																break;
															}
														}
													}
													ab.setSingleChoiceItems(deviceListName.toArray(new String[deviceListName.size()]), selPos, new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															// The device's address is stored, not its name, and
															// it is what the preselection above matches on.
															JPreferencesHelper.setStringToPreferences(PreferenceManager.getDefaultSharedPreferences(activity), getString(R.string.key_play_bluetooth_device), deviceListAddr.get(which));
															
															try { dialog.dismiss(); } catch (Exception e) {}
														}
													});
													AlertDialog ad = ab.create();
													// The dialog can be dismissed by touching outside
													// it, which leaves the stored device unchanged.
													ad.setCanceledOnTouchOutside(true);
													ad.show();
												}
												else {
													// When no device lists came back and the state flag
													// is false, a toast is shown. A missing state key
													// shows nothing.
													if (b.containsKey(BluetoothDefines.STATE_KEY) && !b.getBoolean(BluetoothDefines.STATE_KEY)) {
														Toast.makeText(context, getString(R.string.notify_bluetooth_select_off), Toast.LENGTH_LONG).show();
													}
												}
											}
										}
									}
									catch (Exception e) {}
								}
							}, null, Activity.RESULT_CANCELED, null, null);
							// Returning true marks the click as handled, so the preference opens
							// no screen of its own.
							return true;
						}
					});
				}
			}
		}
	}
	
	@Override
	protected void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The three keys are checked one by one, and any other changed key causes no update.
		if (key.equals(getString(R.string.key_seek_step1))) {
			updateSeekSummaryText(1);
		}
		if (key.equals(getString(R.string.key_seek_step2))) {
			updateSeekSummaryText(2);
		}
		if (key.equals(getString(R.string.key_seek_step3))) {
			updateSeekSummaryText(3);
		}
	}
	
	/**
	 * Maps nSeek 1, 2 or 3 to its preference key, default integer and summary template. Any other
	 * value leaves the ids at 0, and the guard below then skips the update.
	 */
	private void updateSeekSummaryText(int nSeek) {
		int nStepKey = 0;
		int nDefResId = 0;
		int nStringSummaryResId = 0;
		
		switch (nSeek) {
			case 1:
				nStepKey = R.string.key_seek_step1;
				nDefResId = R.integer.def_seek_step1;
				nStringSummaryResId = R.string.settings_seek_step1_summary;
				break;
			case 2:
				nStepKey = R.string.key_seek_step2;
				nDefResId = R.integer.def_seek_step2;
				nStringSummaryResId = R.string.settings_seek_step2_summary;
				break;
			case 3:
				nStepKey = R.string.key_seek_step3;
				nDefResId = R.integer.def_seek_step3;
				nStringSummaryResId = R.string.settings_seek_step3_summary;
				break;
		}
		if (nStepKey > 0 && nDefResId > 0 && nStringSummaryResId > 0) {
			Preference p = findPreference(getString(nStepKey));
			if (p != null) {
				// When no value is stored, the resource default is used. That value is formatted
				// into the summary template, so a stored 10 shows as that template with 10.
				int nVal = JPreferencesHelper.getIntFromPreferences(PreferenceManager.getDefaultSharedPreferences(this), getString(nStepKey), getResources().getInteger(nDefResId));
				p.setSummary(String.format(getString(nStringSummaryResId), nVal));
			}
		}
	}
}
