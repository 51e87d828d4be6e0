/*
 * Parses a Vorbis identification packet. After the 7-byte common header is checked, the fixed
 * fields are read in order from consecutive offsets into public fields. Null comes back when the
 * buffer is too short or the common header is not an identification header.
 */
package com.melsatia.audioplayer.ogg;

import com.melsatia.androidlib.JDataFormatHelper;

public final class JVorbisIdentificationHeader extends JVorbisHeader
{
	// ************************************************************************
	// Constructors/Destructor
	public JVorbisIdentificationHeader(JVorbisHeader iHeader)
	{
		super(iHeader);
	}

	// ************************************************************************
	// Static Methods
	public static JVorbisIdentificationHeader read(byte[] iBuffer, int iOffset)
	{
		int offset = iOffset;
		JVorbisIdentificationHeader result = null;

		// Needs 29 bytes from the offset: 7 for the common header plus 22 for version 4, channels
		// 1, sample rate 4, three bit rates 12 and the block size byte 1.
		if ((iBuffer.length - offset) >= (JVorbisHeader.getSize() + getSize()))
		{
			JVorbisHeader header = JVorbisHeader.read(iBuffer, offset);

			if ((header != null) && (header.m_type == JVorbisHeader.TYPE_IDENTIFICATION))
			{
				offset += JVorbisHeader.getSize();
				result = new JVorbisIdentificationHeader(header);

				result.m_version = JDataFormatHelper.buf4ToLong(iBuffer, offset, true);
				offset += 4;
				result.m_channels = JDataFormatHelper.buf1ToShort(iBuffer, offset);
				offset += 1;
				result.m_sampleRate = JDataFormatHelper.buf4ToLong(iBuffer, offset, true);
				offset += 4;
				// The maximum bit rate comes first and the minimum last.
				result.m_maxBitRate = JDataFormatHelper.buf4ToInt(iBuffer, offset, true);
				offset += 4;
				result.m_nomBitRate = JDataFormatHelper.buf4ToInt(iBuffer, offset, true);
				offset += 4;
				result.m_minBitRate = JDataFormatHelper.buf4ToInt(iBuffer, offset, true);
				offset += 4;
				// One byte holds both block sizes as exponents; the low nibble is stored in
				// m_blockSize_0 and the high nibble in m_blockSize_1, so 0xB8 gives 8 and 11.
				result.m_blockSize_1 = (byte)((JDataFormatHelper.byteToShort(iBuffer[offset]) & 0xF0) >> 4);
				// The post-increment leaves offset past the block size byte, and nothing after it
				// is read.
				result.m_blockSize_0 = (byte)(iBuffer[offset++] & 0x0F);
			}
		}

		return result;
	}

	public static int getSize()
	{
		return 22;
	}

	// ************************************************************************
	// Fields
	public long m_version;
	public short m_channels;
	public long m_sampleRate;
	public int m_minBitRate;
	public int m_nomBitRate;
	public int m_maxBitRate;
	/**
	 * These hold exponents, not sizes, so the block size in samples is 1 shifted left by the
	 * value.
	 */
	public byte m_blockSize_0;
	public byte m_blockSize_1;
}
