/*
 * Walks an Ogg file page by page. read parses one page header and its segment table, then leaves
 * the stream at the payload, so a caller must consume or skip exactly the returned size before the
 * next read. getPages collects headers this way, and getPacket rebuilds one numbered packet of one
 * logical stream from the lacing values. A one-element array carries the running file offset
 * between reads.
 */
package com.melsatia.audioplayer.ogg;

import com.melsatia.androidlib.JDataFormatHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class JOggPageData
{
	// ************************************************************************
	// Methods
	public int read(BufferedInputStream iInStream, long[] ioFilePos)
	{
		// Stays -1 when the capture pattern is absent or reading throws, and callers take -1 as
		// the end of pages.
		int result = -1;
		byte[] buffer = new byte[8];

		try
		{
			if ((iInStream.read(buffer, 0, 4) == 4) && (buffer[0] == (byte)'O') && (buffer[1] == (byte)'g') && (buffer[2] == (byte)'g') &&
					(buffer[3] == (byte)'S'))
			{
				m_filePos = ioFilePos[0];
				iInStream.read(buffer, 0, 2);
				m_version = buffer[0];
				m_type = buffer[1];

				iInStream.read(m_granulePosition, 0, 8);

				iInStream.read(buffer, 0, 4);
				m_serialNumber = JDataFormatHelper.buf4ToInt(buffer, 0, true);

				iInStream.read(buffer, 0, 4);
				m_sequenceNumber = JDataFormatHelper.buf4ToLong(buffer, 0, true);

				iInStream.read(buffer, 0, 4);
				m_crc = JDataFormatHelper.buf4ToInt(buffer, 0, true);

				iInStream.read(buffer, 0, 1);
				m_numberOfSegments = JDataFormatHelper.buf1ToShort(buffer, 0);
				ioFilePos[0] += HEADER_SIZE;

				if (m_numberOfSegments > 0)
				{
					buffer = new byte[m_numberOfSegments];
					iInStream.read(buffer);
					ioFilePos[0] += m_numberOfSegments;

					m_segmentEntries = new short[m_numberOfSegments];
					for (int i = 0; i < m_numberOfSegments; i++)
					{
						m_segmentEntries[i] = JDataFormatHelper.buf1ToShort(buffer, i);
					}
				}

				// Payload size is the sum of the lacing values, so 255, 255 and 10 give 520.
				result = getSegmentSize();
				// The counter now lies past header, segment table and payload, so it points at the
				// next page even though the stream is still at the payload start.
				ioFilePos[0] += result;
			}
		}
		catch (Exception e)
		{
			result = -1;
		}

		return result;
	}

	private int getSegmentSize()
	{
		int result = 0;

		if (m_segmentEntries != null)
		{
			for (short item : m_segmentEntries)
			{
				result += item;
			}
		}

		return (result);
	}

	private int getHeaderSize()
	{
		int result = HEADER_SIZE;

		if (m_segmentEntries != null)
		{
			result += m_segmentEntries.length;
		}

		return (result);
	}

	// ************************************************************************
	// Static Methods
	/**
	 * Skips the whole count; a buffered stream skips at most what it holds in one call.
	 */
	private static void skip(BufferedInputStream iInStream, long iCount) throws IOException
	{
		long count = iCount;
		long skipped;
		// Stops early when skip returns 0, such as at end of file, so fewer bytes than asked may
		// be skipped.
		while (count > 0 && (skipped = iInStream.skip(count)) > 0)
		{
			count -= skipped;
		}
	}

	public static JOggPageData[] getPages(File iFile)
	{
		BufferedInputStream inStream = null;
		ArrayList<JOggPageData> pages = new ArrayList<JOggPageData>();

		try
		{
			inStream = new BufferedInputStream(new FileInputStream(iFile));
			long[] filePos = new long[] { 0 };
			while (true)
			{
				JOggPageData page = new JOggPageData();
				int payloadSize = page.read(inStream, filePos);
				if (payloadSize < 0)
				{
					break;
				}
				pages.add(page);
				// read consumed only the header, so the payload must be skipped to land on the
				// next capture pattern.
				skip(inStream, payloadSize);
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

		if (pages.isEmpty())
		{
			return null;
		}
		else
		{
			return pages.toArray(new JOggPageData[pages.size()]);
		}
	}

	public static byte[] getPacket(File iFile, int iPacketNumber)
	{
		return getPacket(iFile, null, iPacketNumber);
	}

	public static byte[] getPacket(File iFile, Integer iSerialNumber, int iPacketNumber)
	{
		byte[] result = null;
		BufferedInputStream inStream = null;
		Integer serialNumber = iSerialNumber;

		try
		{
			inStream = new BufferedInputStream(new FileInputStream(iFile));
			long[] filePos = new long[] { 0 };
			boolean isFound = false;
			// Packets count from 1, because the first page that does not continue a packet raises
			// this from 0 before its segments are read.
			int actPacketNumber = 0;
			int size = 0;
			ArrayList<byte[]> packet = new ArrayList<byte[]>();

			while (true)
			{
				JOggPageData page = new JOggPageData();
				int payloadSize = page.read(inStream, filePos);
				if (payloadSize < 0)
				{
					break;
				}

				// When no serial number is given, the first page's serial number fixes the stream
				// to follow.
				if (serialNumber == null)
				{
					serialNumber = page.m_serialNumber;
				}

				if (page.m_serialNumber == serialNumber)
				{
					if (page.m_segmentEntries != null)
					{
						// A page without the continuation flag starts a new packet.
						if ((page.m_type & TYPE_CONTINUE) == 0)
						{
							actPacketNumber++;
						}

						for (int i = 0; i < page.m_segmentEntries.length; i++)
						{
							// Take target 1 and lacing values 255, 30, 10 on a fresh page: 255 and
							// 30 are read, the 30 ends packet 1, and at 10 the count exceeds the
							// target, so 285 bytes are returned.
							if (actPacketNumber == iPacketNumber)
							{
								byte[] buffer = new byte[page.m_segmentEntries[i]];
								inStream.read(buffer);
								packet.add(buffer);
								size += buffer.length;
							}
							else if (actPacketNumber > iPacketNumber)
							{
								isFound = true;
								break;
							}
							else
							{
								skip(inStream, page.m_segmentEntries[i]);
							}

							// A lacing value below 255 ends the packet. The page's last segment
							// does not raise the count here, because the next page's continuation
							// flag decides that.
							if ((page.m_segmentEntries[i] < 255) || (page.m_segmentEntries[i] == 0))
							{
								if (i != (page.m_segmentEntries.length - 1))
								{
									// Paket komplett gelesen.
									actPacketNumber++;
								}
							}
						}

						// Stops at the stream's end page or once the target packet is complete.
						if (((page.m_type & TYPE_END) != 0) || isFound)
						{
							break;
						}
					}
				}
				else
				{
					// Page of another logical stream: skip its payload.
					skip(inStream, payloadSize);
				}
			}

			// Bytes are returned only when a later packet of the same stream has started after the
			// target.
			if (isFound && (size > 0))
			{
				result = new byte[size];
				int offset = 0;
				for (byte[] entry : packet)
				{
					System.arraycopy(entry, 0, result, offset, entry.length);
					offset += entry.length;
				}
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

	// ************************************************************************
	// Fields
	public static final int HEADER_SIZE = 27;
	public static final byte TYPE_CONTINUE = 0x01;
	public static final byte TYPE_START = 0x02;
	public static final byte TYPE_END = 0x04;

	public long m_filePos;
	public byte m_version;
	public byte m_type;
	public byte[] m_granulePosition = new byte[8];
	public int m_serialNumber;
	public long m_sequenceNumber;
	public int m_crc;
	public short m_numberOfSegments;
	public short[] m_segmentEntries = null;
}
