package com.melsatia.audioplayer;

import android.content.Context;

import java.io.File;

/*!
 * Class for holding file information for item selection in the file browser.
 * 
 */
public final class JFileInfo implements Comparable<JFileInfo> {

	public File		m_file				= null;
	public boolean	m_bIsPlayList		= false;			// true if m_file is a file and a m3u play list
	public boolean	m_bChecked			= false;			// true if the file was checked

	public boolean	m_bCreateNewFolder	= false;			// set to true if this info used for the create newfolder entry

	/**
	 * Must be set before toString is called on the new folder entry or the parent entry, because
	 * both read their labels from it.
	 */
	public static Context m_context     = null;

	/*!
	 * The constructor is for a folder or a file info.
	 * 
	 * @param file
	 *            is the folder or file which should be hold.
	 */
	public JFileInfo(File file) {
		m_file = file;
	}

	/*!
	 * The constructor is for a playlist info.
	 * 
	 * @param file
	 *            is the folder or file which should be hold.
	 * @param bIsPlayList
	 *            is true if the file should hold as playlist file.
	 */
	public JFileInfo(File file , boolean bIsPlayList) {
		m_file = file;
		m_bIsPlayList = bIsPlayList;
	}

	/*!
	 * The constructor isn't holding a file. It's for the create new folder
	 * command.
	 * 
	 * @param bCreateNewFolder should be true to set this as the create new folder command.
	 */
	public JFileInfo(boolean bCreateNewFolder) {
		m_bCreateNewFolder = bCreateNewFolder;
	}

	/**
	 * Sort order: parent entry (null file) first, then directories, then playlists, then other
	 * files by name ignoring case, and the create new folder entry last.
	 */
	@Override
	public int compareTo(final JFileInfo item) {
		int res = 0;
		if (m_bCreateNewFolder) {
			// Own entry should go to the end of the list
			res = 1;
		}
		else if (item.m_bCreateNewFolder) {
			// The other entry should go to the end of the list
			res = -1;
		}
		else {
			// A null file stands for the parent folder entry.
			if (m_file == null) {
				res = -1;
			}
			else if (item.m_file == null) {
				res = 1;
			}
			else {
				if (m_file.isDirectory() && !item.m_file.isDirectory()) {
					// Directory are placed on the top
					res = -1;
				}
				else if (!m_file.isDirectory() && item.m_file.isDirectory()) {
					// Directory are placed on the top
					res = 1;
				}
				else {
					if (m_bIsPlayList && !item.m_bIsPlayList) {
						res = -1;
					}
					else if (!m_bIsPlayList && item.m_bIsPlayList) {
						res = 1;
					}
					else {
						res = m_file.getName().compareToIgnoreCase(item.m_file.getName());
					}
				}
			}
		}
		return res;
	}

	@Override
	public String toString() {
		if (m_bCreateNewFolder) {
			return m_context.getString(R.string.fileselect_newfolder);
		}
		if (m_file == null) {
			return m_context.getString(R.string.fileselect_parent);
		}
		else {
			return m_file.getName();
		}
	}
}
