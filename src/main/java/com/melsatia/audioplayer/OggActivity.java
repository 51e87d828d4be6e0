/*
 * Shows the tags of an Ogg Vorbis file as a list of label and value rows. The file is opened
 * through a VIEW intent. onCreate sets up the layout and ads, then hands the intent's path to
 * doInit. It finishes the activity when there is no usable path. doInit reads the identification
 * and comment headers through JOggMetaTagHelper. It appends vendor and stream-info entries to the
 * comment list and inflates one field row per entry into the shared layout.
 */
package com.melsatia.audioplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatia.androidbuylib.AdActivity;
import com.melsatia.androidbuylib.JBuyApplication;
import com.melsatia.audioplayer.ogg.JOggMetaTagHelper;
import com.melsatia.audioplayer.ogg.JVorbisCommentHeader;
import com.melsatia.audioplayer.ogg.JVorbisCommentHeader.Comment;
import com.melsatia.audioplayer.ogg.JVorbisIdentificationHeader;

import java.io.File;
import java.util.ArrayList;

final public class OggActivity extends AdActivity {
	private LinearLayout m_ctrl_layout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flac);
		
		initControls();
		
		if (JBuyApplication.getConfig().getHasAndroidMarket()) {
			init(R.id.adview, R.id.myadview, R.id.ads);
		}
		else {
			init(R.id.adview, R.id.myadview, R.id.ads);
		}
		
		Intent intent = this.getIntent();

		// Only a VIEW intent that carries a data URI with a path is shown. Every other case falls
		// through to finish().
		final String action = intent.getAction();
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			final Uri data = intent.getData();

			if (data != null) {
				final String file = data.getPath();
				if (file != null) {
					doInit(new File(file));
					return;
				}
			}
		}

		finish();
	}
	
	private void initControls() {
		m_ctrl_layout = (LinearLayout)findViewById(R.id.fields);
	}
	
	private boolean doInit(final File file) {
		// Clears earlier rows so that calling doInit again does not duplicate the fields.
		m_ctrl_layout.removeAllViews();
		
		JVorbisIdentificationHeader idHeader = JOggMetaTagHelper.getIdentificationHeader(file);
		JVorbisCommentHeader header = JOggMetaTagHelper.getCommentHeader(file);
		// Without a comment header, or without a comment list, nothing is added and the result is
		// false. This holds even when the identification header was read.
		if (header != null) {
			ArrayList<Comment> clist = header.getCommentList();
			if (clist != null) {
				if (header.getVendor() != null) {
					// The vendor and stream-info entries go onto the same list as the comments, so
					// they appear after the file's own tags.
					clist.add(new Comment(getString(R.string.flactag_vendor), header.getVendor()));
				}
				if (idHeader != null) {
					int nBitRate = idHeader.m_nomBitRate;
					// When the nominal bitrate is 0, the midpoint of min and max is used. For
					// example, min 96000 and max 160000 give 128000.
					if (nBitRate == 0 && idHeader.m_minBitRate > 0 && idHeader.m_maxBitRate > 0) {
						nBitRate = (idHeader.m_minBitRate + idHeader.m_maxBitRate) / 2;
					}
					// The sample rate is shown in kHz with a fraction (44100 becomes 44.1). The
					// bitrate is shown in kbps with integer division (128000 becomes 128).
					clist.add(new Comment(getString(R.string.oggtag_streaminfo), String.format(getString(R.string.oggtag_streaminfo_template),
						idHeader.m_sampleRate / 1000.0,
						idHeader.m_channels,
						nBitRate / 1000
						)));
				}
				for (Comment tag : clist) {
					View item = getLayoutInflater().inflate(R.layout.flacfield, null);
					
					TextView textView = (TextView)item.findViewById(R.id.field);
					textView.setText(tag.m_tag);
					textView = (TextView)item.findViewById(R.id.value);
					textView.setText(tag.m_value);
					
					m_ctrl_layout.addView(item);
				}
				
				// onCreate ignores this result. A missing header only leaves the list empty.
				return true;
			}
		}
		
		return false;
	}
}
