/*
 * Holds the extended header size; read decodes 4 bytes with the sync-safe decoder, stores the size
 * and returns it.
 */
package com.melsatia.audioplayer.id3;

import com.melsatia.androidlib.JDataFormatHelper;

public final class JID3V2ExtHeader
{
	public static final int HEADERSIZE = 4;
	private int m_size = 0;

	public int getSize()
	{
		return m_size;
	}

	public int read(byte[] in_buf, int in_offset)
	{
		m_size = JID3V2.intFromSyncSafeInt(JDataFormatHelper.buf4ToInt(in_buf, in_offset, false));
		return m_size;
	}
}
