/*
 * Holds one remembered playlist: its file, play index, position, pause and play flags and effect
 * preset name. Lists of these are stored in shared preferences as pipe-separated strings. toString
 * and fromString are the two halves of that text format, and writeToPreference and
 * readFromPreference convert whole lists through them. addEntry and findEntry keep and search a
 * list ordered newest first.
 */
package com.melsatia.audioplayer;

import android.content.SharedPreferences;

import com.melsatia.androidlib.JPreferencesHelper;

import java.util.ArrayList;
import java.util.Iterator;

public final class JPlaylistHistory {

	private static final String	SAVE_KEY	= "history_%d";
	
	public String				m_file;
	public int					m_playIndex;
	public int					m_playPos;
	public boolean				m_bPause;
	public boolean				m_bPlay;
    public String               m_effectPresetName;
	
	public JPlaylistHistory() {
	}
	
	private JPlaylistHistory(String line) {
		fromString(line);
	}
	
	/*!
	 * 
	 * @param file The file for this history entry
	 * @param playIndex The play index of this entry
	 * @param playPos The play position of this entry
	 * @param bPause The pause flag of this entry
	 * @param bPlay The play flag of this entry
	 * @param effectPresetName The name of the effect preset of this entry
	 */
	public JPlaylistHistory(String file , int playIndex , int playPos , boolean bPause , boolean bPlay , String effectPresetName ) {
		m_file = file;
		m_playIndex = playIndex;
		m_playPos = playPos;
		m_bPause = bPause;
		m_bPlay = bPlay;
		m_effectPresetName = effectPresetName;
	}
	
	
	private String getKey(int index) {
		return String.format(SAVE_KEY , index);
	}
	
	@Override
	public String toString() {
		// For file /music/a.m3u at index 3, position 12000, not paused, playing, with preset Rock,
		// this gives /music/a.m3u|3|12000|0|1|Rock; flags are written as 1 or 0.
		return String.format("%s|%d|%d|%d|%d|%s" , m_file , m_playIndex , m_playPos , (m_bPause ? 1:0) , (m_bPlay ? 1:0) , m_effectPresetName);
	}
	
	public void fromString(final String text) {
		if (text.length() > 0) {
			String[] parts = text.split("\\|");
			// At least five parts are needed; a five-part string loads with an empty preset.
			if (parts != null && parts.length >= 5) {
				m_file = parts[0];
				// If a number fails to parse, the fields set before it keep their new values and
				// the rest keep their old ones.
				try {
					m_playIndex = Integer.parseInt(parts[1]);
					m_playPos = Integer.parseInt(parts[2]);
					m_bPause = (Integer.parseInt(parts[3]) == 1);
					m_bPlay = (Integer.parseInt(parts[4]) == 1);
					m_effectPresetName = ( parts.length >= 6 ? parts[5] : "" );
				}
				catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * A null list leaves the preferences untouched.
	 */
	public static void writeToPreference(final SharedPreferences pref , final ArrayList<JPlaylistHistory> history) {
		if (history != null) {
			ArrayList<String> strlst = new ArrayList<String>();
			for (JPlaylistHistory entry: history) {
				strlst.add(entry.toString());
			}
			JPreferencesHelper.setStringArrayInPreferences(pref , SAVE_KEY , strlst);
		}
	}

	public static ArrayList<JPlaylistHistory> readFromPreference(final SharedPreferences pref) {
		// Always returns a list, which is empty when nothing is stored.
		ArrayList<JPlaylistHistory> ret = new ArrayList<JPlaylistHistory>();
		
		ArrayList<String> strlst = JPreferencesHelper.getStringArrayListFromPreferences(pref , SAVE_KEY);
		if (strlst != null) {
			for (String entry: strlst) {
				ret.add(new JPlaylistHistory(entry));
			}
		}
		return ret;
	}
	
	public static void addEntry(final JPlaylistHistory entry , ArrayList<JPlaylistHistory> history , int max) {
		if (history != null) {
			// Only the first entry with the same file is removed, so the new entry replaces it
			// instead of appearing twice.
			for (int i = 0; i < history.size(); ++i) {
				if (history.get(i).m_file.equals(entry.m_file)) {
					history.remove(i);
					break;
				}
			}
			
			// With max 2, adding B to [A, B, C] gives [B, A, C], and trimming leaves [B, A]. A max
			// of zero or less keeps every entry.
			history.add(0 , entry);
			if (max > 0) {
				while (history.size() > max) {
					history.remove(history.size() - 1);
				}
			}
		}
	}
	
	/**
	 * A linear search for the first entry whose file equals playFile; null arguments or no match
	 * give null.
	 */
	public static JPlaylistHistory findEntry(final ArrayList<JPlaylistHistory> history , final String playFile) {
		if (history != null && playFile != null) {
			Iterator<JPlaylistHistory> iterator = history.iterator();
			while (iterator.hasNext()) {
				JPlaylistHistory entry = iterator.next();
				if (entry != null && entry.m_file != null && entry.m_file.equals(playFile)) {
					return entry;
				}
			}
		}
		return null;
	}
	
}
