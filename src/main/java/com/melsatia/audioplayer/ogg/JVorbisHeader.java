/*
 * Recognises the 7-byte common header of a Vorbis header packet, a type byte followed by the text
 * "vorbis", and keeps only the type. The identification and comment header classes call read first
 * and then parse the bytes after those 7.
 */
package com.melsatia.audioplayer.ogg;

public class JVorbisHeader
{
	// ************************************************************************
	// Constructors/Destructor
	public JVorbisHeader(JVorbisHeader iHeader)
	{
		this.m_type = iHeader.m_type;
	}

	public JVorbisHeader(byte iType)
	{
		this.m_type = iType;
	}

	// ************************************************************************
	// Methods
	public static JVorbisHeader read(byte[] iBuffer, int iOffset)
	{
		int offset = iOffset;
		JVorbisHeader result = null;

		// Returns null when fewer than 7 bytes remain, the type is not 1, 3 or 5, or the signature
		// differs.
		if ((iBuffer.length - offset) >= getSize())
		{
			byte type = iBuffer[offset++];

			switch (type)
			{
				case TYPE_IDENTIFICATION:
				case TYPE_COMMENT:
				case TYPE_SETUP:
					if ((iBuffer[offset] == (byte)'v') && (iBuffer[offset + 1] == (byte)'o') && (iBuffer[offset + 2] == (byte)'r') &&
							(iBuffer[offset + 3] == (byte)'b') && (iBuffer[offset + 4] == (byte)'i') &&
							(iBuffer[offset + 5] == (byte)'s'))
					{
						result = new JVorbisHeader(type);
					}
					break;

				default:
					break;
			}
		}

		return result;
	}

	// ************************************************************************
	// Static Methods
	public static int getSize()
	{
		return 7;
	}

	// ************************************************************************
	// Fields
	public byte m_type;

	public static final byte TYPE_IDENTIFICATION = 0x01;
	public static final byte TYPE_COMMENT = 0x03;
	public static final byte TYPE_SETUP = 0x05;

	/**
	 * These are packet numbers as counted by JOggPageData.getPacket, starting at 1, not type
	 * bytes.
	 */
	public static final int PACKET_IDENTIFICATION = 1;
	public static final int PACKET_COMMENT = 2;
}
