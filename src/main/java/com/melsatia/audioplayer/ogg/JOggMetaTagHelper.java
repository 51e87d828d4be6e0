/*
 * Answers questions about an Ogg Vorbis file through static calls, each of which opens the file
 * anew. It reports whether the file starts with the Ogg capture pattern and returns its page
 * headers. It also parses the identification and comment headers from the first two packets of the
 * first logical stream.
 */
package com.melsatia.audioplayer.ogg;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public final class JOggMetaTagHelper
{
	private JOggMetaTagHelper()
	{
	}

	// ************************************************************************
	// Methods
	public static boolean isOggFile(File iFile)
	{
		// Stays false when the file is shorter than four bytes or cannot be opened.
		boolean result = false;
		BufferedInputStream inStream = null;

		try
		{
			inStream = new BufferedInputStream(new FileInputStream(iFile));
			byte[] buffer = new byte[4];
			if ((inStream.read(buffer, 0, 4) == 4) && (buffer[0] == (byte)'O') && (buffer[1] == (byte)'g') && (buffer[2] == (byte)'g') &&
					(buffer[3] == (byte)'S'))
			{
				result = true;
			}
		}
		catch (Exception e)
		{
		}

		if (inStream != null)
		{
			try
			{
				inStream.close();
			}
			catch (Exception e)
			{
			}
		}

		return result;
	}

	public static JOggPageData[] getPages(File iFile)
	{
		return JOggPageData.getPages(iFile);
	}

	public static JVorbisIdentificationHeader getIdentificationHeader(File iFile)
	{
		byte[] buffer = JOggPageData.getPacket(iFile, JVorbisHeader.PACKET_IDENTIFICATION);
		// Null when the packet is missing or does not parse as that header.
		return (buffer != null) ? JVorbisIdentificationHeader.read(buffer, 0) : null;
	}

	public static JVorbisCommentHeader getCommentHeader(File iFile)
	{
		byte[] buffer = JOggPageData.getPacket(iFile, JVorbisHeader.PACKET_COMMENT);
		return (buffer != null) ? JVorbisCommentHeader.read(buffer, 0) : null;
	}
}
