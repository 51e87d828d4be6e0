package com.melsatia.androidlib;

/**
 * Reads unsigned numbers of one to four bytes from a buffer, big- or little-endian. An offset
 * outside the buffer throws ArrayIndexOutOfBoundsException.
 */
public final class JDataFormatHelper
{
	private JDataFormatHelper()
	{
	}

	/** The byte as unsigned value 0..255. */
	public static short byteToShort(byte value)
	{
		// The mask drops the sign extension, so byte -1 gives 255.
		return (short) (value & 0xFF);
	}

	public static short buf1ToShort(byte[] buf, int offset)
	{
		return byteToShort(buf[offset]);
	}

	public static int buf2ToInt(byte[] buf, int offset, boolean bLittleEndian)
	{
		return (int) bufToLong(buf, offset, 2, bLittleEndian);
	}

	public static int buf3ToInt(byte[] buf, int offset, boolean bLittleEndian)
	{
		return (int) bufToLong(buf, offset, 3, bLittleEndian);
	}

	/** Values of 2^31 and above come out negative, as Java's int holds them. */
	public static int buf4ToInt(byte[] buf, int offset, boolean bLittleEndian)
	{
		return (int) bufToLong(buf, offset, 4, bLittleEndian);
	}

	/** The unsigned 32-bit value, 0..4294967295. */
	public static long buf4ToLong(byte[] buf, int offset, boolean bLittleEndian)
	{
		return bufToLong(buf, offset, 4, bLittleEndian);
	}

	private static long bufToLong(byte[] buf, int offset, int count, boolean bLittleEndian)
	{
		long value = 0;
		// Bytes are taken most significant first; little-endian walks them from the end. E.g.
		// bytes 0x12 0x34 give 0x1234 big-endian and 0x3412 little-endian.
		for (int i = 0; i < count; i++)
			value = (value << 8) | (buf[offset + (bLittleEndian ? count - 1 - i : i)] & 0xFF);
		return value;
	}
}
