package com.melsatia.audioplayer.flac;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public final class JFlacMetaTagHelper
{
	private JFlacMetaTagHelper()
	{
	}

	public static boolean isFlacFile(final File file)
	{
		boolean ret = false;
		BufferedInputStream stream = null;

		try
		{
			stream = new BufferedInputStream(new FileInputStream(file));

			final byte[] temp = new byte[4];

			// Read ID
			if (stream.read(temp, 0, 4) == 4 && temp[0] == 'f' && temp[1] == 'L' && temp[2] == 'a' && temp[3] == 'C')
			{
				ret = true;
			}
		}
		catch (final Exception e)
		{
			ret = false;
		}

		// The stream is closed on both the success and exception paths.
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (final Exception e)
			{
			}
		}

		return ret;
	}

	/**
	 * Get the FLAC Vorbis comment.
	 * <a href="http://flac.sourceforge.net/format.html#metadata_block_vorbis_comment" target="_blank">http://flac.sourceforge.net/format.html#metadata_block_vorbis_comment</a>
	 * 
	 * @param file
	 *            Flac-File
	 * @param streamInfo
	 *            in this StreamInfo object the stream info of the flac-file will be stored.
	 *            If null is passed, a new instance of this class is used instead.
	 * 
	 * @return Vorbis comment or null
	 */
	public static JFlacComment getFlacCommentTags(final File file, final JFlacStreamInfo streamInfo)
	{
		BufferedInputStream stream = null;
		JFlacComment comment = null;

		try
		{
			stream = new BufferedInputStream(new FileInputStream(file));

			final byte[] temp = new byte[4];

			// Read ID
			if (stream.read(temp, 0, 4) == 4 && temp[0] == 'f' && temp[1] == 'L' && temp[2] == 'a' && temp[3] == 'C')
			{
				// A caller-supplied object is filled in place, so it carries stream info out even
				// when no comment is found.
				final JFlacStreamInfo si = streamInfo != null ? streamInfo : new JFlacStreamInfo();

				// Read the stream info block
				if (si.read(stream) && !si.m_bLast)
				{
					JFlacBlockHeader bh = new JFlacBlockHeader();

					// Search the VORBIS chunk
					do
					{
						if (!bh.read(stream))
						{
							break;
						}

						if (bh.m_type == JFlacBlockHeader.TYPE_VORBISCOMMENT)
						{
							comment = new JFlacComment(bh);
							break;
						}
					} while (!bh.m_bLast);
				}
			}
		}
		catch (final Exception e)
		{
		}

		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (final Exception e)
			{
			}
		}

		return comment;
	}
}
