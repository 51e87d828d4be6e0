/*
 * Edits audio effect settings for the equalizer bands, bass boost and virtualizer, and manages
 * named effect presets, keeping everything in the default shared preferences; the Equalizer
 * instances created here are temporary and only read device data. onCreate probes the device
 * equalizer through a throwaway MediaPlayer session to build one slider row per band. onResume
 * reloads every control from preferences and then applies the selected effect preset. Each user
 * change writes its own preference key and also rewrites the selected preset's serialized string.
 * Presets are kept as a '|'-separated name list plus one string per name, can be created, renamed,
 * deleted, exported to XML property files and imported again, and two public static methods let
 * other code read or apply a preset without this screen.
 */
package com.melsatia.audioplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatia.androidbuylib.AdActivity;
import com.melsatia.androidlib.JMsgBoxHelper;
import com.melsatia.androidlib.JPathHelper;
import com.melsatia.androidlib.JPreferencesHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * Targets API level 9 because android.media.audiofx.Equalizer first exists there; the public
 * static entry points below repeat the same SDK check before touching preset data.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class EqualizerActivity
        extends AdActivity {
    
    /**
     * Keys and the header comment of the XML properties file written by doSaveEffects and read by
     * doLoadEffects; each preset's data is stored in that file under its preference key from
     * getEffectPresetKey, next to these fixed keys.
     */
    private static final String EXPORT_COMMENT = "AudioPlayer effect export";
    private static final String EXPORT_VERSION = "version";
    private static final String EXPORT_DATE = "date";
    private static final String EXPORT_PRESETS = "presets";
    private static final String EXPORT_PRESET = "preset";
    private static final String EXPORT_VERSION_NR = "1.0";
    /**
     * Exports go to this folder under the external storage root with this extension, and the
     * import dialog lists only files in that folder whose extension matches exactly.
     */
    private static final String EXPORTIMPORT_DIR = "AudioPlayer";
    private static final String EXPORTIMPORT_EXT = "eff";
    
    /**
     * Shared slider maximum for both strengths, shown in tenths of a percent, so 1000 displays as
     * 100.0 % and 500 as 50.0 %.
     */
    private static final int MAX_VIRTUALIZER = 1000;
    private static final int MAX_BASSBOOST = 1000;

    /**
     * Names of the device's built-in equalizer presets, read once in onCreate; stays null if
     * probing the equalizer fails, and then the preset picker does nothing.
     */
    private String[] m_equalizerPresetNames = null;
    /**
     * Index into m_equalizerPresetNames of the last applied built-in preset; it is also one field
     * of every serialized effect preset string.
     */
    private int m_equalizerPreset = 0;
    /**
     * Parallel arrays with one slider and two labels per device band; a slider's progress is the
     * band level minus m_minLevel, so progress 0 is the lowest level.
     */
    private SeekBar[] m_ctrl_seekBar = null;
    private TextView[] m_ctrl_freq = null;
    private TextView[] m_ctrl_level = null;
    private CheckBox m_ctrl_enableEqualizer = null;
    private TextView m_ctrl_equalizerPreset = null;
    /**
     * Band level range in millibels reported by the device; both stay 0 if probing fails.
     */
    private int m_minLevel = 0;
    private int m_maxLevel = 0;
    private CheckBox m_ctrl_enableBassBoost = null;
    private SeekBar m_ctrl_bassBoostBar = null;
    private TextView m_ctrl_bassBoostStrength = null;
    private CheckBox m_ctrl_enableVirtualizer = null;
    private SeekBar m_ctrl_virtualizerBar = null;
    private TextView m_ctrl_virtualizerStrength = null;
    private TextView m_ctrl_effectPreset = null;
    /**
     * Stored preset names plus one trailing entry holding the 'new preset' label, so real presets
     * occupy indices 0 to length-2 and length-1 means create a new one.
     */
    private String[] m_effectPresetNames = null;
    /**
     * Index of the selected effect preset in m_effectPresetNames, persisted under
     * key_effects_effect_preset.
     */
    private int m_effectPreset = 0;
    /**
     * Menu entries enabled only while more than one real preset exists; they are null until a menu
     * is created, and the update methods skip them while null.
     */
    private MenuItem m_removeMenuItem = null;
    private MenuItem m_renameMenuItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equalizer);
        
        try {
            // On the first run no version is stored, so the read returns the default 0 and the
            // default preset list and selected preset index are seeded. Any failure in this block,
            // such as the package lookup, is silently ignored.
            final int oldVersion = JPreferencesHelper.getIntFromPreferences(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.key_effects_apk_version), 0);
            if (oldVersion <= 0) {
                // Default für Effect Presets setzen
                JPreferencesHelper.setStringToPreferences(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.key_effects_effect_presets), getString(R.string.def_effects_effect_presets));

                JPreferencesHelper.setIntToPreferences(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.key_effects_effect_preset), getResources().getInteger(R.integer.def_effects_effect_preset));
            }

            // The current versionCode is recorded on every start, so the seeding above happens
            // only while no positive version has been stored.
            JPreferencesHelper.setIntToPreferences(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.key_effects_apk_version), getApplicationContext().getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
        }
        catch (Exception e) {
        }

        m_ctrl_enableBassBoost = (CheckBox)findViewById(R.id.enable_bassboost);
        m_ctrl_bassBoostBar = (SeekBar)findViewById(R.id.bassboost_slider);
        // Strength progress runs 0 to 1000 and is turned into a percentage label by
        // getBassBoostText.
        m_ctrl_bassBoostBar.setMax(MAX_BASSBOOST);
        m_ctrl_bassBoostStrength = (TextView)findViewById(R.id.bassboost_strength);

        m_ctrl_enableVirtualizer = (CheckBox)findViewById(R.id.enable_virtualizer);
        m_ctrl_virtualizerBar = (SeekBar)findViewById(R.id.virtualizer_slider);
        m_ctrl_virtualizerBar.setMax(MAX_VIRTUALIZER);
        m_ctrl_virtualizerStrength = (TextView)findViewById(R.id.virtualizer_strength);

        m_ctrl_enableEqualizer = (CheckBox)findViewById(R.id.enable_eq);
        m_ctrl_equalizerPreset = (TextView)findViewById(R.id.eq_preset);

        // A temporary MediaPlayer supplies an audio session id so an Equalizer can be created just
        // to read the band count, centre frequencies, level range and built-in preset names of
        // this device.
        MediaPlayer mediaPlayer = null;
        Equalizer equalizer = null;
        int anzahlEqBands = 0;
        int[] freq = null;
        int[] level = null;
        try {
            mediaPlayer = new MediaPlayer();
            int audioId = mediaPlayer.getAudioSessionId();
            // Create a new Equalizer at priority 0 with the audio session identifier
            equalizer = new Equalizer(0, audioId);

            anzahlEqBands = equalizer.getNumberOfBands();
            int anzahlPresets = equalizer.getNumberOfPresets();
            freq = new int[anzahlEqBands];
            level = new int[anzahlEqBands];

            // The range is kept in fields because every later conversion between slider progress
            // and millibels adds or subtracts m_minLevel.
            m_minLevel = equalizer.getBandLevelRange()[0];
            m_maxLevel = equalizer.getBandLevelRange()[1];
            // The loop counter is a short because the Equalizer getters take short band numbers.
            for (short i = 0; i < anzahlEqBands; i++) {
                freq[i] = equalizer.getCenterFreq(i);
                level[i] = equalizer.getBandLevel(i);
            }
            
            // Preset names are read by index; the picker shows them in this order and
            // setEqualizerPreset passes the same index to usePreset.
            m_equalizerPresetNames = new String[anzahlPresets];
            for (int i = 0; i < anzahlPresets; i++) {
                m_equalizerPresetNames[i] = equalizer.getPresetName((short)i);
            }
        }
        catch (Exception e) {
        }
        
        // When probing failed before the band count was read, the count stays 0, the arrays are
        // empty and no band rows are inflated, so the later loops over these arrays do nothing.
        m_ctrl_seekBar = new SeekBar[anzahlEqBands];
        m_ctrl_freq = new TextView[anzahlEqBands];
        m_ctrl_level = new TextView[anzahlEqBands];

        LinearLayout eqlayout = (LinearLayout)findViewById(R.id.eq);
        for (int i = 0; i < anzahlEqBands; i++) {
            // Each band gets its own inflated row, appended in band order, holding its slider,
            // frequency label and level label.
            View view = getLayoutInflater().inflate(R.layout.eqitem, null);
            eqlayout.addView(view);
            m_ctrl_seekBar[i] = (SeekBar)view.findViewById(R.id.eqslider);
            m_ctrl_freq[i] = (TextView)view.findViewById(R.id.eqfreq);
            m_ctrl_level[i] = (TextView)view.findViewById(R.id.eqlevel);

            // Centre frequencies are in milliHertz and are formatted by getFrequencyText.
            m_ctrl_freq[i].setText(getFrequencyText(freq[i]));
            // The slider spans the whole level range shifted to start at 0; e.g. a range of -1500
            // to 1500 gives a maximum of 3000, and a band level of 0 mB gives progress 1500.
            m_ctrl_seekBar[i].setMax(m_maxLevel - m_minLevel);
            m_ctrl_seekBar[i].setProgress(level[i] - m_minLevel);

            m_ctrl_level[i].setText(getLevelText(level[i]));

            // Final copy of the loop index so the listener updates the label of its own band.
            final int _i = i;
            m_ctrl_seekBar[i].setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The label follows every progress change, including programmatic ones
                        // from onResume, setEqualizerPreset or setEffectFromString, but only user
                        // drags are stored, so restoring values never writes them back
                        // mid-restore.
                        m_ctrl_level[_i].setText(getLevelText(m_minLevel + progress));
                        if (fromUser) {
                            storeEqualizerLevels(true);
                        }
                    }
                }
            );
        }
        
        // Both objects are released right after probing; the release methods return null so the
        // locals are cleared in the same statement.
        mediaPlayer = releaseMediaPlayer(mediaPlayer);
        equalizer = releaseEqualizer(equalizer);

        m_ctrl_bassBoostBar.setOnSeekBarChangeListener(
            new SeekBar.OnSeekBarChangeListener() {
                
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
                
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // As with the band sliders, only a user drag stores the strength and rewrites
                    // the selected effect preset.
                    m_ctrl_bassBoostStrength.setText(getBassBoostText(progress));
                    if (fromUser) {
                        storeBassBoostStrength(true);
                    }
                }
            }
        );

        m_ctrl_virtualizerBar.setOnSeekBarChangeListener(
            new SeekBar.OnSeekBarChangeListener() {
                
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
                
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Same pattern as the bass boost slider: the label always follows, storage
                    // only happens for user drags.
                    m_ctrl_virtualizerStrength.setText(getVirtualizerText(progress));
                    if (fromUser) {
                        storeVirtualizerStrength(true);
                    }
                }
            }
        );

        m_ctrl_effectPreset =  (TextView)findViewById(R.id.effect_preset);
        
        init(R.id.adview, R.id.myadview, R.id.ads);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every control is reloaded from preferences on each resume, so values changed elsewhere,
        // for example by setEffectFromPreset, appear when this screen returns to the front.
        m_equalizerPreset = JPreferencesHelper.getIntFromPreferences(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.key_effects_equalizer_preset), getResources().getInteger(R.integer.def_effects_equalizer_preset));
        updateEqualizerPresetDisplay();
        m_ctrl_enableEqualizer.setChecked(JPreferencesHelper.getBooleanFromPreferences(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.key_effects_equalizer), getResources().getBoolean(R.bool.def_effects_equalizer)));

        m_ctrl_bassBoostBar.setProgress(JPreferencesHelper.getIntFromPreferences(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.key_effects_bassboost_strength), getResources().getInteger(R.integer.def_effects_bassboost_strength)));
        m_ctrl_enableBassBoost.setChecked(JPreferencesHelper.getBooleanFromPreferences(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.key_effects_bassboost), getResources().getBoolean(R.bool.def_effects_bassboost)));
        // false only refreshes which controls are enabled; the preset string is not rewritten
        // while stored values are being restored.
        updateBassBoostEnabled(false);

        m_ctrl_virtualizerBar.setProgress(JPreferencesHelper.getIntFromPreferences(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.key_effects_virtualizer_strength), getResources().getInteger(R.integer.def_effects_virtualizer_strength)));
        m_ctrl_enableVirtualizer.setChecked(JPreferencesHelper.getBooleanFromPreferences(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.key_effects_virtualizer), getResources().getBoolean(R.bool.def_effects_virtualizer)));
        updateVirtualizerEnabled(false);

        // Stored levels are absolute millibels; only as many as both the stored array and the
        // device bands allow are applied, so a shorter or longer array is tolerated, and a missing
        // one keeps the probed levels.
        int[] levels = JPreferencesHelper.getIntArrayFromPreferences(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.key_effects_equalizer_levels));
        if (levels != null) {
            int anzahl = Math.min(m_ctrl_seekBar.length, levels.length);
            for (int i = 0; i < anzahl; i++) {
                m_ctrl_seekBar[i].setProgress(levels[i] - m_minLevel);
            }
        }
        updateEqualizerEnabled(false);
        
        // The selected effect preset is applied last so its stored string, when it has one,
        // overrides the individual values restored above; loadEffectPresets must fill
        // m_effectPresetNames first because setEffectPreset indexes into it.
        m_effectPreset = getEffectPreset(this);
        loadEffectPresets();
        setEffectPreset(m_effectPreset);
    }

    /**
     * Values below 1,000,000 mHz (1 kHz) are shown as whole Hz, larger ones as kHz with one
     * decimal; e.g. 60000 gives 60 Hz and 14000000 gives 14.0 kHz, with the decimal separator
     * following the default locale.
     */
    private String getFrequencyText(int milliHerz) {
        if (milliHerz < 1000000) {
            return String.format("%d %s", milliHerz / 1000, getText(R.string.hz));
        }
        else {
            return String.format("%.1f %s", milliHerz / 1000000.0, getText(R.string.khz));
        }
    }

    /**
     * Millibels divided by 100 give decibels, e.g. -1500 is shown as -15.0 dB.
     */
    private String getLevelText(int milliBel) {
        return String.format("%.1f %s", milliBel / 100.0, getText(R.string.db));
    }

    /**
     * Releases the player if present and ignores any error; returns null in every case so callers
     * can clear their reference with the result.
     */
    private MediaPlayer releaseMediaPlayer(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            }
            catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Same contract as releaseMediaPlayer: errors during release are ignored and null is returned.
     */
    private Equalizer releaseEqualizer(Equalizer equalizer) {
        if (equalizer != null) {
            try {
                equalizer.release();
            }
            catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.equalizer, menu);
        // Keeps the delete item so updateMenuRemoveEffectPreset can enable or disable it as
        // presets are added or removed.
        m_removeMenuItem = menu.findItem(R.id.menu_delete_effectpreset);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items not listed here go to the base class, whose answer is returned so the framework
        // knows whether the selection was consumed.
        boolean bHandled = true;
        switch (item.getItemId()) {
            case R.id.menu_delete_effectpreset: {
                doDeleteEffectPreset();
                break;
            }
            case R.id.menu_rename_effectpreset: {
                doRenameEffectPreset();
                break;
            }
            case R.id.menu_export_effectpreset: {
                doExport();
                break;
            }
            case R.id.menu_import_effectpreset: {
                doLoadEffects();
                break;
            }
            case R.id.menu_settings: {
                doSettings();
                break;
            }
            case R.id.menu_info: {
                doInfo();
                break;
            }
            default: {
                bHandled = super.onOptionsItemSelected(item);
                break;
            }
        }
        return bHandled;
    }
    
    private void doInfo() {
        JMsgBoxHelper.showInfoMsgBox(this, R.string.email, R.string.caption_info, R.drawable.ic_launcher);
    }
    
    private void doSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * View click handler that shows the built-in preset names with the current one preselected;
     * without probed presets nothing is shown.
     */
    public void onEqualizerPreset(View view) {
        if (m_equalizerPresetNames != null && m_equalizerPresetNames.length > 0) {
            JMsgBoxHelper.showSingleSelectBox(this, R.string.caption_equalizer_preset, R.drawable.ic_launcher, m_equalizerPresetNames, m_equalizerPreset, new JMsgBoxHelper.JSelectActionAdapter() {
                @Override
                public void selectAction(Context context, int selectedItem, Object userData) {
                    setEqualizerPreset(selectedItem);
                }
            });
        }
    }
    
    /**
     * Out-of-range indices are ignored. A temporary equalizer applies the built-in preset so its
     * band levels can be read back into the sliders; these are programmatic changes, so the
     * listeners only relabel.
     */
    private void setEqualizerPreset(int equalizerPreset) {
        if (m_equalizerPresetNames != null && equalizerPreset >= 0 && equalizerPreset < m_equalizerPresetNames.length) {
            MediaPlayer mediaPlayer = null;
            Equalizer equalizer = null;
            try {
                mediaPlayer = new MediaPlayer();
                int audioId = mediaPlayer.getAudioSessionId();
                // Create a new Equalizer at priority 0 with the audio session identifier
                equalizer = new Equalizer(0, audioId);

                equalizer.usePreset((short)equalizerPreset);

                // Uses the smaller of the device band count and the slider count so the loop
                // cannot index past the slider array.
                int anzahl = Math.min(equalizer.getNumberOfBands(), m_ctrl_seekBar.length);
                for (short i = 0; i < anzahl; i++) {
                    m_ctrl_seekBar[i].setProgress(equalizer.getBandLevel(i) - m_minLevel);
                }
            }
            catch (Exception e) {
            }

            // Release runs even when applying the preset threw, since the catch above falls
            // through to here.
            mediaPlayer = releaseMediaPlayer(mediaPlayer);
            equalizer = releaseEqualizer(equalizer);

            // The choice is kept even if reading the levels failed; both the index and the
            // resulting levels are stored, and each store also rewrites the selected effect
            // preset's string.
            m_equalizerPreset = equalizerPreset;
            updateEqualizerPresetDisplay();
            storeEqualizerPreset(true);
            storeEqualizerLevels(true);
        }
    }
    
    private void updateEqualizerPresetDisplay() {
        if (m_equalizerPresetNames != null && m_equalizerPreset >= 0 && m_equalizerPreset < m_equalizerPresetNames.length) {
            // A down arrow is appended to mark the label as opening a selection list.
            m_ctrl_equalizerPreset.setText(m_equalizerPresetNames[m_equalizerPreset] + " \u2193");
        }
    }

    /**
     * Checkbox click handler; the checkbox has already toggled when this runs, so its current
     * state is what gets saved.
     */
    public void onEnableEqualizer(View view) {
        storeEqualizerEnabled(true);
    }

    /**
     * Writes the checkbox state to its own key, then updates the dependent controls and, when
     * asked, the selected preset string.
     */
    private void storeEqualizerEnabled(boolean bStoreInEffectPreset) {
        JPreferencesHelper.setBooleanToPreferences(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.key_effects_equalizer), m_ctrl_enableEqualizer.isChecked());
        updateEqualizerEnabled(bStoreInEffectPreset);
    }

    /**
     * Enables or disables the preset label and every band row together with the checkbox; slider
     * values are kept while disabled.
     */
    private void updateEqualizerEnabled(boolean bStoreInEffectPreset) {
        final boolean bEnabled = m_ctrl_enableEqualizer.isChecked();
        m_ctrl_equalizerPreset.setEnabled(bEnabled);
        for (SeekBar ctrl : m_ctrl_seekBar) {
            ctrl.setEnabled(bEnabled);
        }
        for (TextView ctrl : m_ctrl_freq) {
            ctrl.setEnabled(bEnabled);
        }
        for (TextView ctrl : m_ctrl_level) {
            ctrl.setEnabled(bEnabled);
        }
        if (bStoreInEffectPreset) {
            storeEffectSettings();
        }
    }

    /**
     * Turns each slider back into an absolute level by adding m_minLevel, e.g. progress 1500 with
     * minimum -1500 gives 0, and stores the whole array.
     */
    private void storeEqualizerLevels(boolean bStoreInEffectPreset) {
        int[] levels = new int[m_ctrl_seekBar.length];
        for (int i = 0; i < m_ctrl_seekBar.length; i++) {
            levels[i] = m_ctrl_seekBar[i].getProgress() + m_minLevel;
        }
        JPreferencesHelper.setIntArrayInPreferences(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.key_effects_equalizer_levels), levels);
        if (bStoreInEffectPreset) {
            storeEffectSettings();
        }
    }

    private void storeEqualizerPreset(boolean bStoreInEffectPreset) {
        JPreferencesHelper.setIntToPreferences(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.key_effects_equalizer_preset), m_equalizerPreset);
        if (bStoreInEffectPreset) {
            storeEffectSettings();
        }
    }
    
    /**
     * Saves the checkbox state, then refreshes the slider's enabled state and optionally the
     * preset string.
     */
    public void storeBassBoostEnabled(boolean bStoreInEffectPreset) {
        JPreferencesHelper.setBooleanToPreferences(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.key_effects_bassboost), m_ctrl_enableBassBoost.isChecked());
        updateBassBoostEnabled(bStoreInEffectPreset);
    }
    
    public void onEnableBassBoost(View view) {
        storeBassBoostEnabled(true);
    }
    
    /**
     * The strength slider and its label are usable only while bass boost is checked.
     */
    private void updateBassBoostEnabled(boolean bStoreInEffectPreset) {
        final boolean bEnabled = m_ctrl_enableBassBoost.isChecked();
        m_ctrl_bassBoostBar.setEnabled(bEnabled);
        m_ctrl_bassBoostStrength.setEnabled(bEnabled);
        if (bStoreInEffectPreset) {
            storeEffectSettings();
        }
    }
    
    /**
     * Progress 0 to 1000 shown in tenths of a percent, e.g. 735 gives 73.5 %.
     */
    private String getBassBoostText(int strength) {
        return String.format("%.1f %%", strength / 10.0);
    }
    
    /**
     * Stores the raw slider progress, 0 to 1000, not the displayed percentage.
     */
    private void storeBassBoostStrength(boolean bStoreInEffectPreset) {
        JPreferencesHelper.setIntToPreferences(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.key_effects_bassboost_strength), m_ctrl_bassBoostBar.getProgress());
        if (bStoreInEffectPreset) {
            storeEffectSettings();
        }
    }

    /**
     * Mirrors storeBassBoostEnabled for the virtualizer checkbox and its key.
     */
    public void storeVirtualizerEnabled(boolean bStoreInEffectPreset) {
        JPreferencesHelper.setBooleanToPreferences(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.key_effects_virtualizer), m_ctrl_enableVirtualizer.isChecked());
        updateVirtualizerEnabled(bStoreInEffectPreset);
    }
    
    public void onEnableVirtualizer(View view) {
        storeVirtualizerEnabled(true);
    }
    
    private void updateVirtualizerEnabled(boolean bStoreInEffectPreset) {
        final boolean bEnabled = m_ctrl_enableVirtualizer.isChecked();
        m_ctrl_virtualizerBar.setEnabled(bEnabled);
        m_ctrl_virtualizerStrength.setEnabled(bEnabled);
        if (bStoreInEffectPreset) {
            storeEffectSettings();
        }
    }

    /**
     * Same scale as getBassBoostText.
     */
    private String getVirtualizerText(int strength) {
        return String.format("%.1f %%", strength / 10.0);
    }
    
    /**
     * Stores the raw progress, 0 to 1000.
     */
    private void storeVirtualizerStrength(boolean bStoreInEffectPreset) {
        JPreferencesHelper.setIntToPreferences(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.key_effects_virtualizer_strength), m_ctrl_virtualizerBar.getProgress());
        if (bStoreInEffectPreset) {
            storeEffectSettings();
        }
    }

    /**
     * View click handler listing the presets with the current one preselected; the last entry is
     * the 'new preset' label.
     */
    public void onEffectPreset(View view) {
        if (m_effectPresetNames != null && m_effectPresetNames.length > 0) {
            JMsgBoxHelper.showSingleSelectBox(this, R.string.caption_effect_preset, R.drawable.ic_launcher, m_effectPresetNames, m_effectPreset, new JMsgBoxHelper.JSelectActionAdapter() {
                @Override
                public void selectAction(Context context, int selectedItem, Object userData) {
                    // Choosing the last entry maps to -1, which setEffectPreset treats as a
                    // request to create a new preset.
                    setEffectPreset(selectedItem >= m_effectPresetNames.length - 1 ? -1 : selectedItem);
                }
            });
        }
    }

    /**
     * -1 asks for a name and creates a preset from the current controls; any other index within
     * the real presets selects it, stores the choice and applies its stored settings, and other
     * values are ignored.
     */
    private void setEffectPreset(int effectPreset) {
        if (effectPreset == -1) {
            JMsgBoxHelper.showInputBox(this, R.string.caption_effect_preset_name, R.drawable.ic_launcher, new JMsgBoxHelper.JActionAdapter() {
                
                @Override
                public void okAction(Context context, String value, Object userData, View dialogView) {
                    // Names are trimmed and '|' is replaced, because '|' separates names in the
                    // stored list; a name that is empty after cleaning is dropped without a
                    // message.
                    value = makeValidEffectPresetName(value);
                    if (value.length() > 0) {
                        String strEffectPresets = JPreferencesHelper.getStringFromPreferences(
                                PreferenceManager.getDefaultSharedPreferences(context),
                                getString(R.string.key_effects_effect_presets),
                                "");
                        StringBuilder sb = new StringBuilder(strEffectPresets);
                        // A name equal to any stored one, compared case-sensitively, is rejected
                        // with a toast.
                        String[] effectPresets = getEffectPresets();
                        boolean bValid = true;
                        if (effectPresets != null) {
                            for (String effectPresetName : effectPresets) {
                                if (effectPresetName.equals(value)) {
                                    bValid = false;
                                    break;
                                }
                            }
                        }
                        if (bValid) {
                            // No separator before the first name, so an empty list becomes just
                            // the new name.
                            if (sb.length() > 0) {
                                sb.append("|");
                            }
                            sb.append(value);
                            JPreferencesHelper.setStringToPreferences(
                                    PreferenceManager.getDefaultSharedPreferences(context),
                                    getString(R.string.key_effects_effect_presets),
                                    sb.toString());

                            // After reloading, the new name is the last real entry at length-2; it
                            // has no stored string yet, so selecting it keeps the current
                            // controls, and storeEffectSettings then saves them under the new
                            // name.
                            loadEffectPresets();
                            setEffectPreset(m_effectPresetNames.length - 2);
                            storeEffectSettings();
                        }
                        else {
                            Toast.makeText(context, String.format(context.getString(R.string.notify_effectpreset_exists), value), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                
            }, JMsgBoxHelper.INPUTTYPE_TEXT_STARTCAP);
        }
        else {
            // Accepts indices 0 to length-2 only, so the 'new preset' entry itself is never
            // selected here.
            if (effectPreset >= 0 && effectPreset < m_effectPresetNames.length - 1) {
                final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                final String key = getString(R.string.key_effects_effect_preset);

                m_effectPreset = effectPreset;
                JPreferencesHelper.setIntToPreferences(sp, key, m_effectPreset);
                updateEffectPresetDisplay();
                // Applying the preset's string also writes every individual preference key through
                // setEffectFromString.
                getEffectSettings(m_effectPresetNames[m_effectPreset]);
            }
        }
    }

    /**
     * Only a real preset updates the label; otherwise it keeps its previous text.
     */
    private void updateEffectPresetDisplay() {
        if (m_effectPresetNames != null && m_effectPreset >= 0 && m_effectPreset < m_effectPresetNames.length - 1) {
            m_ctrl_effectPreset.setText(m_effectPresetNames[m_effectPreset] + " \u2193");
        }
    }
    
    /**
     * Rewrites the selected preset's string from the current controls; does nothing when no real
     * preset is selected.
     */
    private void storeEffectSettings() {
        if (m_effectPresetNames != null && m_effectPreset >= 0 && m_effectPreset < m_effectPresetNames.length - 1) {
            storeEffectSettings(m_effectPresetNames[m_effectPreset]);
        }
    }

    private void storeEffectSettings(String effectPresetName) {
        JPreferencesHelper.setStringToPreferences(
                PreferenceManager.getDefaultSharedPreferences(this),
                getEffectPresetKey(effectPresetName),
                setEffectToString());
    }

    /**
     * An empty or missing string leaves the controls unchanged, which is the state of a preset
     * that was named but not yet saved.
     */
    private void getEffectSettings(String effectPresetName) {
        String key = getEffectPresetKey(effectPresetName);
        String strEffect = JPreferencesHelper.getStringFromPreferences(
                PreferenceManager.getDefaultSharedPreferences(this),
                key,
                "");
        if (strEffect.length() > 0) {
            setEffectFromString(strEffect);
        }
    }

    /**
     * Serializes as enabled|one level per band|eqPreset|bassOn|bassStrength|virtOn|virtStrength,
     * i.e. band count plus 6 fields; e.g. five bands give 1|300|0|-200|0|500|2|1|500|0|250.
     * Locale.ROOT keeps the digits parseable by Integer.parseInt whatever the device language.
     */
    private String setEffectToString() {
        StringBuilder sb = new StringBuilder();
        sb
            .append(m_ctrl_enableEqualizer.isChecked() ? "1|" : "0|");
        for (SeekBar ctrl : m_ctrl_seekBar) {
            sb.append(String.format(Locale.ROOT, "%d|", (ctrl.getProgress() + m_minLevel)));
        }
        sb
            .append(String.format(Locale.ROOT, "%d|", m_equalizerPreset))
            .append(m_ctrl_enableBassBoost.isChecked() ? "1|" : "0|")
            .append(String.format(Locale.ROOT, "%d|", m_ctrl_bassBoostBar.getProgress()))
            .append(m_ctrl_enableVirtualizer.isChecked() ? "1|" : "0|")
            .append(String.format(Locale.ROOT, "%d", m_ctrl_virtualizerBar.getProgress()));
        return sb.toString();
    }

    private void setEffectFromString(String strEffect) {
        String[] values = strEffect.split("\\|");
        int idx = 0;

        // At least seven fields, meaning at least one band, are required; shorter strings are
        // ignored entirely. With the eleven-field example, values.length - 6 gives five levels.
        if (values != null && values.length > 6) {
            int anzahlEqSeekBars = values.length - 6;

            m_ctrl_enableEqualizer.setChecked(values[idx++].equals("1"));
            
            // Only bands the device has are applied. If the preset has more bands than the device,
            // idx is moved past the extra levels below, so the fields after the levels stay
            // aligned.
            anzahlEqSeekBars = Math.min(anzahlEqSeekBars, m_ctrl_seekBar.length);
            for (int i = 0; i < anzahlEqSeekBars; i++) {
                try {
                    // A level that fails to parse leaves its slider unchanged.
                    m_ctrl_seekBar[i].setProgress(Integer.parseInt(values[idx++]) - m_minLevel);
                }
                catch (NumberFormatException e) {
                }
            }
            // Trace for eleven fields: the levels are values[1] to values[5], and idx becomes 6,
            // the equalizer preset field.
            idx = values.length - 5; // the five fields after the levels
            
            try {
                // The index is kept as parsed; updateEqualizerPresetDisplay only shows it when it
                // falls within this device's preset names.
                m_equalizerPreset = Integer.parseInt(values[idx++]);
                updateEqualizerPresetDisplay();
            }
            catch (Exception e) {
            }
            
            // Any value other than "1" counts as off.
            m_ctrl_enableBassBoost.setChecked(values[idx++].equals("1"));
            
            try {
                m_ctrl_bassBoostBar.setProgress(Integer.parseInt(values[idx++]));
            }
            catch (NumberFormatException e) {
            }

            m_ctrl_enableVirtualizer.setChecked(values[idx++].equals("1"));
            try {
                m_ctrl_virtualizerBar.setProgress(Integer.parseInt(values[idx++]));
            }
            catch (NumberFormatException e) {
            }
            
            // Every value is written to its own preference key with false, so the preset string
            // being applied is not rewritten during the apply; the enabled stores also refresh
            // which controls are usable.
            storeEqualizerEnabled(false);
            storeEqualizerPreset(false);
            storeEqualizerLevels(false);
            storeBassBoostEnabled(false);
            storeBassBoostStrength(false);
            storeVirtualizerEnabled(false);
            storeVirtualizerStrength(false);
        }
    }

    /**
     * Rebuilds m_effectPresetNames from preferences with the 'new preset' label appended, selects
     * the last real preset if the current index no longer fits, and refreshes label and menu; with
     * no stored presets the array keeps its previous contents.
     */
    private void loadEffectPresets() {
        String[] effectPresets = getEffectPresets();
        if (effectPresets != null) {
            m_effectPresetNames = new String[effectPresets.length + 1];
            System.arraycopy(effectPresets, 0, m_effectPresetNames, 0, effectPresets.length);
            m_effectPresetNames[m_effectPresetNames.length - 1] = getString(R.string.menu_new_preset);
            
            // e.g. after deleting the third of three presets, two remain, index 2 is out of range,
            // and index 1 is selected and applied.
            if (m_effectPreset >= effectPresets.length) {
                setEffectPreset(effectPresets.length - 1);
            }
        }
        updateEffectPresetDisplay();
        updateMenuEffectPreset();
    }
    
    /**
     * Asks for confirmation, then removes the selected preset's name from the stored list and
     * afterwards its stored string.
     */
    private void doDeleteEffectPreset() {
        if (m_effectPresetNames != null && m_effectPreset >= 0 && m_effectPreset < m_effectPresetNames.length - 1) {
            final String[] effectPresets = getEffectPresets();
            if (effectPresets != null) {
                final String presetName = m_effectPresetNames[m_effectPreset];
                final Activity activity = this;
                JMsgBoxHelper.showMsgBox(this, R.string.caption_effect_preset_remove, String.format(getString(R.string.msg_effect_preset_remove), presetName), R.drawable.ic_launcher,
                    new Runnable() {
                        @Override
                        public void run() {
                            // Rebuilds the list without every entry equal to the name; an empty
                            // result removes the key so getEffectPresets returns null.
                            StringBuilder strBuilder = new StringBuilder();
                            for (String effectPresetName : effectPresets) {
                                if (!effectPresetName.equals(presetName)) {
                                    if (strBuilder.length() > 0) {
                                        strBuilder.append('|');
                                    }
                                    strBuilder.append(effectPresetName);
                                }
                            }
                            String str = strBuilder.toString();
                            if (str.length() > 0) {
                                JPreferencesHelper.setStringToPreferences(PreferenceManager.getDefaultSharedPreferences(activity), getString(R.string.key_effects_effect_presets), str);
                            }
                            else {
                                JPreferencesHelper.removeFromPreferences(PreferenceManager.getDefaultSharedPreferences(activity), getString(R.string.key_effects_effect_presets));
                            }

                            // Reloading clamps the selection if it now falls past the end, and
                            // setEffectPreset applies whichever preset holds that index to the
                            // controls and preferences.
                            loadEffectPresets();
                            setEffectPreset(m_effectPreset);
                            // The deleted preset's string is removed last, once the list no longer
                            // names it.
                            JPreferencesHelper.removeFromPreferences(PreferenceManager.getDefaultSharedPreferences(activity), getEffectPresetKey(presetName));
                        }
                    }
                );
            }
        }
    }

    private void updateMenuEffectPreset() {
        updateMenuRemoveEffectPreset();
        updateMenuRenameEffectPreset();
    }
    
    /**
     * length > 2 means at least two real presets plus the 'new' entry, so the only remaining
     * preset cannot be deleted from the menu.
     */
    private void updateMenuRemoveEffectPreset() {
        if (m_removeMenuItem != null) {
            m_removeMenuItem.setEnabled(m_effectPresetNames != null && m_effectPresetNames.length > 2);
        }
    }
    
    /**
     * Same rule as for removal: renaming is offered only while at least two real presets exist.
     */
    private void updateMenuRenameEffectPreset() {
        if (m_renameMenuItem != null) {
            m_renameMenuItem.setEnabled(m_effectPresetNames != null && m_effectPresetNames.length > 2);
        }
    }

    /**
     * Opens a name dialog for the selected real preset, with a validator that checks the cleaned
     * input against the current name and the stored list.
     */
    private void doRenameEffectPreset() {
        if (m_effectPresetNames != null && m_effectPreset >= 0 && m_effectPreset < m_effectPresetNames.length - 1) {
            final String oldName = m_effectPresetNames[m_effectPreset];
            final String[] effectPresets = getEffectPresets();
            JMsgBoxHelper.showInputBox(this, R.string.caption_effect_preset_name, R.drawable.ic_launcher,
                new JMsgBoxHelper.JActionAdapter() {
                    @Override
                    public void okAction(Context context, String value, Object userData, View dialogView) {
                        // Cleaned the same way as in validate, so the stored name matches what was
                        // checked.
                        final String newName = makeValidEffectPresetName(value);

                        StringBuilder strBuilder = new StringBuilder();
                        // List order is kept and only the matching entry is replaced, so the
                        // selected index still points at the renamed preset.
                        for (String effectPresetName : effectPresets) {
                            if (strBuilder.length() > 0) {
                                strBuilder.append('|');
                            }
                            strBuilder.append(effectPresetName.equals(oldName) ? newName : effectPresetName);
                        }
                        JPreferencesHelper.setStringToPreferences(PreferenceManager.getDefaultSharedPreferences(context), getString(R.string.key_effects_effect_presets), strBuilder.toString());
                        
                        // The stored string is copied to the key for the new name so the renamed
                        // preset keeps its settings.
                        final String oldKey = getEffectPresetKey(oldName);
                        final String newKey = getEffectPresetKey(newName);
                        final String daten = JPreferencesHelper.getStringFromPreferences(PreferenceManager.getDefaultSharedPreferences(context), oldKey, "");
                        JPreferencesHelper.setStringToPreferences(PreferenceManager.getDefaultSharedPreferences(context), newKey, daten);

                        loadEffectPresets();
                    }
                },
                new JMsgBoxHelper.IValidateInput() {
                    @Override
                    public boolean validate(Context context, String value, Object userData, View dialogView) {
                        boolean bValid = false;
                        value = makeValidEffectPresetName(value);
                        // Valid only if non-empty after cleaning, different from the current name
                        // and not used by any stored preset.
                        if (value.length() > 0 && !value.equals(oldName)) {
                            bValid = true;
                            if (effectPresets != null) {
                                for (String effectPresetName : effectPresets) {
                                    if (effectPresetName.equals(value)) {
                                        bValid = false;
                                        break;
                                    }
                                }
                            }
                        }
                        return bValid;
                    }
                },
                false,
                JMsgBoxHelper.INPUTTYPE_TEXT_STARTCAP
            );
        }
    }

    /**
     * Requires mounted external storage; the entered name is reduced to a base file name, invalid
     * characters become '_', and the file is written as <storage root>/AudioPlayer/<name>.eff.
     */
    private void doExport() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            JMsgBoxHelper.showInputBox(this, R.string.caption_effect_export, R.drawable.ic_launcher,
                new JMsgBoxHelper.JActionAdapter() {
                    @Override
                    public void okAction(Context context, String value, Object userData, View dialogView) {
                        String dir = getHomeDir();
                        if (dir != null) {
                            doSaveEffects(new File(JPathHelper.addSeparator(dir) + JPathHelper.replaceInvalidFileNameChars(JPathHelper.getBaseFileName(value), '_') + "." + EXPORTIMPORT_EXT));
                        }
                    }
                },
                new JMsgBoxHelper.IValidateInput() {
                    @Override
                    public boolean validate(Context context, String value, Object userData, View dialogView) {
                        // The dialog accepts only input that JPathHelper considers a valid file
                        // name.
                        return JPathHelper.isValidFileName(value);
                    }
                }, false);
        }
        else {
            notifyNoSDCard();
        }
    }

    /**
     * Creates the export folder when missing and returns null if it still does not exist
     * afterwards, e.g. when creation failed.
     */
    private String getHomeDir() {
        String path = JPathHelper.addSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()) + EXPORTIMPORT_DIR;
        File fPath = new File(path);
        if (!fPath.exists()) {
            fPath.mkdirs();
        }
        if (!fPath.exists()) {
            path = null;
        }
        return path;
    }

    /**
     * Writes version, date, the raw preset list, the selected index and one entry per preset
     * holding its serialized string. Returns true only when storeToXML completed; any exception
     * leaves it false, and a toast with the file path reports the outcome either way.
     */
    private boolean doSaveEffects(File file) {
        boolean bResult = false;
        
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(file);

                Properties props = new Properties();
                props.setProperty(EXPORT_VERSION, EXPORT_VERSION_NR);
                props.setProperty(EXPORT_DATE, new Date().toString());
                
                String strPresets = JPreferencesHelper.getStringFromPreferences(
                        PreferenceManager.getDefaultSharedPreferences(this),
                        getString(R.string.key_effects_effect_presets),
                        "");
                props.setProperty(EXPORT_PRESETS, strPresets);

                // The index refers to the exported list order, so an import of this file restores
                // the same selection.
                props.setProperty(EXPORT_PRESET, Integer.toString(m_effectPreset));

                String[] aEffectPresets = getEffectPresets();
                if (aEffectPresets != null) {
                    for (String effectPresetName : aEffectPresets) {
                        String key = getEffectPresetKey(effectPresetName);
                        String keyData = JPreferencesHelper.getStringFromPreferences(
                                PreferenceManager.getDefaultSharedPreferences(this),
                                key,
                                "");
                        props.setProperty(key, keyData);
                    }
                }
                
                props.storeToXML(os, EXPORT_COMMENT);
                
                bResult = true;
            }
            catch (Exception e) {
            }
            
            // Closed after success or failure, since the catch above falls through.
            if (os != null) {
                try {
                    os.close();
                }
                catch (Exception e) {
                }
            }
        }
        else {
            notifyNoSDCard();
        }
        
        Toast.makeText(this, String.format(getString(bResult ? R.string.notify_export_effects_ok : R.string.notify_export_effects_error), file.getAbsolutePath()), Toast.LENGTH_LONG).show();
        return bResult;
    }
    
    /**
     * Lists the export files in a dialog; picking one replaces the stored presets with the file's
     * presets and selects the index saved in it.
     */
    private void doLoadEffects() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String dir = getHomeDir();
            if (dir != null) {
                final Activity activity = this;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Orientation stays locked while the dialog is up and is unlocked by the dismiss
                // listener below.
                JMsgBoxHelper.lockOrientation(this);
                builder.setTitle(R.string.caption_effect_import);
                builder.setIcon(R.drawable.ic_launcher);

                final File fdir = new File(dir);
                // Only files whose extension equals EXPORTIMPORT_EXT exactly are listed, and the
                // dialog shows their base names in the order listFiles returns.
                final File[] eff = fdir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return JPathHelper.getFileExtension(pathname).equals(EXPORTIMPORT_EXT);
                    }
                });
                int i = 0;
                String[] items = new String[eff.length];
                for (File f : eff) {
                    items[i++] = JPathHelper.getBaseFileName(f);
                }

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean bResult = false;
                        
                        if (which >= 0) {
                            FileInputStream is = null;
                            try {
                                is = new FileInputStream(eff[which]);
                                
                                Properties props = new Properties();
                                props.loadFromXML(is);
                                
                                // A file without the presets property leaves stored presets
                                // untouched, and the import is then reported as failed.
                                String strPresets = props.getProperty(EXPORT_PRESETS);

                                // Alle vorhandenen Effect Presets aus Preferences loschen, only
                                // when the file brings a list to replace them and any are stored
                                final String[] aStoredPresets = getEffectPresets();
                                // Old per-preset strings are removed before the list key is
                                // overwritten, because afterwards their names would no longer be
                                // known.
                                if (strPresets != null && aStoredPresets != null) {
                                    for (String effectPresetName : aStoredPresets) {
                                        JPreferencesHelper.removeFromPreferences(PreferenceManager.getDefaultSharedPreferences(activity), getEffectPresetKey(effectPresetName));
                                    }
                                }
                                
                                if (strPresets != null) {
                                    // EffectPresets in Preferences speichern
                                    JPreferencesHelper.setStringToPreferences(PreferenceManager.getDefaultSharedPreferences(activity), getString(R.string.key_effects_effect_presets), strPresets);

                                    // Einzelne Effect Presets in Preferences speichern
                                    String[] aEffectPresets = getEffectPresets();
                                    // Entries that are missing or empty in the file are skipped
                                    // and get no stored string.
                                    if (aEffectPresets != null) {
                                        for (String effectPresetName : aEffectPresets) {
                                            String key = getEffectPresetKey(effectPresetName);
                                            String keyData = props.getProperty(key);
                                            if (keyData != null && keyData.length() > 0) {
                                                JPreferencesHelper.setStringToPreferences(PreferenceManager.getDefaultSharedPreferences(activity), key, keyData);
                                            }
                                        }
                                        // Success requires the imported list to split into at
                                        // least one name.
                                        bResult = true;
                                    }
                                }

                                try {
                                    // A missing or non-numeric index keeps the current selection;
                                    // loadEffectPresets below clamps an index that lies beyond the
                                    // new list.
                                    m_effectPreset = Integer.parseInt(props.getProperty(EXPORT_PRESET, ""));
                                }
                                catch (NumberFormatException e) {
                                }
                            }
                            catch (Exception e) {
                            }
                            
                            if (is != null) {
                                try {
                                    is.close();
                                }
                                catch (Exception e) {
                                }
                            }

                            // Reload and apply run even when reading failed, so the screen shows
                            // what preferences now hold.
                            loadEffectPresets();
                            setEffectPreset(m_effectPreset);
                            
                            Toast.makeText(activity, String.format(getString(bResult ? R.string.notify_import_effects_ok : R.string.notify_import_effects_error), eff[which]), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                // Tapping outside closes the dialog; dismissal by any route unlocks the
                // orientation again.
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        JMsgBoxHelper.unlockOrientation(activity);
                    }
                });
                dialog.show();
            }
        }
        else {
            notifyNoSDCard();
        }
    }

    private String[] getEffectPresets() {
        return getEffectPresets(this);
    }

    private String getEffectPresetKey(String presetName) {
        return getEffectPresetKey(this, presetName);
    }

    private void notifyNoSDCard() {
        Toast.makeText(this, getString(R.string.notify_nosdcard), Toast.LENGTH_LONG).show();
    }
    
    /**
     * Trims surrounding whitespace and replaces the list separator, e.g. "  Rock|Live " becomes
     * "Rock_Live".
     */
    private String makeValidEffectPresetName(String name) {
        return name.trim().replace('|', '_');
    }

    /**
     * Splits the stored list on '|'; an empty or missing list yields null, which callers treat as
     * having no presets.
     */
    private static String[] getEffectPresets(Context context) {
        String strPresets = JPreferencesHelper.getStringFromPreferences(
                PreferenceManager.getDefaultSharedPreferences(context),
                context.getString(R.string.key_effects_effect_presets),
                "");
        return strPresets != null && strPresets.length() > 0 ? strPresets.split("\\|") : null;
    }

    /**
     * Builds a preset's preference key by formatting the template resource with its name; the same
     * key names its entry in export files.
     */
    private static String getEffectPresetKey(Context context, String presetName) {
        return String.format(context.getString(R.string.key_effects_effect_preset_template), presetName);
    }

    /**
     * Stored selected index, or the resource default when none is stored.
     */
    private static int getEffectPreset(Context context) {
        return JPreferencesHelper.getIntFromPreferences(
                PreferenceManager.getDefaultSharedPreferences(context),
                context.getString(R.string.key_effects_effect_preset),
                context.getResources().getInteger(R.integer.def_effects_effect_preset));
    }

    /**
     * Returns the selected preset's name for code outside this screen; null below Gingerbread,
     * with no presets, or when the stored index is out of range.
     */
    public static String getEffectPresetName(Context context) {
        String presetName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            String[] effectPresets = getEffectPresets(context);
            if (effectPresets != null) {
                int effectPreset = getEffectPreset(context);
                if (effectPreset >= 0 && effectPreset < effectPresets.length) {
                    presetName = effectPresets[effectPreset];
                }
            }
        }
        return presetName;
    }
    
    /**
     * Selects the named preset and copies its serialized values into the individual preference
     * keys, as setEffectFromString does but without any views; does nothing below Gingerbread, for
     * an empty name, or when no preset has that name.
     */
    public static void setEffectFromPreset(Context context, String presetName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && presetName != null && presetName.length() > 0) {
            String[] effectPresets = getEffectPresets(context);
            if (effectPresets != null) {
                int presetNr = -1;
                for (int i = 0; i < effectPresets.length; i++) {
                    if (effectPresets[i].equals(presetName)) {
                        presetNr = i;
                        break;
                    }
                }
                if (presetNr >= 0) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    JPreferencesHelper.setIntToPreferences(sharedPreferences, context.getString(R.string.key_effects_effect_preset), presetNr);
                    
                    int idx = 0;
                    String strEffect = JPreferencesHelper.getStringFromPreferences(sharedPreferences, getEffectPresetKey(context, presetName), "");
                    if (strEffect.length() > 0) {
                        String[] values = strEffect.split("\\|");

                        // Needs at least seven fields, i.e. one band, like setEffectFromString.
                        if (values != null && values.length > 6) {
                            JPreferencesHelper.setBooleanToPreferences(sharedPreferences, context.getString(R.string.key_effects_equalizer), values[idx++].equals("1"));

                            // Every level in the string is stored, without limiting to the
                            // device's band count; e.g. eleven fields give five levels, and a
                            // level that fails to parse stays 0.
                            int anzahlEqSeekBars = values.length - 6;
                            int[] levels = new int[anzahlEqSeekBars];
                            for (int i = 0; i < anzahlEqSeekBars; i++) {
                                try {
                                    levels[i] = Integer.parseInt(values[idx++]);
                                }
                                catch (NumberFormatException e) {
                                }
                            }
                            JPreferencesHelper.setIntArrayInPreferences(sharedPreferences, context.getString(R.string.key_effects_equalizer_levels), levels);

                            try {
                                // After the loop idx equals band count + 1, the equalizer preset
                                // field, because every level was consumed, so no reset is needed
                                // here.
                                JPreferencesHelper.setIntToPreferences(sharedPreferences, context.getString(R.string.key_effects_equalizer_preset), Integer.parseInt(values[idx++]));
                            }
                            catch (Exception e) {
                            }

                            // As in setEffectFromString, anything other than "1" stores false.
                            JPreferencesHelper.setBooleanToPreferences(sharedPreferences, context.getString(R.string.key_effects_bassboost), values[idx++].equals("1"));

                            try {
                                JPreferencesHelper.setIntToPreferences(sharedPreferences, context.getString(R.string.key_effects_bassboost_strength), Integer.parseInt(values[idx++]));
                            }
                            catch (NumberFormatException e) {
                            }

                            JPreferencesHelper.setBooleanToPreferences(sharedPreferences, context.getString(R.string.key_effects_virtualizer), values[idx++].equals("1"));
                            try {
                                JPreferencesHelper.setIntToPreferences(sharedPreferences, context.getString(R.string.key_effects_virtualizer_strength), Integer.parseInt(values[idx++]));
                            }
                            catch (NumberFormatException e) {
                            }
                        }
                    }
                }
            }
        }
    }
}
