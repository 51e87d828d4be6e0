/*
 * Reads one FLAC metadata block from the stream. It first reads a 4-byte header, where the top bit
 * of the first byte marks the last block, its low seven bits give the type, and the next three
 * bytes give the payload length. It then reads that many payload bytes into m_data, which
 * subclasses parse afterwards.
 */
package com.melsatia.audioplayer.flac;

import com.melsatia.androidlib.JDataFormatHelper;

import java.io.BufferedInputStream;

/**
 * FLAC Metadate block header
 * see: http://flac.sourceforge.net/format.html#metadata_block
 * 
 */
public class JFlacBlockHeader
{
	public static final int HEADERSIZE = 4;
	public static final int TYPE_STREAMINFO = 0;
	public static final int TYPE_PADDING = 1;
	public static final int TYPE_APPLICATION = 2;
	public static final int TYPE_SEEKTABLE = 3;
	public static final int TYPE_VORBISCOMMENT = 4;
	public static final int TYPE_CUESHEET = 5;
	public static final int TYPE_PICTURE = 6;
	public static final int TYPE_INVALID = 127;
	public boolean m_bLast;
	public byte m_type;
	public int m_size;
	public byte[] m_data;

	public JFlacBlockHeader()
	{
	}

	public JFlacBlockHeader(final JFlacBlockHeader rhs)
	{
		m_size = rhs.m_size;
		m_bLast = rhs.m_bLast;
		m_type = rhs.m_type;
		// The payload array is shared with the source, not copied.
		m_data = rhs.m_data;
	}

	public boolean read(final BufferedInputStream inStream)
	{
		boolean ret = false;
		byte[] data = new byte[HEADERSIZE];

		try
		{
			// A short read is treated as failure, just like an exception.
			if (inStream.read(data) == data.length)
			{
				m_bLast = ((data[0] & 0x80) != 0);
				m_type = (byte) (data[0] & 0x7f);
				m_size = JDataFormatHelper.buf3ToInt(data, 1, false);

				m_data = new byte[m_size];
				if (inStream.read(m_data) == m_data.length)
				{
					ret = true;
				}
			}
		}
		catch (final Exception e)
		{
		}

		return ret;
	}
}
