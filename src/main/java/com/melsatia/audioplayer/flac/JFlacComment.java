package com.melsatia.audioplayer.flac;

import com.melsatia.androidlib.JDataFormatHelper;

import java.util.ArrayList;

/**
 * Implementation of the FLAC Vorbis Comment data chunk.
 * see: http://flac.sourceforge.net/format.html#metadata_block_vorbis_comment
 * 
 */
public final class JFlacComment extends JFlacBlockHeader
{
	public static final String TAG_TITLE = "TITLE";
	public static final String TAG_ALBUM = "ALBUM";
	public static final String TAG_ARTIST = "ARTIST";
	public static final String TAG_GENRE = "GENRE";
	public static final String TAG_DATE = "DATE";
	public static final String TAG_TRACK = "TRACKNUMBER";
	public static final String TAG_DESCRIPTION = "DESCRIPTION";
	private String m_vendor;
	private ArrayList<Comment> m_list;

	public JFlacComment(final JFlacBlockHeader jFlacBlockHeader)
	{
		super(jFlacBlockHeader);

		initMap();
	}

	protected void initMap()
	{
		// typedef struct {
		// unsigned length;
		// FLAC__byte *entry;
		// } FLAC__StreamMetadata_VorbisComment_Entry;
		// typedef struct {
		// FLAC__StreamMetadata_VorbisComment_Entry vendor_string;
		// unsigned num_comments;
		// FLAC__StreamMetadata_VorbisComment_Entry *comments;
		// } FLAC__StreamMetadata_VorbisComment;
		// VORBIS_COMMENT m_data
		//      -------------------------------------------------------------
		//      -------------------------------------------------------------
		//      - 4 (32bits) (size of vendor)
		//      -------------------------------------------------------------
		//      - 1         (byte) : m_vendor * lenght of m_vendor
		//      -------------------------------------------------------------
		//      - 4 (32bits) (number of comment strings)
		//      -------------------------------------------------------------
		//      - m_comments * number of m_comments (one comment per entry) >> e.g. ARTIST=myartist
		//      --- 4 (32bits) (size of comment)
		//      --- 1 (byte) : m_comments * numbers of bytes
		//      -------------------------------------------------------------

		try
		{
			// Vorbis comment lengths are little-endian, unlike the big-endian FLAC block header.
			int actOffset = 0;
			// Size of vendor
			int valInt = JDataFormatHelper.buf4ToInt(m_data, actOffset, true);
			actOffset += 4;
			// Read vendor-string
			m_vendor = new String(m_data, actOffset, valInt, "UTF-8");
			actOffset += valInt;
			// Number of Comments
			int anzahl = JDataFormatHelper.buf4ToInt(m_data, actOffset, true);
			actOffset += 4;

			// With zero or negative count m_list stays null; getTag then returns null and
			// getNumberOfComments returns 0.
			if (anzahl > 0)
			{
				// Each comment needs at least 4 bytes for its size field
				m_list = new ArrayList<Comment>(Math.min(anzahl, (m_data.length - actOffset) / 4));
			}

			// Read each comment-string. Get its tag and value and store them into the list.
			String tmpStr;
			String tag;
			String val;
			int pos;

			// Any length running past m_data throws, and the catch keeps only comments parsed so
			// far.
			while (anzahl-- > 0)
			{
				// Size of comment-string
				valInt = JDataFormatHelper.buf4ToInt(m_data, actOffset, true);
				actOffset += 4;
				tmpStr = new String(m_data, actOffset, valInt, "UTF-8");
				actOffset += valInt;
				// Get tag and value
				pos = tmpStr.indexOf('=');

				// Entries without '=' or starting with '=' are skipped, so the list can be shorter
				// than the stored count.
				if (pos > 0)
				{
					tag = tmpStr.substring(0, pos);
					val = tmpStr.substring(pos + 1, tmpStr.length());
					m_list.add(new Comment(tag, val));
				}
			}
		}
		catch (final Exception e)
		{
		}
	}

	public ArrayList<Comment> getCommentList()
	{
		return m_list;
	}

	public String getVendor()
	{
		return m_vendor;
	}

	/**
	 * Get the value of the specified tag.
	 * 
	 * @param tag
	 *            : (see: {@link #TAG_TITLE}, ...)
	 * @return (comment[]) found values or 'null'
	 */
	public String[] getTag(final String tag)
	{
		String[] ret = null;

		if (m_list != null)
		{
			ArrayList<String> values = new ArrayList<String>();

			for (final Comment c : m_list)
			{
				// Field names match ignoring case, so "Title" is found by TAG_TITLE.
				if (c.m_tag.equalsIgnoreCase(tag))
				{
					values.add(c.m_value);
				}
			}

			// Returns an empty array, not null, when the list exists but holds no matching tag.
			ret = values.toArray(new String[values.size()]);
		}

		return ret;
	}

	/**
	 * Get the number of comment tags (key, value) in this tag.
	 * 
	 * @return Number of comment tags
	 */
	public int getNumberOfComments()
	{
		int ret = 0;

		if (m_list != null)
		{
			ret = m_list.size();
		}

		return ret;
	}

	/**
	 * This class stores the comment-string of the Vorbis-comment chunk :
	 * ARTIST=NAME OF ARTIST
	 * 
	 */
	public static class Comment
	{
		public String m_tag;
		public String m_value;

		public Comment(final String tag, final String value)
		{
			m_tag = tag;
			m_value = value;
		}
	}
}
