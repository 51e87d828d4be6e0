/*
 * Parses a Vorbis comment packet into a vendor string and a list of tag/value pairs. read checks
 * the common header for the comment type, then initMap walks the length-prefixed UTF-8 strings
 * after it. The accessors search that list, so they give null or zero when no list was built.
 */
package com.melsatia.audioplayer.ogg;

import com.melsatia.androidlib.JDataFormatHelper;

import java.util.ArrayList;

public class JVorbisCommentHeader extends JVorbisHeader
{
	// ************************************************************************
	// Constructors/Destructor
	public JVorbisCommentHeader(JVorbisHeader iHeader)
	{
		super(iHeader);
	}

	// ************************************************************************
	// Methods
	protected void initMap(byte[] iBuffer, int iOffset)
	{
		try
		{
			int offset = iOffset;
			// Each string is a 4-byte length followed by that many UTF-8 bytes. A length running
			// past the buffer throws, and the catch keeps whatever comments were already added.
			int size = JDataFormatHelper.buf4ToInt(iBuffer, offset, true);
			offset += 4;
			m_vendor = new String(iBuffer, offset, size, "UTF-8");
			offset += size;
			int anzahl = JDataFormatHelper.buf4ToInt(iBuffer, offset, true);
			offset += 4;

			// With a count of zero or less m_list stays null, so getTag returns null and
			// getNumberOfComments returns 0.
			if (anzahl > 0)
			{
				// Each comment needs at least its 4-byte length field.
				m_list = new ArrayList<Comment>(Math.min(anzahl, (iBuffer.length - offset) / 4));
			}

			while (anzahl-- > 0)
			{
				size = JDataFormatHelper.buf4ToInt(iBuffer, offset, true);
				offset += 4;
				String comment = new String(iBuffer, offset, size, "UTF-8");
				offset += size;

				// Entries without a tag name are skipped.
				int pos = comment.indexOf('=');
				if (pos > 0)
				{
					// Splits at the first '=', so "ARTIST=A=B" gives tag "ARTIST" and value "A=B".
					m_list.add(new Comment(comment.substring(0, pos), comment.substring(pos + 1, comment.length())));
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	// ************************************************************************
	// Static Methods
	public static JVorbisCommentHeader read(byte[] iBuffer, int iOffset)
	{
		int offset = iOffset;
		JVorbisCommentHeader result = null;

		// Needs at least 15 bytes: 7 for the common header plus the 4-byte vendor length and the
		// 4-byte comment count.
		if ((iBuffer.length - offset) >= (JVorbisHeader.getSize() + getMinSize()))
		{
			JVorbisHeader header = JVorbisHeader.read(iBuffer, offset);

			if ((header != null) && (header.m_type == JVorbisHeader.TYPE_COMMENT))
			{
				offset += JVorbisHeader.getSize();
				result = new JVorbisCommentHeader(header);
				// The body is parsed from just past the 7-byte common header.
				result.initMap(iBuffer, offset);
			}
		}

		return result;
	}

	public static int getMinSize()
	{
		return 8;
	}

	// ************************************************************************
	// Properties
	public ArrayList<Comment> getCommentList()
	{
		return m_list;
	}

	public String getVendor()
	{
		return m_vendor;
	}

	/**
	 * Returns every value of a tag, since Vorbis allows repeated tags; field names match ignoring
	 * case, as Vorbis comments define them, and null means no comment list was parsed.
	 */
	public String[] getTag(String iTag)
	{
		String[] result = null;

		if (m_list != null)
		{
			ArrayList<String> value = new ArrayList<String>();
			for (Comment item : m_list)
			{
				if (item.m_tag.equalsIgnoreCase(iTag))
				{
					value.add(item.m_value);
				}
			}
			// An existing list with no matching tag gives an empty array rather than null.
			result = value.toArray(new String[value.size()]);
		}

		return result;
	}

	public int getNumberOfComments()
	{
		return (m_list != null) ? m_list.size() : 0;
	}

	// ************************************************************************
	// Inner Types
	public static class Comment
	{
		public Comment(String iTag, String iValue)
		{
			m_tag = iTag;
			m_value = iValue;
		}

		public String m_tag;
		public String m_value;
	}

	// ************************************************************************
	// Fields
	private String m_vendor;
	private ArrayList<Comment> m_list;

	// String: Tag, String: Value
	public static final String TAG_TITLE = "TITLE";
	/**
	 * These are field names to pass to getTag, which matches them ignoring case.
	 */
	public static final String TAG_ALBUM = "ALBUM";
	public static final String TAG_TRACK = "TRACKNUMBER";
	public static final String TAG_ARTIST = "ARTIST";
	public static final String TAG_GENRE = "GENRE";
	public static final String TAG_DATE = "DATE";
	public static final String TAG_DESCRIPTION = "DESCRIPTION";
}
