/*
 * Displays the ID3v2 tags of an audio file in a fixed form of text views. onCreate sets the layout
 * and ad views, takes the file path from a view intent's data URI and passes it to doInit; any
 * other launch closes the activity. doInit binds the text views through initControls, reads the
 * tags with JID3V2 and copies each getter's value into its matching view. It therefore needs the
 * layout to be set before it runs.
 */
package com.melsatia.audioplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.melsatia.androidbuylib.AdActivity;
import com.melsatia.androidbuylib.JBuyApplication;
import com.melsatia.audioplayer.id3.JID3V2;

import java.io.File;

/*!
 * The activity for display id3v2 tags.
 */
public final class ID3Activity extends AdActivity {

    /**
     * Text views for the common tags. They stay null until initControls binds them.
     */
    private TextView m_ctrl_artist = null;
    private TextView m_ctrl_title = null;
    private TextView m_ctrl_album = null;
    private TextView m_ctrl_year = null;
    private TextView m_ctrl_track = null;
    private TextView m_ctrl_genre = null;
    private TextView m_ctrl_composer = null;
    private TextView m_ctrl_lyricist = null;
    private TextView m_ctrl_isrc = null;
    private TextView m_ctrl_copyright = null;
    private TextView m_ctrl_language = null;
    private TextView m_ctrl_encoder = null;

    /**
     * Text views for the less common tags, bound in the same pass as the ones above.
     */
    private TextView m_ctrl_subTitle = null;
    private TextView m_ctrl_contentGroup = null;
    private TextView m_ctrl_part = null;
    private TextView m_ctrl_bpm = null;
    private TextView m_ctrl_band = null;
    private TextView m_ctrl_conductor = null;
    private TextView m_ctrl_remix = null;
    private TextView m_ctrl_comment = null;
    private TextView m_ctrl_owner = null;
    private TextView m_ctrl_publisher = null;
    private TextView m_ctrl_origAlbum = null;
    private TextView m_ctrl_origArtist = null;
    private TextView m_ctrl_origLyricist = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the findViewById calls in initControls, or every lookup
        // finds nothing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.id3);
        if (JBuyApplication.getConfig().getHasAndroidMarket()) {
            init(R.id.adview , R.id.myadview , R.id.ads);
        }
        else {
            init(R.id.adview , R.id.myadview , R.id.ads);
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        // Needs action VIEW, a data URI and a non-null path; missing any of them ends the
        // activity.
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            Uri selectedUri = intent.getData();
            if (selectedUri != null) {
                String path = selectedUri.getPath();
                if (path != null) {
                    File file = new File(path);
                    doInit(file);
                    // Returns early so that the finish() below runs only on the fallback path.
                    return;
                }
            }
        }

        this.finish();
    }

    /**
     * Looks up each view by its id in the id3 layout. The order of the assignments does not
     * matter, as long as the method runs after setContentView.
     */
    private void initControls() {
        m_ctrl_artist = (TextView) findViewById(R.id.id3_artist);
        m_ctrl_title = (TextView) findViewById(R.id.id3_title);
        m_ctrl_subTitle = (TextView) findViewById(R.id.id3_subtitle);
        m_ctrl_contentGroup = (TextView) findViewById(R.id.id3_contentgroup);
        m_ctrl_album = (TextView) findViewById(R.id.id3_album);
        m_ctrl_year = (TextView) findViewById(R.id.id3_year);
        m_ctrl_track = (TextView) findViewById(R.id.id3_track);
        m_ctrl_part = (TextView) findViewById(R.id.id3_part);
        m_ctrl_bpm = (TextView) findViewById(R.id.id3_bpm);
        m_ctrl_genre = (TextView) findViewById(R.id.id3_genre);
        m_ctrl_band = (TextView) findViewById(R.id.id3_band);
        m_ctrl_composer = (TextView) findViewById(R.id.id3_composer);
        m_ctrl_conductor = (TextView) findViewById(R.id.id3_conductor);
        m_ctrl_lyricist = (TextView) findViewById(R.id.id3_lyricist);
        m_ctrl_remix = (TextView) findViewById(R.id.id3_remix);
        m_ctrl_comment = (TextView) findViewById(R.id.id3_comment);
        m_ctrl_isrc = (TextView) findViewById(R.id.id3_isrc);
        m_ctrl_copyright = (TextView) findViewById(R.id.id3_copyright);
        m_ctrl_language = (TextView) findViewById(R.id.id3_language);
        m_ctrl_encoder = (TextView) findViewById(R.id.id3_encoder);
        m_ctrl_owner = (TextView) findViewById(R.id.id3_owner);
        m_ctrl_publisher = (TextView) findViewById(R.id.id3_publisher);
        m_ctrl_origAlbum = (TextView) findViewById(R.id.id3_origalbum);
        m_ctrl_origArtist = (TextView) findViewById(R.id.id3_origartist);
        m_ctrl_origLyricist = (TextView) findViewById(R.id.id3_origlyricist);
    }

    private boolean doInit(File file) {
        // Binding happens here rather than in onCreate, so it runs each time a file is shown.
        initControls();

        JID3V2 id3V2 = new JID3V2();
        try {
            // When readFromFile returns false, no view is touched and the layout's default texts
            // stay.
            if (id3V2.readFromFile(file)) {
                // Each getter's result is written unchanged into its own view, one view per tag.
                m_ctrl_artist.setText(id3V2.getArtist());
                m_ctrl_title.setText(id3V2.getTitle());
                m_ctrl_subTitle.setText(id3V2.getSubTitle());
                m_ctrl_contentGroup.setText(id3V2.getContentGroup());
                m_ctrl_album.setText(id3V2.getAlbum());
                m_ctrl_year.setText(id3V2.getYear());
                m_ctrl_track.setText(id3V2.getTrack());
                m_ctrl_part.setText(id3V2.getPart());
                m_ctrl_bpm.setText(id3V2.getBpm());
                m_ctrl_genre.setText(id3V2.getGenre());
                m_ctrl_band.setText(id3V2.getBand());
                m_ctrl_composer.setText(id3V2.getComposer());
                m_ctrl_conductor.setText(id3V2.getConductor());
                m_ctrl_lyricist.setText(id3V2.getLyricist());
                m_ctrl_remix.setText(id3V2.getRemix());
                m_ctrl_comment.setText(id3V2.getComment());
                m_ctrl_isrc.setText(id3V2.getIsrc());
                m_ctrl_copyright.setText(id3V2.getCopyright());
                m_ctrl_language.setText(id3V2.getLanguage());
                m_ctrl_encoder.setText(id3V2.getEncoder());
                m_ctrl_owner.setText(id3V2.getOwner());
                m_ctrl_publisher.setText(id3V2.getPublisher());
                m_ctrl_origAlbum.setText(id3V2.getOrigAlbum());
                m_ctrl_origArtist.setText(id3V2.getOrigArtist());
                m_ctrl_origLyricist.setText(id3V2.getOrigLyricist());

                return true;
            }
        }
        catch (Exception e) {}
        // An exception while reading or filling is caught above and ends here with false. Views
        // filled before the exception keep their new text.
        return false;
    }
}
