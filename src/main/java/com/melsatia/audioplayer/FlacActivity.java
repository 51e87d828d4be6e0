/*
 * Shows the comment tags of a FLAC file, opened through a view intent, as a list of label and
 * value rows. onCreate takes the file path from the intent's data URI and hands it to doInit.
 * doInit reads the tags and stream info through JFlacMetaTagHelper and inflates one row per entry
 * into the fields layout.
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
import com.melsatia.audioplayer.flac.JFlacComment;
import com.melsatia.audioplayer.flac.JFlacComment.Comment;
import com.melsatia.audioplayer.flac.JFlacMetaTagHelper;
import com.melsatia.audioplayer.flac.JFlacStreamInfo;

import java.io.File;
import java.util.ArrayList;

/*!
 * The activity for displaying the FLAC comment tags and stream info
 */
public final class FlacActivity extends AdActivity {

	/**
	 * Receives one inflated row per comment. initControls sets it, and it must run before doInit.
	 */
	private LinearLayout                    m_ctrl_layout       = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flac);
		initControls();
		if (JBuyApplication.getConfig().getHasAndroidMarket()) {
			init(R.id.adview , R.id.myadview , R.id.ads);
		}
		else {
			init(R.id.adview , R.id.myadview , R.id.ads);
		}

		Intent intent = getIntent();
		String action = intent.getAction();
		// Only a view intent whose URI has a path is shown; any other launch falls through to
		// finish().
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			Uri selectedUri = intent.getData();
			if (selectedUri != null) {
				String path = selectedUri.getPath();
				if (path != null) {
					File file = new File(path);
					doInit(file);
					return;
				}
			}
		}

		this.finish();
	}

	private void initControls() {
		m_ctrl_layout = (LinearLayout) findViewById(R.id.fields);
	}

	private boolean doInit(File file) {
		// Clears earlier rows so that a second call does not stack duplicates.
		m_ctrl_layout.removeAllViews();

		// Starts empty and is filled by getFlacCommentTags while it parses the file.
		JFlacStreamInfo streamInfo = new JFlacStreamInfo();
		JFlacComment flacComment = JFlacMetaTagHelper.getFlacCommentTags(file , streamInfo);
		if (flacComment != null) {
			ArrayList<Comment> comments = flacComment.getCommentList();
			if (comments != null) {
			    if (flacComment.getVendor() != null) {
			        comments.add(new Comment(getString(R.string.flactag_vendor) , flacComment.getVendor()));
			    }

			    // The sample rate is shown in kHz, so 44100 becomes 44.1, followed by the
			    // channels, bits per sample and sample count.
			    comments.add(new Comment(getString(R.string.flactag_streaminfo) , String.format(getString(R.string.flactag_streaminfo_template) ,
                                    ((double) streamInfo.m_sampleRate / 1000) ,
                                    streamInfo.m_channels ,
                                    streamInfo.m_bitsPerSample ,
                                    streamInfo.m_samples)
                    ));

				for (Comment comment : comments) {
					View view = getLayoutInflater().inflate(R.layout.flacfield , null);

					TextView textView = (TextView) view.findViewById(R.id.field);
					textView.setText(comment.m_tag);
					textView = (TextView) view.findViewById(R.id.value);
					textView.setText(comment.m_value);

					m_ctrl_layout.addView(view);
				}

				return true;
			}
		}
		// Reached when the tags could not be read or have no comment list, leaving the layout
		// empty.
		return false;
	}
}
