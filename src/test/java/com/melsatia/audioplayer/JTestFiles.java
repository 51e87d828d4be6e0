/*
 * Builds test input files byte by byte. write puts raw bytes on disk, and the other builders
 * assemble sound, text, WAV, ID3v1, ID3v2, Ogg Vorbis and FLAC layouts from the be, le and concat
 * helpers before passing them to write. Each file builder returns the file it was given, so a test
 * can create and use it in one expression. The tagged containers get 1600 zero bytes after their
 * headers so that audio data follows the tags.
 */
package com.melsatia.audioplayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Writes the small sound, tag and playlist files the tests read. */
final class JTestFiles
{
	private JTestFiles()
	{
	}

	static File write(File file, byte[] data) throws IOException
	{
		// Creates any missing parent folders so tests can name nested paths such as
		// music/list.m3u; an existing file is truncated and overwritten.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(data);
		}
		return file;
	}

	/** A sound file of ms milliseconds as the host counts it (128 kbit/s). */
	static File sound(File file, int ms) throws IOException
	{
		// 16 bytes per millisecond is 128 kbit/s, so 60000 ms gives 960000 zero bytes.
		return write(file, new byte[ms * 16]);
	}

	static File text(File file, String text, Charset charset, byte... bom) throws IOException
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The byte order mark, if any, is written raw ahead of the encoded text, outside the
		// charset.
		out.write(bom);
		out.write(text.getBytes(charset));
		return write(file, out.toByteArray());
	}

	static File wav(File file, int ms) throws IOException
	{
		// 8 kHz, 16-bit, mono, little-endian PCM is also 16 bytes per millisecond; each frame has
		// two bytes, so the frame count is half the byte count.
		final AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		final byte[] data = new byte[16 * ms];
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, data.length / 2), AudioFileFormat.Type.WAVE, file);
		return file;
	}

	static byte[] be(long value, int count)
	{
		final byte[] out = new byte[count];
		for (int i = 0; i < count; i++)
			out[i] = (byte) (value >> (8 * (count - 1 - i)));
		return out;
	}

	static byte[] le(long value, int count)
	{
		final byte[] out = new byte[count];
		for (int i = 0; i < count; i++)
			out[i] = (byte) (value >> (8 * i));
		return out;
	}

	static byte[] concat(byte[]... parts)
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.write(part, 0, part.length);
		return out.toByteArray();
	}

	/** An ID3v2 frame of the given major version (sizes plain in 2.3, sync-safe in 2.4). */
	static byte[] frame(int version, String id, byte[] data)
	{
		final int size = data.length;
		// Version 4 spreads the size over four 7-bit groups. For example, 300 (0x12C) becomes (2
		// << 8) | 0x2C = 0x22C, while version 3 stores 0x12C as it is.
		final long stored = version >= 4 ? ((size & 0x0FE00000L) << 3) | ((size & 0x1FC000) << 2) | ((size & 0x3F80) << 1) | (size & 0x7F) : size;
		// Frame layout is a four-character id, a four-byte size and two zero flag bytes, then the
		// data.
		return concat(id.getBytes(StandardCharsets.ISO_8859_1), be(stored, 4), new byte[2], data);
	}

	static byte[] textFrame(int version, String id, String text)
	{
		// The leading 0 is the ID3v2 text-encoding byte for ISO-8859-1.
		return frame(version, id, concat(new byte[] { 0 }, text.getBytes(StandardCharsets.ISO_8859_1)));
	}

	/** An ID3v2 tag with the frames, followed by some audio bytes. */
	static File id3v2(File file, int version, byte[]... frames) throws IOException
	{
		final byte[] body = concat(frames);
		final int size = body.length;
		// The tag header size is sync-safe for every version, unlike the frame sizes.
		final long syncSafe = ((size & 0x0FE00000L) << 3) | ((size & 0x1FC000) << 2) | ((size & 0x3F80) << 1) | (size & 0x7F);
		// The header is ID3, the major version, revision 0, flags 0 and the body size; 1600 zero
		// bytes of audio follow the tag.
		return write(file, concat("ID3".getBytes(StandardCharsets.ISO_8859_1), new byte[] { (byte) version, 0, 0 }, be(syncSafe, 4), body, new byte[1600]));
	}

	/** Audio bytes followed by an ID3v1 tag. */
	static File id3v1(File file, String title, String artist, String album, String year, String comment) throws IOException
	{
		// The tag is the last 128 bytes: TAG, then 30-byte title, artist and album fields, a
		// 4-byte year, a 30-byte comment and the genre byte 12.
		return write(file, concat(new byte[1600], "TAG".getBytes(StandardCharsets.ISO_8859_1), field(title, 30), field(artist, 30),
				field(album, 30), field(year, 4), field(comment, 30), new byte[] { 12 }));
	}

	private static byte[] field(String text, int size)
	{
		final byte[] out = new byte[size];
		final byte[] in = text.getBytes(StandardCharsets.ISO_8859_1);
		// Longer text is cut to the field size; shorter text is padded with zero bytes.
		System.arraycopy(in, 0, out, 0, Math.min(size, in.length));
		return out;
	}

	static byte[] vorbisComments(String vendor, String... comments)
	{
		// Each length is a little-endian 32-bit value: the vendor length, the vendor, the comment
		// count, then each comment as its byte length followed by its UTF-8 bytes.
		byte[] out = concat(le(vendor.length(), 4), vendor.getBytes(StandardCharsets.UTF_8), le(comments.length, 4));
		for (String comment : comments)
		{
			final byte[] utf8 = comment.getBytes(StandardCharsets.UTF_8);
			out = concat(out, le(utf8.length, 4), utf8);
		}
		return out;
	}

	private static byte[] oggPage(int type, int sequence, byte[] packet)
	{
		byte[] lacing = new byte[0];
		int rest = packet.length;
		// The lacing table holds one 255 for each full 255-byte segment, then the remainder. A
		// 510-byte packet therefore gets 255, 255, 0, so the reader still sees where the packet
		// ends.
		while (rest >= 255)
		{
			lacing = concat(lacing, new byte[] { (byte) 255 });
			rest -= 255;
		}
		lacing = concat(lacing, new byte[] { (byte) rest });
		// The header fields are, in order: OggS, version 0, header type, zero granule position,
		// serial 0x1234, page sequence, zero checksum, segment count and lacing table. The segment
		// count is a single byte.
		return concat("OggS".getBytes(StandardCharsets.ISO_8859_1), new byte[] { 0, (byte) type }, new byte[8], le(0x1234, 4), le(sequence, 4),
				new byte[4], new byte[] { (byte) lacing.length }, lacing, packet);
	}

	/** An Ogg Vorbis file: identification, comment and setup header, each on its own page, and an audio page. */
	static File ogg(File file, int sampleRate, int channels, int nominalBitRate, String vendor, String... comments) throws IOException
	{
		final byte[] vorbis = "vorbis".getBytes(StandardCharsets.ISO_8859_1);
		// The identification packet is type 1, vorbis, version 0, channels, sample rate, maximum,
		// nominal and minimum bitrate, and the block-size byte 0xB8 (low four bits 8, high four
		// bits 11, as ReaderTest expects), then framing byte 1.
		final byte[] id = concat(new byte[] { 1 }, vorbis, le(0, 4), new byte[] { (byte) channels }, le(sampleRate, 4), le(0, 4),
				le(nominalBitRate, 4), le(0, 4), new byte[] { (byte) 0xB8, 1 });
		final byte[] comment = concat(new byte[] { 3 }, vorbis, vorbisComments(vendor, comments), new byte[] { 1 });
		// Page types 2 and 4 mark the first and last page of the stream; sequence numbers run from
		// 0 to 3.
		return write(file, concat(oggPage(2, 0, id), oggPage(0, 1, comment), oggPage(0, 2, concat(new byte[] { 5 }, vorbis)), oggPage(4, 3, new byte[1]),
				new byte[1600]));
	}

	/** A FLAC file with a STREAMINFO and a VORBIS_COMMENT block. */
	static File flac(File file, int sampleRate, int channels, int bits, long samples, String vendor, String... comments) throws IOException
	{
		// STREAMINFO holds block sizes of 4096 and frame sizes of 0. Eight bytes then pack 20 bits
		// of sample rate, 3 bits of channels minus one, 5 bits of bits minus one and 36 bits of
		// sample count, followed by a zero 16-byte checksum. For 2 channels and 16 bits, the
		// middle fields store 1 and 15.
		final byte[] info = concat(be(4096, 2), be(4096, 2), be(0, 3), be(0, 3),
				be(((long) sampleRate << 44) | ((long) (channels - 1) << 41) | ((long) (bits - 1) << 36) | samples, 8), new byte[16]);
		final byte[] tags = vorbisComments(vendor, comments);
		// Block header byte 0 is a STREAMINFO block that is not last; 0x84 sets the last-block bit
		// over type 4, VORBIS_COMMENT.
		return write(file, concat("fLaC".getBytes(StandardCharsets.ISO_8859_1), new byte[] { 0 }, be(info.length, 3), info,
				new byte[] { (byte) 0x84 }, be(tags.length, 3), tags, new byte[1600]));
	}
}
