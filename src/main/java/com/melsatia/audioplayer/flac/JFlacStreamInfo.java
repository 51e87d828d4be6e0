/*
 * Parses a STREAMINFO payload after the inherited header read, taking block and frame size limits,
 * sample rate, channels, bits per sample, sample count and MD5 from fixed bit positions. The
 * result is false for any other block type, or if a payload too short for the fixed offsets
 * throws.
 */
package com.melsatia.audioplayer.flac;

import com.melsatia.androidlib.JDataFormatHelper;

import java.io.BufferedInputStream;

/**
 * Implementation of the FLAC StreamInfo data chunk.
 * see: http://flac.sourceforge.net/format.html#metadata_block_streaminfo
 * 
 */
public final class JFlacStreamInfo extends JFlacBlockHeader
{
	public static final int SIZE = 34;
	public byte[] m_md5 = new byte[16];
	public long m_samples;
	public int m_minBlockSize, m_maxBlockSize;
	public int m_minFrameSize, m_maxFrameSize;
	public byte m_channels, m_bitsPerSample;
	public int m_sampleRate;

	@Override
	public boolean read(final BufferedInputStream inStream)
	{
		boolean ret = false;

		if (super.read(inStream) && m_type == TYPE_STREAMINFO)
		{
			try
			{
				int actOffset = 0;
				m_minBlockSize = JDataFormatHelper.buf2ToInt(m_data, actOffset, false);
				actOffset += 2;
				m_maxBlockSize = JDataFormatHelper.buf2ToInt(m_data, actOffset, false);
				actOffset += 2;
				m_minFrameSize = JDataFormatHelper.buf3ToInt(m_data, actOffset, false);
				actOffset += 3;
				m_maxFrameSize = JDataFormatHelper.buf3ToInt(m_data, actOffset, false);
				actOffset += 3;
				// 20-bit sample-rate
				m_sampleRate = JDataFormatHelper.buf3ToInt(m_data, actOffset, false);
				// The top 20 of these 24 bits are the rate, so if buf3ToInt yields 0x0AC442,
				// shifting right by 4 gives 0x0AC44, which is 44100.
				m_sampleRate = m_sampleRate >> 4 & 0xfffff;
				// 3 bit num-channels
				m_channels = m_data[12];
				// Bits 3 to 1 of byte 12 hold channels minus one, so 0x42 gives 1, then 2
				// channels.
				m_channels = (byte) (m_channels >> 1 & 7);
				m_channels++;
				// 5 bit bits-per-sample
				m_bitsPerSample = (m_data[12] & 1) != 0 ? (byte) 16 : 0;
				actOffset += 3;
				// The low bit of byte 12 supplies 16, and the top nibble of byte 13 the rest, plus
				// one.
				m_bitsPerSample += m_data[actOffset] >> 4 & 0xf;
				m_bitsPerSample++;
				// 36 bit total samples
				m_samples = (long) m_data[actOffset] & 0xf;
				// The low nibble of byte 13 forms the top 4 bits of the 36-bit count.
				m_samples = m_samples << 32;
				actOffset++;
				m_samples += JDataFormatHelper.buf4ToLong(m_data, actOffset, false);
				actOffset += 4;
				// last 16 byte = MD5
				System.arraycopy(m_data, actOffset, m_md5, 0, m_md5.length);
				actOffset += m_md5.length;
				ret = true;
			}
			catch (final Exception e)
			{
			}
		}

		return ret;
	}
}
