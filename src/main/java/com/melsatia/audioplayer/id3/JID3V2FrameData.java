/*
 * Receives one frame's decoded contents from JID3V2Frame.getData: field kind, encoding byte,
 * language, description, text or raw bytes. The encoding byte maps to a Java charset name, and
 * values other than 1, 2 and 3 fall back to ISO-8859-1.
 */
package com.melsatia.audioplayer.id3;

public final class JID3V2FrameData
{
	public static final byte FIELDTYPE_TEXT = 1;
	public static final byte FIELDTYPE_URL = 2;
	public static final byte FIELDTYPE_BIN = 3;
	public byte m_fieldType;
	public byte m_encodingType;
	public String m_lang;
	public String m_description;
	public String m_txt;
	public byte[] m_data;

	public static final byte TXTENCODING_ISO_8859_1 = 0;
	public static final byte TXTENCODING_UTF16 = 1;
	public static final byte TXTENCODING_UTF16BE = 2;
	public static final byte TXTENCODING_UTF8 = 3;
	public String getEncodingString()
	{
		String s;

		switch (m_encodingType)
		{
			case TXTENCODING_UTF16:
				// UTF-16 with a BOM, which Java's "UTF-16" reads to choose the byte order
				s = "UTF-16";
				break;
			case TXTENCODING_UTF16BE:
				s = "UTF-16BE";
				break;
			case TXTENCODING_UTF8:
				s = "UTF-8";
				break;
			case TXTENCODING_ISO_8859_1:
			default:
				s = "ISO-8859-1";
				break;
		}
		return s;
	}

	/**
	 * True for encodings 1 and 2, whose terminators are two zero bytes.
	 */
	public boolean is2ByteEncoding()
	{
		return m_encodingType == TXTENCODING_UTF16 || m_encodingType == TXTENCODING_UTF16BE;
	}

	/**
	 * Prints each non-null language, description and text to standard error.
	 */
	public void trace()
	{
		if (m_lang != null)
		{
			System.err.println(m_lang);
		}
		if (m_description != null)
		{
			System.err.println(m_description);
		}
		if (m_txt != null)
		{
			System.err.println(m_txt);
		}
	}
}
