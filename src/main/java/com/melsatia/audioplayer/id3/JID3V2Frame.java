/*
 * Parses one ID3v2 frame out of a tag body and decodes its payload on request. read fills the id,
 * size, flags and a private copy of the payload. getData then picks a layout from the id and fills
 * a caller-supplied JID3V2FrameData, using getDescriptionAndText and getTextWithEncoding for text,
 * so it needs read to have run first.
 */
package com.melsatia.audioplayer.id3;

import com.melsatia.androidlib.JDataFormatHelper;
import com.melsatia.androidlib.JEncodingDetector;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

public final class JID3V2Frame
{
	/**
	 * Payload size without the 10-byte frame header, which getSize adds back.
	 */
	private int m_size;
	private byte m_statusFlags;
	private byte m_formatFlags;
	private String m_id;
	/**
	 * Stays unset when the payload size is 0 or above 8192, and getData then leaves every field
	 * after its first payload access unset.
	 */
	private byte m_data[];

	public int getSize()
	{
		return m_size + 10;
	}

	public String getTag()
	{
		return m_id;
	}

	/**
	 * Decodes i_size payload bytes from i_bufOffset and returns null if the charset name is
	 * unsupported or any other exception occurs.
	 */
	private String getTextWithEncoding(JID3V2FrameData i_frameData, int i_bufOffset, int i_size)
	{
		String str = null;

		try
		{
			String _encodingStr;

			_encodingStr = i_frameData.getEncodingString();
			// An ISO-8859-1 frame is run through charset detection, and the detected charset is
			// used unless it is US-ASCII or undetected; otherwise it stays ISO-8859-1.
			if (_encodingStr.equals("ISO-8859-1"))
			{
				BufferedInputStream _inStream;
				Charset _charSet;

				_inStream = new BufferedInputStream(new ByteArrayInputStream(m_data, i_bufOffset, i_size));

				_charSet = JEncodingDetector.getCharset(JEncodingDetector.getEncoding(_inStream, i_size, null));
				if (_charSet != null && !_charSet.equals(Charset.forName("US-ASCII")))
				{
					str = new String(m_data, i_bufOffset, i_size, _charSet.name());
				}
			}
			if (str == null)
			{
				str = new String(m_data, i_bufOffset, i_size, _encodingStr);
			}
		} catch (Exception e)
		{
		}
		return str;
	}

	/**
	 * Splits the payload into a terminated description and the text after it, which runs to the
	 * end of the payload; if no terminator appears before m_size, neither field is set.
	 */
	private void getDescriptionAndText(JID3V2FrameData i_frameData, int i_bufOffset)
	{
		try
		{
			int _pos;
			boolean _done;

			_done = false;
			_pos = i_bufOffset;
			while (_pos < m_size && !_done)
			{
				// A UTF-16 terminator starts on a character boundary, an even distance from the start.
				if (!i_frameData.is2ByteEncoding() && m_data[_pos] == 0
						|| i_frameData.is2ByteEncoding() && (_pos - i_bufOffset) % 2 == 0 && _pos < m_data.length - 1 && m_data[_pos] == 0 && m_data[_pos + 1] == 0)
				{
					// The description ends where the terminator starts.
					i_frameData.m_description = getTextWithEncoding(i_frameData, i_bufOffset, _pos - i_bufOffset);
					_pos += i_frameData.is2ByteEncoding() ? 2 : 1;
					i_frameData.m_txt = getTextWithEncoding(i_frameData, _pos, m_data.length - _pos);
					_done = true;
				}
				_pos++;
			}
		} catch (Exception e)
		{
		}
	}

	public void getData(JID3V2FrameData i_frameData)
	{
		try
		{
			// Text frames begin with an encoding byte: COMM adds a 3-byte language before
			// description and text, TXXX has description and text, and other T frames are plain
			// text of m_size - 1 bytes from offset 1.
			if (m_id.charAt(0) == 'T' || m_id.equals("COMM"))
			{
				int _bufOffset;

				i_frameData.m_fieldType = JID3V2FrameData.FIELDTYPE_TEXT;
				_bufOffset = 0;
				i_frameData.m_encodingType = m_data[_bufOffset++];
				if (m_id.equals("COMM"))
				{
					i_frameData.m_lang = new String(m_data, _bufOffset, 3);
					_bufOffset += 3;
					getDescriptionAndText(i_frameData, _bufOffset);
				} else if (m_id.equals("TXXX"))
				{
					getDescriptionAndText(i_frameData, _bufOffset);
				} else
				{
					i_frameData.m_txt = getTextWithEncoding(i_frameData, _bufOffset, m_size - _bufOffset); // 1-byte text encoding
				}
			} else if (m_id.charAt(0) == 'W')
			{
				i_frameData.m_fieldType = JID3V2FrameData.FIELDTYPE_URL;
				if (m_id.equals("WXXX"))
				{
					int _bufOffset;

					_bufOffset = 0;
					i_frameData.m_encodingType = m_data[_bufOffset++];
					getDescriptionAndText(i_frameData, _bufOffset);
				} else
				{
					// Plain URL frames carry no encoding byte, so the caller's m_encodingType
					// decides; a fresh object holds 0, which maps to ISO-8859-1.
					i_frameData.m_txt = getTextWithEncoding(i_frameData, 0, m_size);
				}
			} else if (m_id.equals("USER"))
			{
				int _bufOffset;

				_bufOffset = 0;
				i_frameData.m_fieldType = JID3V2FrameData.FIELDTYPE_TEXT;
				i_frameData.m_encodingType = m_data[_bufOffset++];
				i_frameData.m_lang = new String(m_data, _bufOffset, 3);
				_bufOffset += 3;
				i_frameData.m_txt = getTextWithEncoding(i_frameData, _bufOffset, m_size - 4); // 1-byte text encoding and 3-byte language
			} else
			{
				i_frameData.m_fieldType = JID3V2FrameData.FIELDTYPE_BIN;
				i_frameData.m_data = new byte[m_size];
				System.arraycopy(m_data, 0, i_frameData.m_data, 0, m_size);
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Returns 10 plus the payload size, or 0 if the buffer is too short. The size is sync-safe in
	 * ID3v2.4 and a plain 32-bit number in ID3v2.3.
	 */
	public int read(byte[] in_buf, int in_offset, boolean bSyncSafeSize)
	{
		int _offset;
		int _dataOffset;
		int _dataSize;

		try
		{
			_offset = 0;
			m_id = new String(in_buf, in_offset, 4);
			_offset += 4;

			m_size = JDataFormatHelper.buf4ToInt(in_buf, in_offset + _offset, false);
			if (bSyncSafeSize)
				m_size = JID3V2.intFromSyncSafeInt(m_size);
			_offset += 4;

			m_statusFlags = in_buf[in_offset + _offset++];
			m_formatFlags = in_buf[in_offset + _offset++];

			_dataSize = m_size;
			_dataOffset = _offset;
			// Payloads outside 1 to 8192 bytes are not copied, but the returned size still covers
			// them, so the caller steps past the frame.
			if (_dataSize > 0 && _dataSize <= 8192)
			{
				m_data = new byte[_dataSize];
				System.arraycopy(in_buf, _dataOffset + in_offset, m_data, 0, _dataSize);
			}
			_offset += _dataSize;
			return _offset;
		} catch (Exception e)
		{
		}
		// Reached when the buffer is too short for the id, size, flags or payload, which the
		// caller treats as the end of the frames.
		return 0;
	}
}
