/*
 * Reads the ID3v2 tag at the start of an audio file into a list of frames and offers text lookups
 * over it. readFromFile must run first: it parses the header through JID3V2Header, skips any
 * extended header, then cuts the tag body into JID3V2Frame objects held in m_frameArray. Each
 * getter searches that shared list by four-character frame id and decodes text through
 * JID3V2Frame.getData into a fresh JID3V2FrameData. Before a successful read the list is null, so
 * lookups return null and the joined getters return an empty string.
 */
package com.melsatia.audioplayer.id3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public final class JID3V2
{
	private JID3V2Header m_header;
	/**
	 * Bytes left in the tag body after the last parsed frame, such as 170 when a 1000-byte body
	 * has frames ending at 830.
	 */
	private int m_paddingSize;
	private ArrayList<JID3V2Frame> m_frameArray;

	public ArrayList<JID3V2Frame> getFrames()
	{
		return m_frameArray;
	}

	/**
	 * Decodes a 32-bit sync-safe integer, in which each byte carries 7 value bits. The always-clear
	 * top bit of each byte (positions 7, 15, 23 and 31) is dropped, so the 7-bit groups close up.
	 * For example, 0x00000201 gives 2 * 128 + 1 = 257.
	 */
	public static int intFromSyncSafeInt(int i_syncInt)
	{
		int _count;
		int _result;

		_count = 0;
		_result = 0;
		for (int i = 0; i < 32; i++)
		{
			if (i % 8 == 7)
				continue;
			if ((1 << i & i_syncInt) != 0)
				_result += 1 << _count;
			_count++;
		}
		return _result;
	}

	/**
	 * Linear scan for the first frame with this id, giving -1 when there is none or nothing has
	 * been read.
	 */
	private int findFrame(String i_tag)
	{
		if (m_frameArray == null)
			return -1;
		for (int i=0; i<m_frameArray.size(); i++)
		{
			if (m_frameArray.get(i).getTag().equals(i_tag))
				return i;
		}
		return -1;
	}

	/**
	 * Returns null rather than an empty list when nothing matches, and callers test for that null.
	 */
	private ArrayList<Integer> findFrames(String i_tag)
	{
		ArrayList<Integer> _array;

		_array = null;
		if (m_frameArray != null)
		{
			for (int i=0; i<m_frameArray.size(); i++)
			{
				if (m_frameArray.get(i).getTag().equals(i_tag))
				{
					if (_array == null)
						_array = new ArrayList<Integer>();
					_array.add(i);
				}
			}
		}
		return _array;
	}

	public JID3V2Frame getFrame(String i_tag)
	{
		int _index = findFrame(i_tag);

		return _index >= 0 ? m_frameArray.get(_index) : null;
	}

	public ArrayList<JID3V2Frame> getFrames(String i_tag)
	{
		ArrayList<JID3V2Frame> _array;
		ArrayList<Integer> _indexArray;

		_indexArray = findFrames(i_tag);
		_array = null;
		if (_indexArray != null)
		{
			_array = new ArrayList<JID3V2Frame>();
			for (int i : _indexArray)
			{
				_array.add(m_frameArray.get(i));
			}
		}
		return _array;
	}

	public boolean readFromFile(File i_file) throws FileNotFoundException, IOException, UnsupportedEncodingException
	{
		FileInputStream _inStream = null;
		byte _buf[];
		int _size, _offset;

		try
		{
			// A missing file throws from this constructor, and the finally block still closes any
			// stream that was opened.
			_inStream = new FileInputStream(i_file);
			_buf = new byte[JID3V2Header.HEADERSIZE];
			_inStream.read(_buf);
			m_header = new JID3V2Header();
			// A count of 0 means the 'ID3' marker is absent, so the method returns false.
			if (m_header.read(_buf, 0) > 0)
			{
				if (m_header.hasExtendedHeader())
				{
					m_header.m_extHeader = new JID3V2ExtHeader();
					_buf = new byte[JID3V2ExtHeader.HEADERSIZE];
					_inStream.read(_buf);
					// The decoded extended header size is returned, and that many further bytes
					// are skipped before the frames.
					_offset = m_header.m_extHeader.read(_buf, 0);

					_inStream.skip(_offset);
				}
				// getSize adds back the 10 header bytes, so subtracting them leaves the body size,
				// less any extended header; a decoded size of 1000 with no extended header gives
				// 1010 - 10 - 0 = 1000.
				_size = m_header.getSize() - JID3V2Header.HEADERSIZE - (m_header.hasExtendedHeader() ? m_header.m_extHeader.getSize() : 0);
				if (_size < 0)
					return false;
				// A tag that claims more bytes than the stream has available reads only the bytes
				// present.
				_size = Math.min(_size, _inStream.available());
				_buf = new byte[_size];
				_inStream.read(_buf);

				m_frameArray = new ArrayList<JID3V2Frame>();
				_offset = 0;
				// A frame header takes 10 bytes, so a shorter remainder cannot start a frame.
				while (_offset + 10 <= _size)
				{
					JID3V2Frame _frame;
					int _frameSize;

					_frame = new JID3V2Frame();
					_frameSize = _frame.read(_buf, _offset, m_header.getMajorVersion() >= 4);
					// read returns 10 plus the payload size, or 0 on failure, so a zero-size frame
					// such as zero padding, or a failed read, ends the scan; a 20-byte payload
					// returns 30 and moves the offset by 30.
					if (_frameSize <= 10)
						break;
					_offset += _frameSize;
					m_frameArray.add(_frame);
				}
				m_paddingSize = _size - _offset;
				return true;
			}
		} finally
		{
			if (_inStream != null)
			{
				try
				{
					_inStream.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return false;
	}

	/**
	 * Null when the frame is absent; otherwise the m_txt set by getData, which stays null for
	 * frames it does not decode as text or when decoding fails.
	 */
	private String getTextTag(String i_tagName)
	{
		JID3V2Frame _frame;
		String _txt;

		_txt = null;
		_frame = getFrame(i_tagName);
		if (_frame != null)
		{
			JID3V2FrameData _data;

			_data = new JID3V2FrameData();
			_frame.getData(_data);
			_txt = _data.m_txt;
		}
		return _txt;
	}

	private ArrayList<String> getTextTags(String i_tagName)
	{
		ArrayList<JID3V2Frame> _frameArray;
		ArrayList<String> _array;

		_array = null;
		_frameArray = getFrames(i_tagName);
		if (_frameArray != null)
		{
			_array = new ArrayList<String>();
			for (JID3V2Frame _frame : _frameArray)
			{
				JID3V2FrameData _data;

				_data = new JID3V2FrameData();
				_frame.getData(_data);
				_array.add(_data.m_txt);
			}
		}
		return _array;
	}

	public String getTitle()
	{
		return getTextTag("TIT2");
	}

	public String getSubTitle()
	{
		return getTextTag("TIT3");
	}

	public String getContentGroup()
	{
		return getTextTag("TIT1");
	}

	public String getArtist()
	{
		return getTextTag("TPE1");
	}

	public String getYear()
	{
		return getTextTag("TYER");
	}

	public String getTrack()
	{
		return getTextTag("TRCK");
	}

	public String getPart()
	{
		return getTextTag("TPOS");
	}

	public String getAlbum()
	{
		return getTextTag("TALB");
	}

	public String getComment()
	{
		return getTextTag("COMM");
	}

	public String getBpm()
	{
		return getTextTag("TBPM");
	}

	public String getGenre()
	{
		return getTextTag("TCON");
	}

	public String getBand()
	{
		return getTextTag("TPE2");
	}

	public String getComposer()
	{
		return getTextTag("TCOM");
	}

	public String getConductor()
	{
		return getTextTag("TPE3");
	}

	public String getLyricist()
	{
		return getTextTag("TEXT");
	}

	public String getRemix()
	{
		return getTextTag("TPE4");
	}

	public String getOrigAlbum()
	{
		return getTextTag("TOAL");
	}

	public String getOrigArtist()
	{
		return getTextTag("TOPE");
	}

	public String getOrigLyricist()
	{
		return getTextTag("TOLY");
	}

	/**
	 * Joins one entry per TMCL frame with newlines and puts ' = ' before every odd-indexed entry,
	 * so entries a, b, c give 'a', newline, ' = b', newline, 'c'.
	 */
	public String getMusicians()
	{
		StringBuilder _strBuilder;
		ArrayList<String> _array;
		String s;

		_strBuilder = new StringBuilder();
		_array = getTextTags("TMCL");
		if (_array != null)
		{
			int count;

			count = 0;
			for (String str : _array)
			{
				if (_strBuilder.length()>0)
				{
					_strBuilder.append("\n");
				}
				if (count % 2 != 0)
				{
					_strBuilder.append(" = ");
				}
				count++;
				_strBuilder.append(str);
			}
			s = _strBuilder.toString();
		} else
		{
			s = "";
		}
		return s;
	}

	/**
	 * Same joining as getMusicians, over IPLS frames.
	 */
	public String getPeoples()
	{
		StringBuilder _strBuilder;
		ArrayList<String> _array;
		String s;

		_array = getTextTags("IPLS");
		_strBuilder = new StringBuilder();
		if (_array != null)
		{
			int count;

			count = 0;
			for (String str : _array)
			{
				if (_strBuilder.length()>0)
				{
					_strBuilder.append("\n");
				}
				if (count % 2 != 0)
				{
					_strBuilder.append(" = ");
				}
				count++;
				_strBuilder.append(str);
			}
			s = _strBuilder.toString();
		} else
		{
			s = "";
		}
		return s;
	}

	public String getIsrc()
	{
		return getTextTag("TSRC");
	}

	public String getCopyright()
	{
		return getTextTag("TCOP");
	}

	public String getOwner()
	{
		return getTextTag("TOWN");
	}

	public String getLanguage()
	{
		return getTextTag("TLAN");
	}

	public String getEncoder()
	{
		return getTextTag("TENC");
	}

	public String getPublisher()
	{
		return getTextTag("TPUB");
	}
}
