/*
 * Builds the rows of a file-picker list whose items are JFileInfo entries. The layout of each row
 * depends on the adapter's mode: folder select, multi select or plain single select. In folder and
 * multi modes, the layout is also chosen per item. Each row is then given an icon, a label and a
 * font weight, plus a check state where the row uses a CheckedTextView. The two mode flags are
 * fixed when the adapter is built, and getView reads them for every row.
 */
package com.melsatia.audioplayer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

final public class JSelectAdapter extends ArrayAdapter<JFileInfo> {
	final private Context m_context;
	private boolean m_bMultiSelect;
	final private boolean m_bFolderSelect;
	
	public JSelectAdapter(Context context, ArrayList<JFileInfo> list, boolean bMultiSelect, boolean bFolderSelect) {
		// The base adapter's layout is select_folder in folder mode and select otherwise. Only
		// plain mode's super.getView uses it to inflate rows.
		super(context, (bFolderSelect) ? R.layout.select_folder : R.layout.select, android.R.id.text1, list);
		
		m_context = context;
		m_bMultiSelect = bMultiSelect;
		m_bFolderSelect = bFolderSelect;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int defaultLayout = R.layout.select;
		JFileInfo fileInfo = getItem(position);
		View row = null;
		
		// In folder and multi modes a new row is inflated on every call and convertView is not
		// reused. This is because one list can mix layouts.
		if (m_bFolderSelect) {
			row = LayoutInflater.from(m_context).inflate(
					(fileInfo.m_file != null) ? R.layout.select_folder : defaultLayout,
					null);
		}
		else if (m_bMultiSelect) {
			// Only entries that are real non-directory files get the select_multi layout. Folders,
			// parent and new-folder entries keep the plain layout.
			row = LayoutInflater.from(m_context).inflate(
					(fileInfo.m_file != null && !fileInfo.m_file.isDirectory()) ? R.layout.select_multi : defaultLayout,
					null);
		}
		else {
			// default
			row = super.getView(position, convertView, parent);
		}
		
		// The parent icon is what remains for entries that have no file and are not the
		// create-new-folder entry.
		int icon = R.drawable.parent;
		if (fileInfo.m_bCreateNewFolder) {
			icon = R.drawable.new_folder;
		}
		else if (fileInfo.m_file != null) {
			if (fileInfo.m_file.isDirectory()) {
				icon = R.drawable.folder;
			}
			else if (fileInfo.m_bIsPlayList) {
				icon = R.drawable.playlist;
			}
			else {
				icon = R.drawable.sound;
			}
		}
		
		TextView tv = (TextView)row.findViewById(android.R.id.text1);
		// Plain mode gets its text from ArrayAdapter, which fills text1 with the item's toString.
		// Freshly inflated rows must set it here.
		if (m_bMultiSelect || m_bFolderSelect) {
			tv.setText(fileInfo.toString());
		}
		// Entries without a file, such as parent or new folder, are drawn in bold.
		tv.setTypeface((fileInfo.m_file != null) ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
		
		ImageView iv = (ImageView)row.findViewById(R.id.image);
		iv.setImageDrawable(m_context.getResources().getDrawable(icon));
		// Only layouts whose text1 is a CheckedTextView show the item's checked flag.
		if (tv instanceof CheckedTextView) {
			((CheckedTextView)tv).setChecked(fileInfo.m_bChecked);
		}
		
		return row;
	}
}
