/*
 * Parses the 10-byte ID3v2 tag header: the 'ID3' marker, two version bytes, a flag byte and a
 * sync-safe body size.
 */
package com.melsatia.audioplayer.id3;

import com.melsatia.androidlib.JDataFormatHelper;

public final class JID3V2Header
{
	public static final int HEADERSIZE = 10;
	private static final String ID3_TAG = "ID3";
	private static final byte FLAGS_UNSYNC = (byte) 128;
	private static final byte FLAGS_EXTHEADER = (byte) 64;
	private static final byte FLAGS_EXPERIMENTAL = (byte) 32;
	private static final byte FLAGS_FOOTER = (byte) 16;
	private short m_verMaj;
	private short m_verMin;
	private byte m_flags;
	private int m_size;

	protected JID3V2ExtHeader m_extHeader;

	public boolean hasExtendedHeader()
	{
		return (m_flags & FLAGS_EXTHEADER) != 0;
	}

	public short getMajorVersion()
	{
		return m_verMaj;
	}

	public JID3V2ExtHeader getExtendedHeader()
	{
		return m_extHeader;
	}

	/**
	 * Adds the 10 header bytes to the decoded body size, so a decoded size of 1000 gives 1010.
	 */
	public int getSize()
	{
		return m_size + HEADERSIZE;

	}

	/**
	 * Returns the bytes consumed: 10 after a full parse, 3 when the marker is present but either
	 * version byte is 0xFF, and 0 when the marker is absent.
	 */
	public int read(byte[] in_buf, int in_offset)
	{
		int _offset;

		_offset = in_offset;
		if (new String(in_buf, in_offset, ID3_TAG.length()).equals(ID3_TAG))
		{
			int _version;
			_offset += ID3_TAG.length();
			if (in_buf[_offset] != (byte) 0xFF && in_buf[_offset + 1] != (byte) 0xFF)
			{
				_version = JDataFormatHelper.buf2ToInt(in_buf, _offset, false);
				m_verMaj = (short) ((_version >> 8) & 0xFF);
				m_verMin = (short) (_version & 0xFF);
				_offset += 2;

				m_flags = in_buf[_offset++];
				m_size = JID3V2.intFromSyncSafeInt(JDataFormatHelper.buf4ToInt(in_buf, _offset, false));
				_offset += 4;
				assert _offset == HEADERSIZE;
			}
		}
		return _offset - in_offset;
	}
}
