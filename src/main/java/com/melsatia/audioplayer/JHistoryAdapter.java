/*
 * Adapts the playlist history for a list view, showing each entry's base file name with an icon.
 * MainActivity.isPlayListFile decides whether the icon marks a playlist or a single sound file.
 */
package com.melsatia.audioplayer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatia.androidlib.JPathHelper;

import java.io.File;
import java.util.ArrayList;

/*!
 * The ArrayAdapter for the play list history.
 * 
 */
public final class JHistoryAdapter extends ArrayAdapter<JPlaylistHistory> {

	/**
	 * Asked whether each entry's file is a playlist when its icon is chosen.
	 */
	private MainActivity m_main = null;

	public JHistoryAdapter(MainActivity context , ArrayList<JPlaylistHistory> objects) {
		super(context , R.layout.select , android.R.id.text1 , objects);
		m_main = context;
	}

	@Override
	public View getView(int position , View convertView , ViewGroup parent) {
		JPlaylistHistory entry = getItem(position);
		File file = new File(entry.m_file);
		int image = (m_main.isPlayListFile(file) ? R.drawable.playlist : R.drawable.sound);
		// The base adapter inflates or reuses the select row; its text is then replaced with the
		// base name.
		View view = super.getView(position , convertView , parent);
		TextView tv = (TextView) view.findViewById(android.R.id.text1);
		tv.setText(JPathHelper.getBaseFileName(entry.m_file));
		ImageView iv = (ImageView) view.findViewById(R.id.image);
		iv.setImageDrawable(getContext().getResources().getDrawable(image));
		return view;
	}
}
